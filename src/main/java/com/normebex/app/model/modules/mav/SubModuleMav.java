package com.normebex.app.model.modules.mav;

import com.google.gson.annotations.SerializedName;

/**
 * The source of the Mav module, from the remote value "module_mav_json": a Blogger blog when both
 * url and googleBlogId are set, else the WordPress site in the setting "wp_mav_api_base_url".
 */
public class SubModuleMav {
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
    @SerializedName("related_order_by")
    public String relatedOrderBy;
    @SerializedName("post_per_page")
    public int postPerPage;
    @SerializedName("related_per_page")
    public int relatedPerPage;
}
