/*
 * Gson-mapped, so whichever of value or values the JSON leaves out stays null.
 */
package com.normebex.app.model.auth;

import com.google.gson.annotations.SerializedName;

/**
 * One form field: a name and a value, or alternatives of which one is picked at random.
 */
public class FormBodyParam {

    @SerializedName("name")
    public String name;

    @SerializedName("value")
    public String value;

    @SerializedName("values")
    public String[] values;

}
