/*
 * Obtains access tokens for two cloud storage services from a JSON description held in Firebase
 * Remote Config. Each public getter parses that description, uses findModule to match the app name
 * and pickClient to draw one client at random. It then returns a per-client token cached in shared
 * preferences while that token is still within its lifetime. Otherwise it either downloads a token
 * JSON through fetchAccessToken or POSTs a multipart form from buildFormBody to the configured
 * endpoint, then caches the new token with its start time and lifetime.
 */
package app.auth;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.normebex.app.model.auth.Client;
import com.normebex.app.model.auth.FormBodyParam;
import com.normebex.app.model.auth.Module;
import com.normebex.app.model.auth.TokenResponse;
import com.normebex.app.model.auth.Tokenizer;
import com.google.gson.Gson;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.AppContext;

import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;

public final class TokenHelper {

    /**
     * Performs a blocking GET and returns the accessToken field of the JSON reply; a failed
     * status, empty body, missing field or any thrown exception all yield null.
     */
    public static String fetchAccessToken(String url) {
        try {
            OkHttpClient okHttpClient = ConnectionChecker.createClient(30L, 30L, true);
            okHttpClient.dispatcher().setMaxRequests(1);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.method("GET", null);
            final Request request = requestBuilder.build();
            // execute the request synchronously
            RealCall call = new RealCall(okHttpClient, request, false);
            Response response = call.execute();

            ResponseBody body = response.body();
            // A missing body throws here and lands in the catch, giving null.
            Objects.requireNonNull(body);
            // The body is read before the status check, so an error reply is consumed and then
            // discarded.
            String stringResponse = body.string();

            if (!response.isSuccessful()) {
                return null;
            } else if (!TextUtils.isEmpty(stringResponse)) {
                Tokenizer tokenizer = new Gson().fromJson(stringResponse, Tokenizer.class);
                if (tokenizer != null && !TextUtils.isEmpty(tokenizer.accessToken)) {
                    return tokenizer.accessToken;
                }
            }

        } catch (Exception ex) {
            // any failure means no token
        }
        return null;
    }

    /**
     * Returns a token for the client drawn for appName, or null when the config, module or client
     * is missing or the request fails. Because the client is drawn at random, two calls may use
     * different clients and so different cache entries.
     */
    public static String getDriveAccessToken(Context context, String appName) {
        String token = null;

        String remoteConfigString = FirebaseRemoteConfig.getInstance().getString("drive_tokenizer_json");
        Tokenizer tokenizer = new Gson().fromJson(remoteConfigString, Tokenizer.class);
        try {
            // A config string that parses to null makes findModule throw inside the try, so the
            // method returns null.
            Module module = findModule(tokenizer, appName);
            if (module == null) {
                return null;
            }

            Client client = pickClient(tokenizer, module);
            if (client == null) {
                return null;
            }

            String clientId = client.id;
            if (TextUtils.isEmpty(clientId)) {
                return null;
            }

            // Cache keys carry the client id as a suffix, so each client keeps its own token,
            // lifetime and start time.
            String cachedToken = context.getSharedPreferences("drive_tokenizer", Context.MODE_PRIVATE).getString("drive_access_token" + clientId, "");
            // With isCheckExpiration off, the cache is never consulted and every call fetches a
            // fresh token.
            if (client.isCheckExpiration && !TextUtils.isEmpty(cachedToken)) {
                // A missing lifetime defaults to 0, and no span is under 0 seconds, so such a
                // token is never reused.
                int tokenExpiresIn = context.getSharedPreferences("drive_tokenizer", Context.MODE_PRIVATE).getInt("drive_token_expires_in" + clientId, 0);
                long tokenStartTime = context.getSharedPreferences("drive_tokenizer", Context.MODE_PRIVATE).getLong("drive_token_start_time" + clientId, 0);
                long currentTime = System.currentTimeMillis();
                // Start time is stored from the wall clock, so this span holds across reboots. For
                // example, stored at 1,000,000 and now 4,600,000 gives 3600 s, which is
                // reused only if expiresIn exceeds 3600.
                long tokenTimeStamp = currentTime - tokenStartTime;
                // a negative span means the clock was set back after the token was stored
                if (tokenTimeStamp >= 0 && TimeUnit.MILLISECONDS.toSeconds(tokenTimeStamp) < tokenExpiresIn) {
                    return cachedToken;
                }
            }

            if (client.isGetTokenFromJson) {
                token = fetchAccessToken(client.tokenJsonUrl);
                if (!TextUtils.isEmpty(token)) {
                    PreferenceHelper.setDriveAccessToken(context, clientId, token);
                    PreferenceHelper.setDriveTokenStartTime(System.currentTimeMillis(), context, clientId);
                    // Only the token string comes back from fetchAccessToken, so the lifetime
                    // stored is the config-level expiresIn.
                    PreferenceHelper.setDriveTokenExpiresIn(context, clientId, tokenizer.expiresIn);
                }
            } else {
                OkHttpClient okHttpClient = ConnectionChecker.createClient(30L, 30L, true);
                okHttpClient.dispatcher().setMaxRequests(1);

                String tokenEndpoint = tokenizer.tokenEndpoint;
                // An empty parameter list makes OkHttp refuse to build the multipart body, and the
                // catch turns that into a null result.
                MultipartBody requestBody = buildFormBody(client.formBodyParams);

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(tokenEndpoint);
                requestBuilder.method("POST", requestBody);
                Request request = requestBuilder.build();
                RealCall call = new RealCall(okHttpClient, request, false);
                Response response = call.execute();
                ResponseBody body = response.body();
                Objects.requireNonNull(body);
                String responseString = body.string();

                if (!response.isSuccessful()) {
                    return null;
                }

                TokenResponse tokenResponse = new Gson().fromJson(responseString, TokenResponse.class);

                String tokenType;
                // The server's token type wins; the config's type is only a fallback.
                if (!TextUtils.isEmpty(tokenResponse.tokenType)) {
                    tokenType = tokenResponse.tokenType;
                } else {
                    tokenType = tokenizer.tokenType;
                }

                // Example: type "Bearer" and access token "abc" give "Bearer abc"; a token already
                // starting with "Bearer" is kept as is. If neither source gives a type, token
                // stays null, nothing is cached and null is returned. A null access token throws
                // here and is caught, also giving null.
                if (!TextUtils.isEmpty(tokenType) && !tokenResponse.accessToken.startsWith(tokenType)) {
                    token = String.format(Locale.US, "%s %s", tokenType, tokenResponse.accessToken);
                } else if (!TextUtils.isEmpty(tokenType)) {
                    token = tokenResponse.accessToken;
                }

                if (!TextUtils.isEmpty(token)) {
                    PreferenceHelper.setDriveAccessToken(context, clientId, token);
                    PreferenceHelper.setDriveTokenStartTime(System.currentTimeMillis(), context, clientId);
                    // Unlike the JSON path, the lifetime here comes from the token response rather
                    // than the config.
                    PreferenceHelper.setDriveTokenExpiresIn(context, clientId, tokenResponse.expiresIn);
                }
            }

        } catch (Exception e) {
            // return whatever token was obtained so far
        }
        return token;
    }

    /**
     * Returns the first module whose id equals appName ignoring case; an empty appName or empty
     * module list gives null, and a null tokenizer throws.
     */
    public static Module findModule(Tokenizer tokenizer, String appName) {
        List<Module> modules = tokenizer.modules;
        if (modules == null || modules.isEmpty()) {
            return null;
        }

        for (Module module : modules) {
            if (!TextUtils.isEmpty(module.id) && !TextUtils.isEmpty(appName) &&
                    module.id.equalsIgnoreCase(appName)) {
                return module;
            }
        }
        return null;
    }

    /**
     * Draws one client id uniformly from the module's list, then returns the first config client
     * whose id matches it exactly, case included. Example: with ids a and b, nextInt(2) yields 0
     * or 1. An empty drawn entry gives null rather than a retry with another id.
     */
    public static Client pickClient(Tokenizer tokenizer, Module module) {
        String clientId = null;
        if (module.clients != null && module.clients.length > 0) {
            clientId = module.clients[new Random().nextInt(module.clients.length)];
            if (TextUtils.isEmpty(clientId)) {
                clientId = null;
            }
        }

        if (TextUtils.isEmpty(clientId)) {
            return null;
        }

        List<Client> clients = tokenizer.clients;
        if (clients == null || clients.isEmpty()) {
            return null;
        }
        for (Client client : clients) {
            if (!TextUtils.isEmpty(client.id) && client.id.equals(clientId)) {
                return client;
            }
        }
        return null;
    }

    /**
     * Follows the same steps as getDriveAccessToken, with the same caching and token-type rules,
     * but reads the OneDrive remote config key and preference file and writes through the OneDrive
     * setters.
     */
    public static String getOneDriveAccessToken(AppContext context, String appName) {
        String token = null;
        String remoteConfigString = FirebaseRemoteConfig.getInstance().getString("onedrive_tokenizer_json");
        Tokenizer tokenizer = new Gson().fromJson(remoteConfigString, Tokenizer.class);
        try {
            Module module = findModule(tokenizer, appName);
            if (module == null) {
                return null;
            }
            Client client = pickClient(tokenizer, module);
            if (client == null) {
                return null;
            }

            String clientId = client.id;
            if (TextUtils.isEmpty(clientId)) {
                return null;
            }

            String cachedToken = context.getSharedPreferences("onedrive_tokenizer", Context.MODE_PRIVATE).getString("onedrive_access_token" + clientId, "");
            if (client.isCheckExpiration && !TextUtils.isEmpty(cachedToken)) {
                int tokenExpiresIn = context.getSharedPreferences("onedrive_tokenizer", Context.MODE_PRIVATE).getInt("onedrive_token_expires_in" + clientId, 0);
                long tokenStartTime = context.getSharedPreferences("onedrive_tokenizer", Context.MODE_PRIVATE).getLong("onedrive_token_start_time" + clientId, 0);
                long currentTime = System.currentTimeMillis();
                long tokenTimeStamp = currentTime - tokenStartTime;
                // a negative span means the clock was set back after the token was stored
                if (tokenTimeStamp >= 0 && TimeUnit.MILLISECONDS.toSeconds(tokenTimeStamp) < tokenExpiresIn) {
                    return cachedToken;
                }
            }

            if (client.isGetTokenFromJson) {
                token = fetchAccessToken(client.tokenJsonUrl);
                if (!TextUtils.isEmpty(token)) {
                    PreferenceHelper.setOnedriveAccessToken(context, clientId, token);
                    PreferenceHelper.setOnedriveTokenStartTime(System.currentTimeMillis(), context, clientId);
                    // As in the drive path, the stored lifetime is the config-level one because
                    // only the token string is returned.
                    PreferenceHelper.setOnedriveTokenExpiresIn(context, clientId, tokenizer.expiresIn);
                }
            } else {
                OkHttpClient okHttpClient = ConnectionChecker.createClient(30L, 30L, true);
                okHttpClient.dispatcher().setMaxRequests(1);
                String tokenEndpoint = tokenizer.tokenEndpoint;
                MultipartBody requestBody = buildFormBody(client.formBodyParams);

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(tokenEndpoint);
                requestBuilder.method("POST", requestBody);
                Request request = requestBuilder.build();
                RealCall call = new RealCall(okHttpClient, request, false);
                Response response = call.execute();
                ResponseBody body = response.body();
                Objects.requireNonNull(body);
                String responseString = body.string();

                if (!response.isSuccessful()) {
                    return null;
                }

                TokenResponse tokenResponse = new Gson().fromJson(responseString, TokenResponse.class);

                String tokenType;
                if (!TextUtils.isEmpty(tokenResponse.tokenType)) {
                    tokenType = tokenResponse.tokenType;
                } else {
                    tokenType = tokenizer.tokenType;
                }

                if (!TextUtils.isEmpty(tokenType) && !tokenResponse.accessToken.startsWith(tokenType)) {
                    token = String.format(Locale.US, "%s %s", tokenType, tokenResponse.accessToken);
                } else if (!TextUtils.isEmpty(tokenType)) {
                    token = tokenResponse.accessToken;
                }

                if (!TextUtils.isEmpty(token)) {
                    PreferenceHelper.setOnedriveAccessToken(context, clientId, token);
                    PreferenceHelper.setOnedriveTokenStartTime(System.currentTimeMillis(), context, clientId);
                    // The lifetime here comes from the token response, as in the drive POST path.
                    PreferenceHelper.setOnedriveTokenExpiresIn(context, clientId, tokenResponse.expiresIn);
                }
            }
        } catch (Exception e) {
            // return whatever token was obtained so far
        }

        return token;
    }

    /**
     * Builds a form-data multipart body with one part per usable parameter; a parameter is skipped
     * when its name or its final value is empty. Null or empty input adds no parts, and OkHttp's
     * build then throws because a multipart body needs at least one part.
     */
    public static MultipartBody buildFormBody(List<FormBodyParam> formBodyParams) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        if (formBodyParams != null && !formBodyParams.isEmpty()) {
            for (FormBodyParam param : formBodyParams) {
                String name = param.name;
                String defaultValue = param.value;

                String value = param.value;
                if (param.values != null && param.values.length > 0) {
                    // A non-empty values array takes precedence: one entry is drawn at random, and
                    // an empty draw falls back to the single value.
                    value = param.values[new Random().nextInt(param.values.length)];
                    if (TextUtils.isEmpty(value)) {
                        value = defaultValue;
                    }
                }

                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
                    continue;
                }
                // No media type is given, so the part is written without a Content-Type header.
                RequestBody formBody = RequestBody.create(value, null);

                // quote the field name, escaping line breaks and double quotes
                StringBuilder disposition = new StringBuilder("form-data; name=\"");
                int length = name.length();
                for (int i = 0; i < length; i++) {
                    char charAt = name.charAt(i);
                    if (charAt == '\n') {
                        disposition.append("%0A");
                    } else if (charAt == '\r') {
                        disposition.append("%0D");
                    } else if (charAt == '"') {
                        disposition.append("%22");
                    } else {
                        disposition.append(charAt);
                    }
                }
                // Example: the name a"b becomes form-data; name="a%22b", so a quote or line break
                // in the name cannot end the header value early.
                String dispositionValue = disposition.append('"').toString();

                Headers.Builder headersBuilder = new Headers.Builder();
                // addUnsafeNonAscii lets a non-ASCII name pass into the header, which the plain
                // add would reject.
                headersBuilder.addUnsafeNonAscii("Content-Disposition", dispositionValue);

                MultipartBody.Part part = MultipartBody.Part.create(headersBuilder.build(), formBody);
                multipartBuilder.addPart(part);
            }
        }
        return multipartBuilder.build();
    }
}
