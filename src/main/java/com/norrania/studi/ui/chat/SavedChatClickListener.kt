package com.norrania.studi.ui.chat

import android.Manifest
import android.view.View
import androidx.navigation.fragment.findNavController

/**
 * The saved chat's buttons: kind 0 asks for the camera (and storage) permission, whose answer opens the camera;
 * kind 1 hides the keyboard and leaves the chat. The twin of ChatClickListener 0/1.
 */
class SavedChatClickListener(
    private val fragment: SavedChatFragment,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> fragment.permissionLauncher.launch(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            )
            else -> {
                fragment.hideKeyboard()
                fragment.findNavController().navigateUp()
            }
        }
    }
}
