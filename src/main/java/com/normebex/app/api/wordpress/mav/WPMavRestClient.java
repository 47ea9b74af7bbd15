/*
 * Builds a new WPInterface on every call from the stored Mav address, so a changed setting applies
 * at once.
 */
package com.normebex.app.api.wordpress.mav;

import android.content.Context;

import app.auth.PrefsStore;

import com.normebex.app.api.wordpress.WPInterface;
import com.normebex.app.api.wordpress.WPRestClient;

/** The WordPress client of the Mav module: the site in the setting "wp_mav_api_base_url". */
public final class WPMavRestClient {
    private WPMavRestClient() {}

    public static WPInterface getWpInterface(Context context) {
        return WPRestClient.create(PrefsStore.getWpMavApiBaseUrl(context));
    }
}
