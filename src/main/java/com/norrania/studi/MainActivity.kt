package com.norrania.studi

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager2.widget.ViewPager2
import callbacks.ChatFragmentHost
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norrania.studi.adapter.FragmentPageAdapter
import com.norrania.studi.ui.onBoarding.OnBoardingActivity

class MainActivity : AppCompatActivity() {

    lateinit var preferences: SharedPreferences
    var currentFragment: ChatFragmentHost? = null
    var chatFragmentHost: ChatFragmentHost? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("isFirstLaunch", true)) {
            startActivity(Intent(this, OnBoardingActivity::class.java))
            finish()
            return
        }
        preferences = getSharedPreferences("subs", Context.MODE_PRIVATE)
        setContentView(R.layout.activity_main)

        // The tab screens, in the order of the bottom bar's items
        val tabs = intArrayOf(R.id.home, R.id.history, R.id.explore, R.id.more)
        val pager = findViewById<ViewPager2>(R.id.view_pager)
        val bottomNav = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        pager.adapter = FragmentPageAdapter(
            arrayListOf(Fragment(), Fragment(), Fragment(), Fragment()),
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
        navController.addOnDestinationChangedListener { _, destination, _ ->
            val onTabs = destination.id == R.id.homeFragment || destination.id == R.id.historyFragment
            bottomNav.isVisible = onTabs
            if (destination.id == R.id.historyFragment) pager.currentItem = tabs.indexOf(R.id.history)
        }
    }

    fun isInternetAvailable(context: Context): Boolean = Companion.isInternetAvailable(context)

    companion object {
        fun isInternetAvailable(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
    }
}
