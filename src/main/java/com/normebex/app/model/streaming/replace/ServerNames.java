/*
 * Gson model whose server_names key holds a list of ServerName entries.
 */
package com.normebex.app.model.streaming.replace;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ServerNames {

    @SerializedName("server_names")
    public List<ServerName> serverNames;

}
