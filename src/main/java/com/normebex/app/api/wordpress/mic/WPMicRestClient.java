/*
 * Builds a fresh client each call from the stored Mic address; nothing is cached, so setting
 * changes apply immediately.
 */
package com.normebex.app.api.wordpress.mic;

import android.content.Context;

import app.auth.PrefsStore;

import com.normebex.app.api.wordpress.WPInterface;
import com.normebex.app.api.wordpress.WPRestClient;

/** The WordPress client of the Mic module: the site in the setting "wp_mic_api_base_url". */
public final class WPMicRestClient {
    private WPMicRestClient() {}

    public static WPInterface getWpMicInterface(Context context) {
        return WPRestClient.create(PrefsStore.getWpMicApiBaseUrl(context));
    }
}
