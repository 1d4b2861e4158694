/*
 * Turns the end of the capture animation into a saved photo and a move to the gallery screen. The
 * animation callback starts the capture, and a main-thread save callback records the file's URI in
 * the fragment's prefs and navigates with the prompt.
 */
package app.camera

import android.animation.Animator
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieAnimationView
import com.norrania.studi.R
import com.norrania.studi.ui.textRecognition.CameraFragment
import java.io.File

/**
 * Takes the picture when the capture animation ends, then hands it to the chat screen with the
 * camera's prompt, through the same prefs "subs" handover as a gallery pick. The capture card is
 * enabled again whatever the outcome.
 */
class AnimationEndCaptureListener(
    private val lottie: LottieAnimationView,
    private val button: CardView,
    private val fragment: CameraFragment
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        // Each tap adds its own listener: this one captures once.
        lottie.removeAnimatorListener(this)
        lottie.visibility = View.GONE
        val imageCapture = fragment.imageCapture
        // With no bound ImageCapture, or with the fragment detached, the card is re-enabled and no
        // picture is taken.
        if (imageCapture == null || !fragment.isAdded) {
            button.isEnabled = true
            return
        }
        val context = fragment.requireContext()
        // The timestamp in the name, as in scan_<millis>.jpg, keeps each capture in its own file
        // in the cache directory.
        val file = File(context.cacheDir, "scan_${System.currentTimeMillis()}.jpg")
        // The main executor runs both callbacks on the UI thread, so they can touch views and
        // navigation directly.
        imageCapture.takePicture(
            ImageCapture.OutputFileOptions.Builder(file).build(),
            ContextCompat.getMainExecutor(context),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // Re-enabled before the attach check, so the card recovers even when the
                    // screen has already gone.
                    button.isEnabled = true
                    if (!fragment.isAdded) return
                    // savedUri may be null for file output, so the file's own URI is used instead.
                    val uri = outputFileResults.savedUri ?: Uri.fromFile(file)
                    // The set holds only this one URI and replaces any earlier list under that
                    // key.
                    fragment.prefs?.edit()
                        ?.putBoolean("resumed", true)
                        ?.putStringSet("GalleryImgFromCamFragList", setOf(uri.toString()))
                        ?.apply()
                    val bundle = Bundle()
                    fragment.prompt?.let { bundle.putString("prompt", it) }
                    fragment.findNavController().navigate(R.id.galleryFragment, bundle)
                }

                override fun onError(exception: ImageCaptureException) {
                    button.isEnabled = true
                    Log.e("CameraCapture", "Capture failed", exception)
                }
            }
        )
    }
}
