/*
 * Builds a fresh client each call from the stored Mub address; with no cache, a changed setting is
 * used on the next call.
 */
package com.normebex.app.api.wordpress.mub;

import android.content.Context;

import app.auth.PrefsStore;

import com.normebex.app.api.wordpress.WPInterface;
import com.normebex.app.api.wordpress.WPRestClient;

/** The WordPress client of the Mub module: the site in the setting "wp_mub_api_base_url". */
public final class WPMubRestClient {
    private WPMubRestClient() {}

    public static WPInterface getWpMubInterface(Context context) {
        return WPRestClient.create(PrefsStore.getWpMubApiBaseUrl(context));
    }
}
