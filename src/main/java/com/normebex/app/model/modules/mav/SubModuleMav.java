/*
 * Adds one key to ModuleConfig; Gson also fills the inherited fields from the same JSON object.
 */
package com.normebex.app.model.modules.mav;

import com.google.gson.annotations.SerializedName;
import com.normebex.app.model.modules.ModuleConfig;

/** The Mav module's source ("module_mav_json"), with the order of its related posts. */
public class SubModuleMav extends ModuleConfig {
    @SerializedName("related_order_by")
    public String relatedOrderBy;
}
