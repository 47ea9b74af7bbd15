/*
 * Builds OkHttp clients for the app's fetches and reports the device's network state.
 * createClientFromArgs applies a Bundle's timeouts and header lines on top of createClient, always
 * following redirects, and an interceptor puts those headers on every request. isConnected reads
 * the active network. isVpnActive, reached through isBlocked, looks for a VPN through the active
 * network's capabilities and then by scanning all networks. Any exception in these checks yields
 * false.
 */
package app.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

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

    /**
     * A client from a Bundle: "connection_timeout" and "read_timeout" in seconds (default 15 and
     * 20), and "headers", lines of "Name: value" added to every request it makes.
     */
    public static OkHttpClient createClientFromArgs(Bundle args) {
        // Each header line splits at its first colon, so "Authorization: Bearer a:b" gives the
        // name "Authorization" and the value "Bearer a:b". Lines without a colon, or starting with
        // one, are skipped.
        ArrayList<String> lines = args.getStringArrayList("headers");
        Headers.Builder headers = new Headers.Builder();
        if (lines != null) {
            for (String line : lines) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    // set replaces an earlier line of the same name, so the last duplicate wins.
                    headers.set(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        }
        // The headers are built once here and captured by the interceptor, so later changes to the
        // Bundle don't reach the client.
        Headers extraHeaders = headers.build();
        return createClient(args.getLong("connection_timeout", 15L), args.getLong("read_timeout", 20L), true)
                .newBuilder()
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder();
                    for (int i = 0; i < extraHeaders.size(); i++) {
                        // header() replaces any value the request already has for that name, so
                        // these headers override the ones the caller set.
                        builder.header(extraHeaders.name(i), extraHeaders.value(i));
                    }
                    return chain.proceed(builder.build());
                })
                .build();
    }

    /** Same as {@link #isConnected(Context)}. */
    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    /** True when the device has a connected network. */
    public static boolean isConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager or no active network counts as offline.
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /** True when traffic goes through a VPN: a network with the VPN transport is up. */
    public static boolean isVpnActive(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            // The capabilities check needs API 23. The scan below runs on every version and also
            // finds a connected VPN that is not the active network.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network active = cm.getActiveNetwork();
                NetworkCapabilities caps = active != null ? cm.getNetworkCapabilities(active) : null;
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return true;
                }
            }
            for (Network network : cm.getAllNetworks()) {
                NetworkInfo info = cm.getNetworkInfo(network);
                if (info != null && info.getType() == ConnectivityManager.TYPE_VPN && info.isConnected()) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /** True when the connection may not be used by the app (the gate sends the user to NoneActivity): a VPN is up. */
    public static boolean isBlocked(Context context) {
        return isVpnActive(context);
    }
}
