/*
 * One Gson type serves two JSON shapes, so in each only some fields get filled and the rest stay
 * null or 0.
 */
package com.normebex.app.model.auth;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A tokenizer config from remote config: the token endpoint, the modules (apps) and the clients
 * they pick from. Also the shape of a token JSON, of which only accessToken is read.
 */
public class Tokenizer {

    /**
     * Filled only when a token JSON is parsed into this type; a config JSON leaves it null.
     */
    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("token_type")
    public String tokenType;

    @SerializedName("expires_in")
    public int expiresIn;

    @SerializedName("token_endpoint")
    public String tokenEndpoint;

    /**
     * Modules name clients by id, and those ids point into the clients list below.
     */
    @SerializedName("modules")
    public List<Module> modules;

    @SerializedName("clients")
    public List<Client> clients;

}
