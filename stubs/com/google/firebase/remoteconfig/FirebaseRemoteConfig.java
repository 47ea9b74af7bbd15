/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry here
 * serves: only the members the app calls. Values are the app's defaults plus the activated values
 * that fetchAndActivate() reads as a flat JSON object from the URL in the Java system property
 * "firebase.remoteconfig.url" (e.g. the content stand-in's /remote-config). Without that property it
 * succeeds with the defaults only (result false); an HTTP or network error fails the task.
 * Lookups follow Firebase: the activated value first, then the default, then ""/false/0; a value that
 * does not parse as the asked type falls through to the next source.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    private static final String URL_PROPERTY = "firebase.remoteconfig.url";
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Executor executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "remote-config-stub");
        t.setDaemon(true);
        return t;
    });
    private volatile Map<String, String> defaults = Map.of();
    private volatile Map<String, String> active = Map.of();

    private FirebaseRemoteConfig() {
    }

    /**
     * No FirebaseApp is needed here, while Firebase's getInstance() throws IllegalStateException
     * when the default app has not been initialised.
     */
    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Replaces the defaults (as Firebase does); values are kept as strings. */
    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        Map<String, String> m = new HashMap<>();
        values.forEach((k, v) -> m.put(k, v instanceof byte[] b ? new String(b, StandardCharsets.UTF_8) : String.valueOf(v)));
        defaults = Map.copyOf(m);
        return Tasks.forResult(null);
    }

    /** Fetches and activates; the result says whether the active values changed. */
    public Task<Boolean> fetchAndActivate() {
        // Every call fetches again here, while Firebase serves its cached fetch until the minimum
        // fetch interval, twelve hours by default, has passed.
        return Tasks.call(executor, () -> {
            String url = System.getProperty(URL_PROPERTY);
            if (url == null || url.isEmpty()) return false;
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(20000);
            try {
                if (c.getResponseCode() / 100 != 2) throw new IOException("HTTP " + c.getResponseCode() + " from " + url);
                String body;
                try (InputStream in = c.getInputStream()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                Map<String, String> fetched = new HashMap<>();
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (!v.isJsonNull()) fetched.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
                boolean changed = !fetched.equals(active);
                active = Map.copyOf(fetched);
                return changed;
            } finally {
                c.disconnect();
            }
        });
    }

    public String getString(String key) {
        String v = lookup(key, s -> s);
        return v == null ? "" : v;
    }

    public boolean getBoolean(String key) {
        Boolean v = lookup(key, s -> TRUE.matcher(s).matches() ? Boolean.TRUE : FALSE.matcher(s).matches() ? Boolean.FALSE : null);
        return v != null && v;
    }

    public long getLong(String key) {
        Long v = lookup(key, s -> {
            try {
                return Long.valueOf(s.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        });
        return v == null ? 0L : v;
    }

    /** The first of active, default that is present and parses (parse gives null for "does not"). */
    private <T> T lookup(String key, Function<String, T> parse) {
        for (Map<String, String> source : List.of(active, defaults)) {
            String s = source.get(key);
            T v = s == null ? null : parse.apply(s);
            if (v != null) return v;
        }
        return null;
    }
}
