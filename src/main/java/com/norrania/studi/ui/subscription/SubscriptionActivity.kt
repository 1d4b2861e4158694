/*
 * Shows the subscription screen edge to edge and fills its subContainerView with a CreditFragment1
 * as soon as the activity is created.
 */
package com.norrania.studi.ui.subscription

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import com.norrania.studi.R

class SubscriptionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_sub)

        supportFragmentManager.commit {
            replace(R.id.subContainerView, CreditFragment1())
        }
    }
}
