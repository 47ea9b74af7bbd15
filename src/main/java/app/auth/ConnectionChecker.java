package app.auth;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Network helpers: the OkHttp clients the app's fetches use.
 */
public final class ConnectionChecker {

    private ConnectionChecker() {}

    /**
     * A client with the given connect and read timeouts in seconds, following redirects or not.
     */
    public static OkHttpClient createClient(long connectTimeoutSeconds, long readTimeoutSeconds,
            boolean followRedirects) {
        return new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                .followRedirects(followRedirects)
                .followSslRedirects(followRedirects)
                .build();
    }
}
