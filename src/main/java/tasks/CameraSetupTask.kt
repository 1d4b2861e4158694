package tasks

import android.util.Log
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import com.airbnb.lottie.LottieAnimationView
import com.google.common.util.concurrent.ListenableFuture
import com.norrania.studi.ui.textRecognition.CameraFragment

/**
 * The camera screen's set-up steps. Kind 2 runs when the camera provider is ready: it binds the
 * preview and the image capture to the fragment's view lifecycle. Kind 1 is posted to the capture
 * animation: it readies the animation, hidden at its first frame, until a capture plays it.
 */
class CameraSetupTask private constructor(
    private val kind: Int,
    private val fragment: CameraFragment,
    private val future: ListenableFuture<ProcessCameraProvider>?,
    private val lottie: LottieAnimationView?
) : Runnable {

    constructor(kind: Int, future: ListenableFuture<ProcessCameraProvider>, fragment: CameraFragment) :
        this(kind, fragment, future, null)

    constructor(kind: Int, fragment: CameraFragment, lottie: LottieAnimationView) :
        this(kind, fragment, null, lottie)

    override fun run() {
        when (kind) {
            2 -> bindCamera()
            else -> lottie?.apply {
                repeatCount = 0
                progress = 0f
                visibility = View.GONE
            }
        }
    }

    private fun bindCamera() {
        // The screen may be gone by the time the provider is ready.
        if (fragment.view == null) return
        try {
            val provider = future!!.get()
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(fragment.previewView.surfaceProvider)
            val imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build()
            provider.unbindAll()
            val camera = provider.bindToLifecycle(
                fragment.viewLifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture
            )
            fragment.cameraControl = camera.cameraControl
            fragment.imageCapture = imageCapture
            fragment.isCameraStarted = true
        } catch (e: Exception) {
            Log.e("CameraSetupTask", "Camera could not start", e)
        }
    }
}
