/*
 * Plain fields filled by JSON name matching from Premium.locales; shares its simple name with
 * java.util.Locale, so code using both must qualify one.
 */
package com.normebex.app.model.premium;

/**
 * The premium sheet's texts for one language; "id" is a language tag ("pt", "pt-br") matched by
 * prefix against the device language. Empty texts keep the sheet's default ones.
 */
public class Locale {
    public String id;
    public String title;
    public String description;
    public String listItemDownloadTitle;
    public String listItemPlayTitle;
    public String listItemSubscribeTitle;
    public String buttonSubscribeTitle;
    public String buttonRewardTitle;
}
