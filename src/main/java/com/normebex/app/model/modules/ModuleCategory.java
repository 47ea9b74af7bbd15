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
}
