/*
 * Chrome client for the fullscreen YouTube player: it hands the normal view and the fullscreen
 * container to BackPressHandler and changes only two callbacks.
 */
package com.normebex.app.ui.activities.youtube;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import s6.BackPressHandler;

public final class FullscreenChromeClient extends BackPressHandler {
    public FullscreenChromeClient(View normalView, ViewGroup fullscreenContainer) {
        super(normalView, fullscreenContainer);
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // False leaves alerts to the WebView's default handling.
        return false;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
    }
}
