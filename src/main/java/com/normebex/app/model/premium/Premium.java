/*
 * Plain fields filled by JSON name matching; the static nested classes mirror the nested JSON
 * objects, and any object left out of the JSON stays null.
 */
package com.normebex.app.model.premium;

import java.util.List;

/**
 * The premium sheet's settings from the remote value "app_premium_dialog_json":
 * {title, description, isEnableForcePremium, locales:[Locale],
 *  listItems:{download|play|subscribe:{isShow, title}},
 *  buttons:{reward|subscribe:{isShow, bgColor:"#RRGGBB", textColor:"#RRGGBB", title}},
 *  forbiddenErrorCodesFacebook|IronSource|AdMob:["code", ...]}.
 * A missing part keeps the sheet's defaults; a row or button shows unless isShow is false.
 */
public class Premium {
    public String title;
    public String description;
    /** Makes the sheet's title and description react to taps (see ForcePremiumClickListener). */
    public boolean isEnableForcePremium;
    /**
     * Optional per-language overrides; left null, like any missing part, the sheet keeps its
     * defaults.
     */
    public List<Locale> locales;
    public ListItems listItems;
    public Buttons buttons;
    /** Ad error codes that do not count as "no ad could be served" (see PremiumBottomSheet). */
    public List<String> forbiddenErrorCodesFacebook;
    public List<String> forbiddenErrorCodesIronSource;
    public List<String> forbiddenErrorCodesAdMob;

    /** The sheet's three list rows. */
    public static class ListItems {
        public ListItem download;
        public ListItem play;
        public ListItem subscribe;
    }

    /** One list row. */
    public static class ListItem {
        /**
         * Initialised to true, so a row whose JSON omits isShow still shows; only an explicit
         * false hides it.
         */
        public boolean isShow = true;
        public String title;
    }

    /** The sheet's two buttons. */
    public static class Buttons {
        public Button reward;
        public Button subscribe;
    }

    /** One button: visibility, colours (#RRGGBB) and label. */
    public static class Button {
        /**
         * Same default as ListItem.isShow, so a button shows unless its JSON says false.
         */
        public boolean isShow = true;
        public String bgColor;
        public String textColor;
        public String title;
    }
}
