/*
 * Keeps one YouTube client and rebuilds it only when RemoteConfig reports a different address.
 */
package com.normebex.app.api.youtube;

import app.auth.RemoteConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The YouTube Data API v3 client, at RemoteConfig's YouTube address. */
public final class YoutubeRestClient {
    private static YoutubeInterface youtubeInterface;
    private static String baseUrl;

    private YoutubeRestClient() {}

    public static synchronized YoutubeInterface getYoutubeInterface() {
        // The address is read on every call and used as given, with nothing appended. Its own
        // trailing slash decides where the relative paths resolve.
        String url = RemoteConfig.getYoutubeApiBaseUrl();
        if (youtubeInterface == null || !url.equals(baseUrl)) {
            baseUrl = url;
            youtubeInterface = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(YoutubeInterface.class);
        }
        return youtubeInterface;
    }
}
