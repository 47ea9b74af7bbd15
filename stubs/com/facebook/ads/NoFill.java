// Part of the Meta Audience Network stand-ins (not an SDK class): posts the no-fill error to a
// listener on the main thread, as every load of these stand-ins does.
// One per ad: it keeps the listener of the last load config that carried one; a destroyed ad
// forgets it and reports nothing.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill<L extends AdListener> {
    private final Ad ad;
    private L listener;
    private boolean destroyed;

    NoFill(Ad ad) {
        this.ad = ad;
    }

    void load() {
        final L current = listener;
        if (destroyed || current == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> current.onError(ad, AdError.NO_FILL));
    }

    void load(LoadAdConfig<L> config) {
        if (config != null && config.listener != null) {
            listener = config.listener;
        }
        load();
    }

    void destroy() {
        destroyed = true;
        listener = null;
    }
}
