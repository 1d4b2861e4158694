package startup

/**
 * Called once by OnBoardingActivity before the pages are built. Its caller hands it nothing and
 * waits on nothing, so there is no work here yet.
 */
object AppInitializer {
    fun initialize() {}
}
