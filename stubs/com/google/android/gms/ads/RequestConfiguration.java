// Stand-in for Google Mobile Ads' com.google.android.gms.ads.RequestConfiguration: only the
// members this app calls. The values are accepted and have no effect, since no ad is served.
package com.google.android.gms.ads;

public final class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0;
    public static final String MAX_AD_CONTENT_RATING_MA = "MA";

    private RequestConfiguration() {
    }

    public static final class Builder {
        public Builder setTagForChildDirectedTreatment(int tag) {
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int tag) {
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            return this;
        }

        /**
         * Ignores every setting in this stub; the SDK's configuration keeps the values set on the
         * builder.
         */
        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
