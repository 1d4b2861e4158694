/*
 * Runs once Google Mobile Ads reports initialization done, then sets up the Amazon, AppLovin and
 * Facebook ad SDKs in that order, using the host HomeFragment's activity as their context. Nothing
 * happens if the fragment has been detached by then.
 */
package app.ads

import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.facebook.ads.AdSettings
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.norrania.studi.ui.home.HomeFragment
import android.util.Log

class AdsInitListener(private val fragment: HomeFragment) : OnInitializationCompleteListener {

    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
        // The callback can arrive after the fragment has left its activity, so isAdded and the
        // null-safe activity both gate the setup and no SDK is handed a null activity.
        if (fragment.isAdded) {
            fragment.activity?.let { activity ->
                Log.d("Ads", "Google Ads Initialized Successfully")
                // Amazon
                AdRegistration.getInstance("YOUR_AMAZON_APP_ID", activity)
                AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
                // AppLovin
                AppLovinPrivacySettings.setHasUserConsent(true, activity)
                // Consent is set just above, so it is already recorded when the AppLovin SDK
                // starts. The mediation provider "max" selects AppLovin MAX.
                val initConfig = AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY", fragment.context).setMediationProvider("max").build()
                AppLovinSdk.getInstance(activity).initialize(initConfig, HomeFragmentCallback(fragment, 3))
                // FaceBook
                AdSettings.setDataProcessingOptions(arrayOf("LDU"), 0, 0)
            }
        }
    }
}
