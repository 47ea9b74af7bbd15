// Part of the Meta Audience Network stand-ins (not an SDK class): the load config of every ad type
// (buildLoadAdConfig().withAdListener(listener).build()), its own builder; it carries only the
// listener.
package com.facebook.ads;

public final class LoadAdConfig<L extends AdListener> {
    L listener;

    LoadAdConfig() {}

    public LoadAdConfig<L> withAdListener(L listener) {
        this.listener = listener;
        return this;
    }

    public LoadAdConfig<L> build() {
        return this;
    }
}
