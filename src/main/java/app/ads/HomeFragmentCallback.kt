package app.ads

import android.util.Log
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.norrania.studi.ui.home.HomeFragment

/**
 * AppLovin's initialization result for the Home screen's ad setup (kind 3, from AdsInitListener).
 */
class HomeFragmentCallback(private val fragment: HomeFragment, private val kind: Int) :
    AppLovinSdk.SdkInitializationListener {

    override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
        when (kind) {
            3 -> Log.d("Ads", "AppLovin SDK initialized (country ${configuration.countryCode}, added ${fragment.isAdded})")
        }
    }
}
