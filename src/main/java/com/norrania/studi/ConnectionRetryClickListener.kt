package com.norrania.studi

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

/**
 * "Retry" of the no-internet dialog (kinds: 1 chat, 2 saved chat, 3 explore): checks the connection
 * again and shows the dialog once more while it is still missing.
 */
class ConnectionRetryClickListener(
    private val fragment: Fragment,
    private val builder: AlertDialog.Builder,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        if (fragment.isAdded && !MainActivity.isInternetAvailable(fragment.requireContext())) {
            builder.show()
        }
    }
}
