/*
 * Gson model with fb_id, native and name strings; native maps to _native because native is a Java
 * keyword.
 */
package com.normebex.app.model.streaming.replace;

import com.google.gson.annotations.SerializedName;

public class ServerName {

    @SerializedName("fb_id")
    public String fbId;
    @SerializedName("native")
    public String _native;
    @SerializedName("name")
    public String name;

}
