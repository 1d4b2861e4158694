/*
 * The account screen fills the name, e-mail, status and sign-in button label from Firebase's
 * current user on every resume. Taps on the sign-in button go to ClickHandler with kind 0. The
 * Google sign-in result comes back through googleSignInLauncher to MultiCallback, which receives
 * the same three text views. Those views are assigned in onCreateView, so anything that uses them
 * must run after that point.
 */
package com.norrania.studi.ui.more

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.ads.BackKeyListener
import app.ui.ClickHandler
import app.ui.MultiCallback
import com.google.firebase.auth.FirebaseAuth
import com.norrania.studi.R

/** The More tab: the account, with Google sign-in, or sign-out back to an anonymous user. */
class MoreFragment : Fragment() {
    private lateinit var tvName: TextView
    private lateinit var tvEmail: TextView
    private lateinit var tvAuthStatus: TextView

    /**
     * Registered in the field initializer because activity-result launchers must be registered
     * before the fragment is started. The callback only reads the text views when a result
     * arrives, after onCreateView has set them.
     */
    val googleSignInLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            MultiCallback(this, tvName, tvEmail, tvAuthStatus).onActivityResult(result)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_more, container, false)
        tvName = view.findViewById(R.id.tvName)
        tvEmail = view.findViewById(R.id.tvEmail)
        tvAuthStatus = view.findViewById(R.id.tvAuthStatus)
        view.findViewById<View>(R.id.buttonSignIn)
            .setOnClickListener(ClickHandler(this, tvName, tvEmail, tvAuthStatus, 0))
        return view
    }

    override fun onResume() {
        super.onResume()
        // Repeated on each resume, so a sign-in or sign-out done while away shows on return.
        bindAccountInfo(tvName, this, tvEmail, tvAuthStatus)
        // The root view has to be focusable and focused to receive key events, including the back
        // key handled by BackKeyListener.
        requireView().isFocusableInTouchMode = true
        requireView().requestFocus()
        requireView().setOnKeyListener(BackKeyListener(this, 1))
    }

    companion object {
        /** Shows the current account: a Google account's name and e-mail, or the signed-out state. */
        @JvmStatic
        fun bindAccountInfo(name: TextView, fragment: MoreFragment, email: TextView, status: TextView) {
            val user = FirebaseAuth.getInstance().currentUser
            // An anonymous Firebase user counts as signed out, the same as having no user.
            val signedIn = user != null && !user.isAnonymous
            // signedIn is true only when user is non-null, so the !! is reached only when a user
            // exists. A null displayName leaves the field blank.
            name.text = if (signedIn) user!!.displayName else fragment.getString(R.string.account_guest)
            email.text = if (signedIn) user!!.email else ""
            status.setText(if (signedIn) R.string.account_signed_in else R.string.account_signed_out)
            // Looks the button up through the fragment's own view, so while that view is still
            // null (for example, during onCreateView) the label is left unchanged.
            fragment.view?.findViewById<TextView>(R.id.buttonSignIn)
                ?.setText(if (signedIn) R.string.account_sign_out else R.string.account_sign_in)
        }
    }
}
