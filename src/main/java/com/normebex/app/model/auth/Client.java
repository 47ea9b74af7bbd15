/*
 * Gson maps each field through its @SerializedName key, so the Java names can change but the JSON
 * keys cannot, and id is the value that Module.clients refers to.
 */
package com.normebex.app.model.auth;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A token client: either a URL of a JSON holding the token, or form parameters posted to the
 * tokenizer's endpoint.
 */
public class Client {

    @SerializedName("id")
    public String id;

    @SerializedName("is_check_expiration")
    public boolean isCheckExpiration;

    @SerializedName("is_get_token_from_json")
    public boolean isGetTokenFromJson;

    @SerializedName("token_json_url")
    public String tokenJsonUrl;

    @SerializedName("form_body_params")
    public List<FormBodyParam> formBodyParams;

}
