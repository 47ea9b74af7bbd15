/*
 * Callback for Audience Network SDK initialisation that only writes the result message to the
 * debug log.
 */
package ads;

import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

/** Logs how the Audience Network initialisation ended. */
public class AdsInitListener implements AudienceNetworkAds.InitListener {
    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        Log.d(AudienceNetworkAds.class.getSimpleName(), result.getMessage());
    }
}
