/*
 * Builds Retrofit WordPress clients. create makes a fresh one for any address. getWpInterface
 * keeps one shared instance for the generic module site until reset() drops it.
 */
package com.normebex.app.api.wordpress;

import android.content.Context;

import androidx.preference.PreferenceManager;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * WordPress REST v2 clients, one per site address. The generic client talks to the site in the
 * setting "module_api_base_url" and is made anew after reset(), when that setting changes.
 */
public final class WPRestClient {
    private static WPInterface wpInterface;

    private WPRestClient() {}

    /**
     * Only drops the cached client; the next getWpInterface call rereads the setting.
     */
    public static synchronized void reset() {
        wpInterface = null;
    }

    public static synchronized WPInterface getWpInterface(Context context) {
        if (wpInterface == null) {
            wpInterface = create(PreferenceManager.getDefaultSharedPreferences(context).getString("module_api_base_url", ""));
        }
        return wpInterface;
    }

    /** A client for the site at baseUrl ("https://site/" or "https://site/blog/"). */
    public static WPInterface create(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WPInterface.class);
    }
}
