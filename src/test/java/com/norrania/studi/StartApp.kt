package com.norrania.studi

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: launches the manifest's launcher activity as Android would (a returning user, unless
 * -Dstudi.firstLaunch=true), idles the main looper and saves the screen to target/studi-start.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {

    @Test
    fun start() {
        com.norrania.studi.stub.AiBackendStub.start()
        com.norrania.studi.stub.camera.StandInCamera.install()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Only the exact text "true" means a first launch; an unset or any other value means a
        // returning user.
        val firstLaunch = System.getProperty("studi.firstLaunch") == "true"
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
            .putBoolean("isFirstLaunch", firstLaunch).commit()
        // !! fails if the manifest declares no launcher activity.
        val launch: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activity = Robolectric.buildActivity(
            Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java), launch
        ).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        // Follows one hand-off only, as when the first launch goes on to onboarding; a further
        // activity started from there is not followed.
        val shown = if (started != null && activity.isFinishing) {
            Robolectric.buildActivity(
                Class.forName(started.component!!.className).asSubclass(android.app.Activity::class.java), started
            ).setup().get()
        } else activity
        shadowOf(Looper.getMainLooper()).idle()

        val root = shown.window.decorView
        // The size comes from the screen qualifiers, 411 x 891 dp at xxhdpi (3x), about 1233 x
        // 2673 px; createBitmap throws if either size is 0.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // NATIVE graphics mode makes draw produce real pixels instead of an empty bitmap.
        root.draw(Canvas(bitmap))
        val out = File("target/studi-start.png")
        // PNG is lossless, so the quality value 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Studi start: ${shown.javaClass.simpleName} saved to ${out.absolutePath}")
        // This is the only assertion; the run otherwise passes as long as nothing above throws.
        assertNotNull(root)
    }
}
