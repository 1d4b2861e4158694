/*
 * Robolectric end-to-end test of capture from the camera screen to the chat. It grants the camera
 * permission, reports an internet-capable network, skips first launch, then opens the camera
 * screen with a prompt. After a tap on the capture item it waits for the gallery destination and
 * checks two things: a decodable scan_ file exists in the cache directory, and the chat holds one
 * user message with the prompt and the image path.
 */
package com.norrania.studi

import android.Manifest
import android.app.Application
import android.content.Context
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.navigation.Navigation
import androidx.test.core.app.ApplicationProvider
import com.norrania.studi.stub.AiBackendStub
import com.norrania.studi.stub.camera.StandInCamera
import com.norrania.studi.ui.chat.ChatFragment
import com.norrania.studi.ui.textRecognition.CameraFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Duration

/**
 * Native graphics mode lets BitmapFactory read the real size of the saved picture. The qualifiers
 * fix the screen size and density.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class CameraCaptureTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    // CameraX works on its own threads and answers on the main looper.
    private fun idleUntil(condition: () -> Boolean) {
        // Steps the main looper in 100 ms slices for up to 10 seconds, then asserts, so a
        // condition that never holds fails the test instead of hanging it.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    @Test
    fun aCaptureEndsInTheChatWithTheImageAndThePrompt() {
        StandInCamera.install()
        AiBackendStub.start()
        // Without the camera permission the camera screen would not reach isCameraStarted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val cm = app.getSystemService(ConnectivityManager::class.java) // the chat checks for a connection
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Attaches the INTERNET capability to the active network so the chat's connection check
        // passes.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("isFirstLaunch", false).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val nav = Navigation.findNavController(activity, android.R.id.content)
        // The prompt argument is what the chat later sends as the message text.
        nav.navigate(R.id.cameraFragment, Bundle().apply { putString("prompt", "Solve the task in the picture") })
        shadowOf(Looper.getMainLooper()).idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        val camera = host.primaryNavigationFragment as CameraFragment
        // The capture tap only takes effect once the camera set-up has run.
        idleUntil { camera.isCameraStarted }

        camera.requireView().findViewById<View>(R.id.itemContainer).performClick()
        // Reaching galleryFragment is the sign that the capture finished and navigation moved on.
        idleUntil { nav.currentDestination!!.id == R.id.galleryFragment }

        // Exactly one file with the scan_ prefix must exist in the cache directory.
        val shot = app.cacheDir.listFiles()!!.single { it.name.startsWith("scan_") }
        // Reads only the image bounds. A positive width shows the file decodes as an image.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(shot.path, bounds)
        assertTrue(bounds.outWidth > 0)
        // With a prompt the chat sends it at once, the captured picture attached.
        val chat = host.primaryNavigationFragment as ChatFragment
        // The chat must hold exactly one message sent by the user.
        val sent = chat.messages.single { it.isSentByUser }
        assertEquals("Solve the task in the picture", sent.text)
        assertTrue(File(sent.imagePath!!).length() > 0)
        // Only the first image slot is filled.
        assertEquals(null, sent.imagePath2)
    }
}
