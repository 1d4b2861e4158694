/*
 * Hosts the camera screen for text recognition: a preview, an OverlayView frame and cards that
 * lead to gallery or web input. onViewCreated reads the optional "prompt" argument, runs
 * CameraSetupTask on the main executor once the camera provider future completes, and wires up the
 * navigation clicks. Picked images come back through onActivityResult, which stores their URIs in
 * the "subs" preferences and moves on to the gallery screen, passing the prompt along. The
 * single-thread executor exists only between onViewCreated and onDestroyView.
 */
package com.norrania.studi.ui.textRecognition

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraControl
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieAnimationView
import com.norrania.studi.R
import com.norrania.studi.adapter.MessageActionListener
import tasks.CameraSetupTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.min

class CameraFragment : Fragment() {

    lateinit var cameraExecutor: ExecutorService
    lateinit var previewView: PreviewView
    var isCameraStarted: Boolean = false
    var cameraControl: CameraControl? = null
    var imageCapture: ImageCapture? = null
    var prefs: SharedPreferences? = null

    var selectedUris: ArrayList<Uri>? = null
    var prompt: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_camera, container, false)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the executor created in onViewCreated, so a new one is made each time
        // the view is rebuilt and the old one is shut down with its view.
        cameraExecutor.shutdown()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        prefs = context?.getSharedPreferences("subs", Context.MODE_PRIVATE)
        val itemCtn = view.findViewById<CardView>(R.id.itemContainer)
        val lottieCtn = view.findViewById<LottieAnimationView>(R.id.LotteAnimationView)

        var overlayRect: RectF? = null

        val overlay = requireView().findViewById<OverlayView>(R.id.overlayView)

        overlayRect = overlay.overlayRect

        cameraExecutor = Executors.newSingleThreadExecutor()
        previewView = view.findViewById(R.id.previewView)

        try {
            prompt = arguments?.getString("prompt")
        } catch (e: Exception) {
            Log.e("CameraFragmentPrompt", e.toString())
        }

        // The listener runs on the main executor once the provider future completes, so
        // CameraSetupTask runs on the main thread after the provider is available.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        cameraProviderFuture.addListener(
            CameraSetupTask(2, cameraProviderFuture, this),
            requireContext().mainExecutor
        )

        val galleryCard = view.findViewById<CardView>(R.id.galleryCard)
        // The camera is popped off the back stack before navigating, so the gallery replaces this
        // screen; API 33 and above use galleryFragment, and older versions use
        // galleryFragmentPreAPI31.
        galleryCard.setOnClickListener {
            findNavController().popBackStack()
            if (Build.VERSION.SDK_INT >= 33) {
                findNavController().navigate(R.id.galleryFragment)
            }
            else {
                findNavController().navigate(R.id.galleryFragmentPreAPI31)
            }
        }
        lottieCtn.post(
            CameraSetupTask(1, this, lottieCtn)
        )
        itemCtn.setOnClickListener(MessageActionListener(itemCtn, lottieCtn, this, 3))
        val uploadFileCard = view.findViewById<CardView>(R.id.buttonGallery)
        // Same navigation as the gallery card.
        uploadFileCard.setOnClickListener {
            findNavController().popBackStack()
            if (Build.VERSION.SDK_INT >= 33) {
                findNavController().navigate(R.id.galleryFragment)
            }
            else {
                findNavController().navigate(R.id.galleryFragmentPreAPI31)
            }
        }

        val uploadWebCard = view.findViewById<CardView>(R.id.webFallbackCard)
        // Replaces this screen with inputTabsFragment in the back stack.
        uploadWebCard.setOnClickListener {
            findNavController().popBackStack()
            findNavController().navigate(R.id.inputTabsFragment)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results can arrive after the fragment is detached, and navigation and requireActivity
        // below would fail then.
        if (!isAdded) return
        if (requestCode == 2 && resultCode == AppCompatActivity.RESULT_OK && data != null) {
            selectedUris = ArrayList<Uri>()

            // A multi-selection result carries a ClipData, while a single pick arrives only as
            // data.data. If neither is present, the list stays empty but the rest still runs.
            if (data.clipData != null) {
                val itemCount = data.clipData!!.itemCount
                for (i in 0 until min(itemCount, 3)) { // Limit to 3 images
                    val imageUri: Uri = data.clipData!!.getItemAt(i).uri
                    selectedUris!!.add(imageUri)
                }
            } else if (data.data != null) {
                val imageUri: Uri = data.data!!
                selectedUris!!.add(imageUri)
            }

            val prefs = context?.getSharedPreferences("subs", Context.MODE_PRIVATE)
            prefs?.edit()?.putBoolean("resumed", true)?.apply()

            // The URIs are stored as a set, so duplicates collapse and their order is not kept.
            val uriStringSet = selectedUris!!.map { it.toString() }
            prefs?.edit()?.putStringSet("GalleryImgFromCamFragList", uriStringSet.toSet())?.apply()

            try {
                // The prompt this fragment received is passed on under the same key, so the
                // gallery screen gets it too.
                if (prompt != null) {
                    val bundle = Bundle().apply {
                        putString("prompt", prompt)
                    }
                    findNavController().navigate(R.id.galleryFragment, bundle)
                } else {
                    findNavController().navigate(R.id.galleryFragment)
                }
            } catch (e: IllegalArgumentException) {
                Log.e("CameraFragment", "Navigation failed", e)
            }

            if (selectedUris!!.size > 2) {
                Toast.makeText(requireActivity(), "Max 2 photos!", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
