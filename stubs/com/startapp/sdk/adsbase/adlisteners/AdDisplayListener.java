// Stand-in for Start.io's com.startapp.sdk.adsbase.adlisteners.AdDisplayListener. No ad is shown
// here, so only adNotDisplayed is ever called.
package com.startapp.sdk.adsbase.adlisteners;

import com.startapp.sdk.adsbase.Ad;

public interface AdDisplayListener {
    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);

    void adNotDisplayed(Ad ad);
}
