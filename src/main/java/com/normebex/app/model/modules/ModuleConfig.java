/*
 * Gson-mapped base class extended by the Mic, Mub, Muv and Mav source configs, which inherit these
 * keys and may add their own.
 */
package com.normebex.app.model.modules;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The source of a content module, from its remote value "module_<module>_json": a Blogger blog
 * when both url and googleBlogId are set, else the WordPress site at url. An absent url or
 * google_blog_id reads as "".
 */
public class ModuleConfig {
    @SerializedName("url")
    public String url = "";
    @SerializedName("google_blog_id")
    public String googleBlogId = "";
    @SerializedName("include")
    public String include;
    @SerializedName("exclude")
    public String exclude;
    @SerializedName("search_order_by")
    public String searchOrderBy;
    /**
     * Primitive ints, so missing keys read as 0, which the workers raise with Math.max: at least
     * 10 related posts per page for Mic and at least 15 for Mub.
     */
    @SerializedName("post_per_page")
    public int postPerPage;
    @SerializedName("related_per_page")
    public int relatedPerPage;
    /** The module's tabs, in order; null when the module lists none. */
    @SerializedName("categories")
    public List<ModuleCategory> categories;
}
