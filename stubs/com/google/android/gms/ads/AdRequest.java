// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest: only the members this app
// calls, plus the SDK's no-fill error code. A request carries nothing; no ad is ever served for it.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest(Builder builder) {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
