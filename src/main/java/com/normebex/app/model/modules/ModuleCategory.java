/*
 * Gson-mapped row of a module's tab list; id stays a string so one field holds both numeric
 * WordPress ids and text Blogger labels.
 */
package com.normebex.app.model.modules;

import com.google.gson.annotations.SerializedName;

/**
 * One category (tab) of a content module, from the "categories" array of "module_<module>_json":
 * id is the WordPress category id or the Blogger label, title the tab's name, orderBy the order
 * its posts are asked for in.
 */
public class ModuleCategory {
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("order_by")
    public String orderBy;
    /** Mav only: "youtube" for a YouTube list tab (id = channel or playlist id), else a post category. */
    @SerializedName("type")
    public String type;
    /** Mav only: how a post category is laid out, "LINEAR", "GRID" or "STAGGERED_GRID" (the default). */
    @SerializedName("layout_type")
    public String layoutType;
    /** Mav only: 1 when a YouTube tab's id is a channel. */
    @SerializedName("is_channel")
    public int isChannel;
}
