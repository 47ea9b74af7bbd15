/*
 * Gson model holding a target string and its replacement string, read from JSON.
 */
package com.normebex.app.model.streaming.replace;

import com.google.gson.annotations.SerializedName;

public class ReplaceUrl {

    @SerializedName("target")
    public String target;

    @SerializedName("replacement")
    public String replacement;

}
