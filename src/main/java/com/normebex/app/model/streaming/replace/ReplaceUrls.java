/*
 * Gson model whose replace_urls key holds a list of ReplaceUrl pairs.
 */
package com.normebex.app.model.streaming.replace;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ReplaceUrls {

    @SerializedName("replace_urls")
    public List<ReplaceUrl> replaceUrls;

}
