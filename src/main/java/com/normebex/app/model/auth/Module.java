/*
 * Gson-mapped; each entry of clients should match a Client.id in the same Tokenizer config.
 */
package com.normebex.app.model.auth;

import com.google.gson.annotations.SerializedName;

/**
 * An app known to the tokenizer, by id, with the ids of the clients it may use.
 */
public class Module {

    @SerializedName("id")
    public String id;

    @SerializedName("clients")
    public String[] clients;

}
