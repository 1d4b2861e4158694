/*
 * Drives MainActivity under Robolectric to check what the Home screen's OPEN_CAMERA action does
 * with and without the camera permission. Each test sets the permission on the application shadow
 * before anything is built. launch then stores the first-launch flag, starts AiBackendStub, builds
 * the activity and flushes the main looper before handing back the one attached HomeFragment.
 * After the action the looper is idled again, so queued navigation has run before the navigation
 * controller's current destination is read.
 */
package com.norrania.studi

import android.Manifest
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.navigation.Navigation
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.norrania.studi.data.prompts
import com.norrania.studi.ui.home.HomeFragment
import com.norrania.studi.ui.textRecognition.CameraFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun launch(): Pair<MainActivity, HomeFragment> {
        // commit writes the flag synchronously, so it is already stored when the activity below
        // reads preferences during setup.
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("isFirstLaunch", false).commit()
        com.norrania.studi.stub.AiBackendStub.start() // up before any screen opens the chat: the client keeps its base URL
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test if no HomeFragment, or more than one, is attached after setup.
        return activity to activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
    }

    @Test
    fun withPermissionOpenCameraReachesTheScanScreenWithThePrompt() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val (activity, home) = launch()
        home.onAction("OPEN_CAMERA")
        shadowOf(Looper.getMainLooper()).idle()
        val nav = Navigation.findNavController(activity, android.R.id.content)
        assertEquals(R.id.cameraFragment, nav.currentDestination!!.id)
        // The expected prompt is read from the same asset the app bundles, so the test follows
        // edits to that JSON: the first category's prompt must be the one the camera screen holds.
        val explore = Gson().fromJson(app.assets.open("studi-explore-en.json").reader(), prompts::class.java)
        // The camera screen is the primary navigation fragment of the nav host's child manager,
        // not of the activity's own fragment manager.
        val camera = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as CameraFragment
        assertEquals(explore.prompt_category[0].prompt, camera.prompt)
    }

    @Test
    fun withoutPermissionTheRequestIsMadeAndNothingNavigates() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val (activity, home) = launch()
        home.onAction("OPEN_CAMERA")
        shadowOf(Looper.getMainLooper()).idle()
        // With the permission denied, a request naming CAMERA must have been made, and the
        // destination must still be the home one.
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))
        assertEquals(R.id.homeFragment, Navigation.findNavController(activity, android.R.id.content).currentDestination!!.id)
    }
}
