// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeAdOptions. The
// options are accepted and have no effect, since no ad is served.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    private NativeAdOptions() {}

    public static final class Builder {
        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
