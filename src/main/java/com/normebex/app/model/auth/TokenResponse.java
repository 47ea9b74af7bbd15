/*
 * Gson-mapped; expiresIn is a primitive int, so an absent expires_in reads as 0, not null.
 */
package com.normebex.app.model.auth;

import com.google.gson.annotations.SerializedName;

/**
 * The token endpoint's answer (OAuth 2 token response names).
 */
public class TokenResponse {

    @SerializedName("token_type")
    public String tokenType;

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("expires_in")
    public int expiresIn;

}
