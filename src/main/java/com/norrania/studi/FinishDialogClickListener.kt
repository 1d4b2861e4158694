package com.norrania.studi

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/**
 * "Close" of the no-internet dialog: closes it; from the chat (kind 1) and the saved chat (kind 2) it
 * also leaves the screen, explore (kind 3) stays.
 */
class FinishDialogClickListener(
    private val fragment: Fragment,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        if ((kind == 1 || kind == 2) && fragment.isAdded) {
            fragment.findNavController().navigateUp()
        }
    }
}
