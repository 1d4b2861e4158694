package com.norrania.studi.ui.chat

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.norrania.studi.R

/** The chat's identify action: pick the picture to identify; it reaches the chat's previews as a gallery pick does. */
class IdentifyAddTextView : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.identify)
            .setMessage(R.string.identify_message)
            .setPositiveButton(R.string.choose_image) { _, _ -> CropView.pickForChat(this) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
}
