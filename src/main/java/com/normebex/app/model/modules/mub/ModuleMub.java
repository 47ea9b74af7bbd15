package com.normebex.app.model.modules.mub;

import com.google.gson.annotations.SerializedName;

/**
 * The source of the Mub module, from the remote value "module_mub_json": a Blogger blog when both
 * url and googleBlogId are set, else the WordPress site in the setting "wp_mub_api_base_url".
 */
public class ModuleMub {
    @SerializedName("url")
    public String url;
    @SerializedName("google_blog_id")
    public String googleBlogId;
    @SerializedName("include")
    public String include;
    @SerializedName("exclude")
    public String exclude;
    @SerializedName("search_order_by")
    public String searchOrderBy;
    @SerializedName("post_per_page")
    public int postPerPage;
    @SerializedName("related_per_page")
    public int relatedPerPage;
}
