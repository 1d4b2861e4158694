package com.norrania.studi

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.navigation.NavBackStackEntry
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager2.widget.ViewPager2
import app.ui.DispatchFunction
import callbacks.ChatFragmentHost
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norrania.studi.adapter.FragmentPageAdapter
import com.norrania.studi.data.CreditManager
import com.norrania.studi.ui.explore.ExploreFragment
import com.norrania.studi.ui.history.HistoryChatFragment
import com.norrania.studi.ui.home.HomeFragment
import com.norrania.studi.ui.more.MoreFragment
import com.norrania.studi.ui.onBoarding.OnBoardingActivity

class MainActivity : AppCompatActivity() {

    lateinit var preferences: SharedPreferences
    var currentFragment: ChatFragmentHost? = null
    var chatFragmentHost: ChatFragmentHost? = null
    lateinit var billingClient: BillingClient
    var rewardedAd: RewardedAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("isFirstLaunch", true)) {
            startActivity(Intent(this, OnBoardingActivity::class.java))
            finish()
            return
        }
        preferences = getSharedPreferences("subs", Context.MODE_PRIVATE)
        // Analytics needs the default app; its manifest provider isn't merged here
        FirebaseApp.initializeApp(this)
        setContentView(R.layout.activity_main)

        // The tab screens, in the order of the bottom bar's items
        val tabs = intArrayOf(R.id.home, R.id.history, R.id.explore, R.id.more)
        val pager = findViewById<ViewPager2>(R.id.view_pager)
        val bottomNav = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        pager.adapter = FragmentPageAdapter(
            arrayListOf(HomeFragment(), HistoryChatFragment(), ExploreFragment(), MoreFragment()),
            supportFragmentManager, lifecycle
        )
        pager.isUserInputEnabled = false
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                bottomNav.menu.findItem(tabs[position]).isChecked = true
            }
        })
        bottomNav.setOnItemSelectedListener { item ->
            pager.currentItem = tabs.indexOf(item.itemId)
            true
        }

        // Screens over the tabs (chat, saved chat, camera...) are shown by the navigation host; the tab
        // screens reach it through the view tree as well as through the fragment tree.
        val navController =
            (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        Navigation.setViewNavController(findViewById(android.R.id.content), navController)
        var previousDestinationId = 0
        var tabEntry: NavBackStackEntry? = null
        navController.addOnDestinationChangedListener { _, destination, _ ->
            val onTabs = destination.id == R.id.homeFragment || destination.id == R.id.historyFragment
            bottomNav.isVisible = onTabs
            // A new historyFragment entry (a saved chat left) shows the History tab; popping back to the one that
            // was there from a chat or the camera keeps the tab that screen was opened from.
            val entry = navController.currentBackStackEntry
            if (destination.id == R.id.historyFragment && entry !== tabEntry) pager.currentItem = tabs.indexOf(R.id.history)
            if (onTabs) tabEntry = entry
            // homeFragment reached from the History tab's destination (or Home's own action) shows the Home tab;
            // back from a chat or the camera keeps the tab it was opened from.
            if (destination.id == R.id.homeFragment &&
                (previousDestinationId == R.id.homeFragment || previousDestinationId == R.id.historyFragment)) pager.currentItem = 0
            previousDestinationId = destination.id
        }

        // Billing restores purchases and loads prices; with no store it answers unavailable and nothing is bought.
        billingClient = BillingClient.newBuilder(this)
            .setListener(PurchaseUpdateListener(this, 0))
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        billingClient.startConnection(BillingSetupListener(this))
        loadRewardedAd()
        // The backend takes the user's token: a user not signed in with Google works as an anonymous one.
        if (FirebaseAuth.getInstance().currentUser == null) {
            FirebaseAuth.getInstance().signInAnonymously().addOnSuccessListener { DispatchFunction(21).invoke(it) }
        }

        // At most one offer or prompt per launch: the special yearly offer for a user not bought once its
        // prices are saved, else the rating prompt (the review prompt for a subscriber) until a review is agreed.
        if (savedInstanceState == null) {
            if (!preferences.getBoolean("isBought", false) && preferences.contains("SavedPriceYearlySpecial")) {
                YearlySpecialDialog(this).show()
            } else if (!preferences.getBoolean("ReviewAgreed", false)) {
                if (preferences.getBoolean("isBought", false)) ReviewPromptDialog(this).show() else RatingDialog(this).show()
            }
        }
    }

    // Back on a screen over the tabs is the activity's (its navigation host pops the screen), even while the tab
    // under it keeps the focus: the camera takes none.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        if (event.keyCode == KeyEvent.KEYCODE_BACK && findViewById<View>(R.id.view_pager)?.hasFocus() == true &&
            !findViewById<View>(R.id.bottom_navigation).isVisible) event.dispatch(this, window.decorView.keyDispatcherState, this)
        else super.dispatchKeyEvent(event)

    override fun onDestroy() {
        super.onDestroy()
        if (::billingClient.isInitialized) billingClient.endConnection()
    }

    fun loadRewardedAd() {
        RewardedAd.load(this, getString(R.string.rewarded_ad_unit_id), AdRequest.Builder().build(), RewardedAdLoadHandler(this))
    }

    /** Acknowledges new purchases; a purchase counts as bought once acknowledged. */
    fun handlePurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue
            if (purchase.isAcknowledged) {
                preferences.edit().putBoolean("isBought", true).apply()
            } else {
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                billingClient.acknowledgePurchase(params) { result ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        preferences.edit().putBoolean("isBought", true).apply()
                    }
                }
            }
        }
    }

    /** After a rewarded ad: grants the credits and runs the pending action on the screen that stored it. */
    fun onRewardEarned() {
        CreditManager(this).addCredit(preferences.getInt("addCreditQ", 1))
        val action = preferences.getString("action", null) ?: return
        preferences.edit().remove("action").apply()
        (if (action == "OPEN_CAMERA") chatFragmentHost else currentFragment)?.onAction(action)
    }

    companion object {
        fun isInternetAvailable(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
    }
}
