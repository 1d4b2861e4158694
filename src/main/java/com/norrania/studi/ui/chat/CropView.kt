package com.norrania.studi.ui.chat

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.norrania.studi.R

/** The chat's crop action: pick the picture to ask about; it reaches the chat's previews as a gallery pick does. */
class CropView : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.crop)
            .setMessage(R.string.crop_message)
            .setPositiveButton(R.string.choose_image) { _, _ -> pickForChat(this) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()

    companion object {
        /** Starts the chat's image picker (request code 1, handled by ChatFragment.onActivityResult). */
        fun pickForChat(dialog: DialogFragment) {
            // the chat on screen: the navigation host's current screen
            val chat = dialog.activity?.supportFragmentManager?.findFragmentById(R.id.nav_host_fragment)
                ?.childFragmentManager?.primaryNavigationFragment as? ChatFragment ?: return
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                .setType("image/*")
            chat.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1)
        }
    }
}
