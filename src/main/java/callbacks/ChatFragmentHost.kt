package callbacks

/** A screen that can run a pending action (e.g. "RUN_PROMPT", "OPEN_CAMERA") when MainActivity hands it back. */
interface ChatFragmentHost {
    fun onAction(action: String)
}
