// Part of the Meta Audience Network stand-ins (not an SDK class): what the full-screen and native
// ad stand-ins share (AdView, a view, uses NoFill itself). Every load reports AdError.NO_FILL to
// the listener on the main thread; isAdLoaded is false.
package com.facebook.ads;

abstract class NoFillAd<L extends AdListener> implements Ad {
    private final NoFill<L> noFill = new NoFill<>(this);

    public LoadAdConfig<L> buildLoadAdConfig() {
        return new LoadAdConfig<>();
    }

    public void loadAd(LoadAdConfig<L> config) {
        noFill.load(config);
    }

    public boolean isAdLoaded() {
        // Always false in this stub; the SDK's turns true once an ad loads.
        return false;
    }

    @Override
    public void destroy() {
        noFill.destroy();
    }
}
