/*
 * Caches one Retrofit-built BloggerInterface and rebuilds it whenever RemoteConfig's address or
 * version changes.
 */
package com.normebex.app.api.blogger;

import app.auth.RemoteConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The Blogger API client, at RemoteConfig's Blogger address and version. */
public final class BloggerRestClient {
    private static BloggerInterface bloggerInterface;
    private static String baseUrl;

    private BloggerRestClient() {}

    /**
     * Synchronized so two threads that both see a changed address cannot build two clients.
     */
    public static synchronized BloggerInterface getBloggerInterface() {
        String url = RemoteConfig.getBloggerApiBaseUrl() + RemoteConfig.getBloggerApiVersion() + "/";
        if (bloggerInterface == null || !url.equals(baseUrl)) {
            baseUrl = url;
            bloggerInterface = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(BloggerInterface.class);
        }
        return bloggerInterface;
    }
}
