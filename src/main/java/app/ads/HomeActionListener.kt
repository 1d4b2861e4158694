/*
 * Routes a home-screen click by the action code fixed at construction. 0 picks an image from the
 * gallery, 1 opens the camera when credits or a subscription allow it, and 2 starts
 * SubscriptionActivity. 3, 4 and any other code navigate to settings, history and the subscription
 * screen. Each listener instance serves one code, so a view's behaviour is set when the listener
 * is attached.
 */
package app.ads

import android.app.ActivityOptions
import android.content.Intent
import android.provider.MediaStore
import android.util.Log
import android.view.View
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.norrania.studi.R
import com.norrania.studi.data.CreditManager
import com.norrania.studi.ui.home.HomeFragment
import com.norrania.studi.ui.subscription.SubscriptionActivity

class HomeActionListener(private val fragment: HomeFragment, private val action: Int) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                try {
                    val intent = Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    )
                    // If launch throws IllegalStateException, the error is logged and the click
                    // has no further effect instead of crashing.
                    fragment.pickImageLauncher.launch(intent)
                } catch (e: IllegalStateException) {
                    Log.e("RegisterAFR", e.message.toString())
                }
            }

            1 -> {
                val creditManager = CreditManager(fragment.requireContext())
                val credits = creditManager.getCurrentCredits()
                // Any nonzero balance opens the camera. Only an exact zero falls through to the
                // subscription check, so a stored "isBought" true lets subscribers shoot without
                // credits.
                if (credits != 0) {
                    fragment.openCamera()
                } else {
                    val isSubscribed = fragment.preferences.getBoolean("isBought", false)
                    if (isSubscribed) {
                        fragment.openCamera()
                    } else {
                        // Not enough credits: show dialog and save pending action
                        fragment.preferences.edit().putString("action", "OPEN_CAMERA").apply()
                        fragment.showAddCreditDialog()
                    }
                }
            }

            2 -> {
                val intent = Intent(fragment.requireContext(), SubscriptionActivity::class.java)
                // An exit animation of 0 leaves the home screen without an outgoing animation
                // while the new activity slides in from the right.
                val options = ActivityOptions.makeCustomAnimation(
                    fragment.activity,
                    R.anim.slide_in_right,
                    0
                )
                fragment.requireActivity().startActivity(intent, options.toBundle())
            }

            3 -> {
                val navController = fragment.findNavController()
                // Popping up to the graph inclusively removes that graph's entries from the back
                // stack, so settings does not return to the previous screen on back.
                navController.navigate(
                    R.id.settingsFragment,
                    null,
                    NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()
                )
            }

            4 -> {
                val navController = fragment.findNavController()
                // Plain navigation with no options keeps home on the back stack, unlike action 3.
                navController.navigate(R.id.historyFragment, null, null)
            }

            else -> {
                // Any code other than 0 to 4, negatives included, lands here.
                val navController = fragment.findNavController()
                navController.navigate(R.id.subscriptionFragment, null, null)
            }
        }
    }
}
