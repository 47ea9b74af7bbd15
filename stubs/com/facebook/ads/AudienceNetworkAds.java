// Stand-in for Meta Audience Network's com.facebook.ads.AudienceNetworkAds: only the members this
// app calls. Initialising does nothing and never reports back; no ad is ever served.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {}

    public static boolean isInitialized(Context context) {
        return false;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public static final class InitSettingsBuilder {
        public InitSettingsBuilder withInitListener(InitListener listener) {
            return this;
        }

        /**
         * A no-op here; the SDK initializes and then calls the listener's onInitialized.
         */
        public void initialize() {
        }
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        String getMessage();
    }
}
