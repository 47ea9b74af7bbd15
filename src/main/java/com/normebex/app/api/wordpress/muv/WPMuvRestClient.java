/*
 * Builds a fresh client each call from the stored Muv address; nothing is cached, so setting
 * changes apply immediately.
 */
package com.normebex.app.api.wordpress.muv;

import android.content.Context;

import app.auth.PrefsStore;

import com.normebex.app.api.wordpress.WPInterface;
import com.normebex.app.api.wordpress.WPRestClient;

/** The WordPress client of the Muv module: the site in the setting "wp_muv_api_base_url". */
public final class WPMuvRestClient {
    private WPMuvRestClient() {}

    public static WPInterface getWpMuvInterface(Context context) {
        return WPRestClient.create(PrefsStore.getWpMuvApiBaseUrl(context));
    }
}
