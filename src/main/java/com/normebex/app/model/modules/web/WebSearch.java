/*
 * Gson-mapped root of mub_web_search_json; sources is null when the key is absent.
 */
package com.normebex.app.model.modules.web;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The Mub web search, from the remote value "mub_web_search_json": the sites it searches. */
public class WebSearch {
    @SerializedName("sources")
    public List<Source> sources;
}
