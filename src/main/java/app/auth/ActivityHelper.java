/*
 * Stateless static helpers used across screens: country and language lookup, theme setup from the
 * stored theme name, menu and search view styling, intent launching that swallows a missing
 * handler, and Remote Config lookups. Several methods are thin aliases that forward to one
 * implementation, so changing applyTheme, styleMenuItem, getSwipeColor, matchesAny, isTablet,
 * openUrl or applyExitAnimation changes every alias with it. The private constructor means no
 * instance is ever made.
 */
package app.auth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.SearchView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.normebex.app.ui.activities.MyWebViewActivity;

import com.normebex.app.R;

import java.text.DecimalFormat;
import java.util.Locale;

import app.base.BaseYoutubeActivity;

/** Small helpers about the device, the screens' theme and look, sharing and showing numbers. */
public final class ActivityHelper {

    private ActivityHelper() {}

    /**
     * The user's country as an upper-case ISO code: the mobile network's, else the SIM's, else the
     * locale's; "" when none is known.
     */
    public static String getCountryCode(Context context) {
        // Starts empty so that a missing telephony service or empty ISO codes fall through to the
        // locale.
        String country = "";
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            // An empty network code falls back to the SIM's.
            country = telephony.getNetworkCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = telephony.getSimCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            // Takes the configuration's first locale, whose country can itself be empty, which
            // gives "".
            country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        }
        // For example, "de" becomes "DE"; Locale.ROOT keeps the upper-casing independent of the
        // device language.
        return country == null ? "" : country.toUpperCase(Locale.ROOT);
    }

    /** A whole number written as digits, in the given format (e.g. "1234567" as "1,234,567"). */
    public static String formatNumber(DecimalFormat format, String number) {
        // The text is trimmed and parsed as a long, so " 42 " works, while "4.2", an empty or an
        // out-of-range value throws NumberFormatException and null throws NullPointerException.
        return format.format(Long.parseLong(number.trim()));
    }

    /**
     * Sets the screen's theme from the "theme_app" preference ("LIGHT" or "DARK"); call it before
     * super.onCreate. The screens bring their own toolbar as the action bar, so the theme has no
     * window action bar. With translucentStatusBar the status bar is left transparent, for screens
     * whose layout draws behind it (the drawer of the main screen draws its own scrim there).
     */
    public static void applyTheme(Activity activity, boolean translucentStatusBar) {
        // A theme set after views are inflated does not restyle them, which is why this has to run
        // before super.onCreate.
        activity.setTheme(isDarkTheme(activity) ? R.style.AppTheme_Dark_NoActionBar : R.style.AppTheme_NoActionBar);
        if (translucentStatusBar) {
            Window window = activity.getWindow();
            // Without this flag the window does not draw the status bar background, so the
            // transparent colour set next would have no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /** The theme of a screen with its own toolbar (see applyTheme(Activity, boolean)). */
    public static void applyTheme(Activity activity) {
        // Always asks for the transparent status bar.
        applyTheme(activity, true);
    }

    /** Prepares a player screen before super.onCreate: its theme, with its own toolbar. */
    public static void prepareActivity(Activity activity) {
        // Identical to applyTheme(activity): the transparent status bar is always requested.
        applyTheme(activity, true);
    }

    /** Whether the user chose the dark theme ("theme_app" = "DARK"). */
    public static boolean isDarkTheme(Context context) {
        // The comparison ignores case, and a null preference gives false, so any other or missing
        // value means the light theme.
        return AppTheme.DARK.equalsIgnoreCase(PrefsStore.getThemeName(context));
    }

    /** Whether the screen is at least "large" (about 7 inches and up), where bigger banners fit. */
    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout; small, normal and undefined sizes fall below
        // LARGE, while large and xlarge pass.
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Tints a toolbar menu icon with the theme's control colour, so it reads on light and dark bars. */
    public static void styleMenuItem(Context context, MenuItem item) {
        Drawable icon = item.getIcon();
        if (icon == null) {
            return;
        }
        TypedValue value = new TypedValue();
        // When the theme lacks colorControlNormal, the icon is left untouched.
        if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorControlNormal, value, true)) {
            // A resource reference is resolved against the theme; otherwise data holds the colour
            // value itself.
            int color = value.resourceId != 0
                    ? context.getResources().getColor(value.resourceId, context.getTheme())
                    : value.data;
            // mutate gives this item its own drawable state, so the tint does not spread to other
            // users of the same icon resource.
            icon = icon.mutate();
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            item.setIcon(icon);
        }
    }

    /** True for null or "". */
    public static boolean isNullOrEmpty(String value) {
        // A blank string such as " " does not count as empty here.
        return value == null || value.isEmpty();
    }

    /**
     * The bundle a share dialog takes: the post id (may be null), its title, its address, its
     * image, the address to link to and the app's own URL scheme (may be "").
     */
    public static Bundle buildShareBundle(String postId, String title, String url, String thumbUrl,
            String link, String scheme) {
        Bundle bundle = new Bundle();
        bundle.putString("post_id", postId);
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putString("thumb_url", thumbUrl);
        bundle.putString("link", link);
        bundle.putString("scheme", scheme);
        return bundle;
    }

    /** Opens an address in another app (a browser or the store); nothing happens when none can. */
    public static void openUrl(Activity activity, String url) {
        // Null or empty addresses are ignored before any intent is built.
        if (isNullOrEmpty(url)) {
            return;
        }
        try {
            // Only ActivityNotFoundException is swallowed; any other launch failure still
            // propagates.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /** Whether an app with that package id is installed. */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (isNullOrEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The device's language code, e.g. "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The fade used when a screen is left for good. */
    public static void applyExitAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Ends the app: every screen of the task is finished and the task leaves the recents list. */
    public static void exitApp(Activity activity) {
        // finishAffinity closes the task's activities, then finishAndRemoveTask drops the task
        // from the recents list.
        activity.finishAffinity();
        activity.finishAndRemoveTask();
    }

    /**
     * The colours of a list's pull-to-refresh spinner: with scheme the arrow's colour, else the
     * disc's background (dark with the dark theme).
     */
    public static int getSwipeColor(Context context, boolean scheme) {
        if (scheme) {
            // Returns a colour resource id, not a colour, so callers must resolve it, for example
            // with setColorSchemeResources.
            return R.color.swipe_refresh_scheme;
        }
        return isDarkTheme(context) ? R.color.swipe_refresh_background_dark : R.color.swipe_refresh_background;
    }

    /**
     * Whether the address contains any of the parts in the JSON array of strings (e.g. the remote
     * list of addresses a web view must not load); false for an empty or broken list.
     */
    public static boolean matchesAny(String url, String jsonArrayOfUrlParts) {
        // A missing address or list returns false before any parsing.
        if (isNullOrEmpty(url) || isNullOrEmpty(jsonArrayOfUrlParts)) {
            return false;
        }
        try {
            // Parse errors and other runtime failures are caught below and give false.
            JsonElement parsed = JsonParser.parseString(jsonArrayOfUrlParts);
            if (!parsed.isJsonArray()) {
                return false;
            }
            JsonArray parts = parsed.getAsJsonArray();
            for (JsonElement part : parts) {
                // Non-string entries such as objects, nested arrays or JSON null are skipped;
                // numbers and booleans are matched as their text.
                if (part.isJsonPrimitive()) {
                    String value = part.getAsString();
                    // Empty parts are skipped because every address contains "". For example,
                    // ["ads", ""] matches only addresses that contain ads.
                    if (!value.isEmpty() && url.contains(value)) {
                        return true;
                    }
                }
            }
        } catch (RuntimeException ignored) {
        }
        return false;
    }

    /** Whether web view clients get the request-based shouldOverrideUrlLoading (API 24 and up). */
    public static boolean supportsRequestOverride() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** Whether a 300 dp wide rectangle banner fits across the screen. */
    public static boolean canShowRectangle(Context context) {
        // screenWidthDp is the current width, so the answer can change when the device rotates.
        return context.getResources().getConfiguration().screenWidthDp >= 300;
    }

    /** Whether some activity can take the intent. */
    public static boolean canHandleIntent(Context context, Intent intent) {
        // Lets callers check before startActivity, which would otherwise throw
        // ActivityNotFoundException.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * The YouTube video id of the address (see app.base.BaseYoutubeActivity.videoIdOf); anything
     * else (e.g. an id already) comes back as it is.
     */
    public static String prepareVideoUrl(String url) {
        // When videoIdOf gives null, the input is returned unchanged, null included.
        String id = BaseYoutubeActivity.videoIdOf(url);
        return id != null ? id : url;
    }

    /** Tints the search action and lets its search field take the toolbar's whole width. */
    public static void setupSearchView(Activity activity, MenuItem item) {
        // Tinting comes first; only a SearchView action view gets the width change.
        styleMenuItem(activity, item);
        View actionView = item.getActionView();
        if (actionView instanceof SearchView) {
            ((SearchView) actionView).setMaxWidth(Integer.MAX_VALUE);
        }
    }

    /**
     * Opens a feed entry's page ("b_url" of the bundle, with "entry_id" and
     * "is_interstitial_loaded") in the app's own web view screen.
     */
    public static void openEntryWithInterstitial(Activity activity, Bundle bundle) {
        // The whole bundle travels unchanged as the single extra i_bundle.
        Intent intent = new Intent(activity, MyWebViewActivity.class);
        intent.putExtra("i_bundle", bundle);
        activity.startActivity(intent);
    }

    /** Whether an entry's page shows the name of its feed above the title (remote "is_show_feed_title"). */
    public static boolean isFeedTitleVisible() {
        // Reads the activated Remote Config values; the result is false unless the key is set
        // there.
        return FirebaseRemoteConfig.getInstance().getBoolean("is_show_feed_title");
    }

    /**
     * JSON {"items": [address parts]} of images that entry pages drop (remote
     * "blocked_images_json"); "" when none.
     */
    public static String getBlockedImagesJson() {
        // An unset key yields "", the library's default for strings.
        return FirebaseRemoteConfig.getInstance().getString("blocked_images_json");
    }

    /** What a feedback mail's subject is tagged with: the user's country (see getCountryCode). */
    public static String getSubjectTag(Context context) {
        return getCountryCode(context);
    }

    /** The tag as it goes into the subject: letters and digits only. */
    public static String formatSubjectTag(String tag) {
        // Only ASCII letters and digits survive, since \p{Alnum} is ASCII-only here; for example,
        // "US-1 x" becomes "US1x".
        return tag == null ? "" : tag.replaceAll("[^\\p{Alnum}]", "");
    }

    /** Opens a mail app with a new mail to the recipient; nothing happens when there is none. */
    public static void sendEmail(Activity activity, String subject, String message, String recipient) {
        // ACTION_SENDTO with a bare mailto: address limits the choice to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (!isNullOrEmpty(recipient)) {
            // Without a recipient, the mail opens with an empty To field.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A null message leaves the body empty, while the subject is set even when it is null.
        if (message != null) {
            intent.putExtra(Intent.EXTRA_TEXT, message);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    // --- module lists ---

    /** The same as getSwipeColor: the swipe spinner's colour (true) or its background (false). */
    public static int getSwipeColorScheme(Context context, boolean scheme) {
        return getSwipeColor(context, scheme);
    }

    // --- names the Mic/Mub lists, search and saved screens and the banner screen call ---

    /** The same as isTablet: whether the bigger banner formats fit. */
    public static boolean isLargeScreen(Context context) {
        return isTablet(context);
    }

    /** The same as styleMenuItem. */
    public static void tintMenuItem(Context context, MenuItem item) {
        styleMenuItem(context, item);
    }

    /** The same as applyTheme(Activity, boolean). */
    public static void applyThemeWithFlag(Activity activity, boolean translucentStatusBar) {
        applyTheme(activity, translucentStatusBar);
    }

    /** The same as matchesAny. */
    public static boolean matchesUrl(String url, String jsonArrayOfUrlParts) {
        return matchesAny(url, jsonArrayOfUrlParts);
    }

    /** The same as getSwipeColor. */
    public static int resolveRefreshColors(Context context, boolean scheme) {
        return getSwipeColor(context, scheme);
    }

    /** The same as applyTheme(Activity, boolean) (the name the post screens use). */
    public static void applyWindowFlags(Activity activity, boolean translucentStatusBar) {
        applyTheme(activity, translucentStatusBar);
    }

    /** The same as applyTheme(Activity, boolean) (the name the Muv list screens use). */
    public static void prepareListActivity(Activity activity, boolean translucentStatusBar) {
        applyTheme(activity, translucentStatusBar);
    }

    /** The same as applyExitAnimation (the name the post detail screen uses). */
    public static void applyExitTransition(Activity activity) {
        applyExitAnimation(activity);
    }

    /** The same as applyExitAnimation (the name the feed screens use). */
    public static void finishWithTransition(Activity activity) {
        applyExitAnimation(activity);
    }

    /** The same as applyTheme(Activity, boolean) (the name the feed screens use). */
    public static void setupWindow(Activity activity, boolean translucentStatusBar) {
        applyTheme(activity, translucentStatusBar);
    }

    /** The same as styleMenuItem (the name the feed tabs use). */
    public static void applyMenuIconTint(Context context, MenuItem item) {
        styleMenuItem(context, item);
    }

    /** The same as openUrl (the name the entry list uses). */
    public static void openUrlInBrowser(Activity activity, String url) {
        // As in openUrl, null or empty addresses are ignored and a missing browser is swallowed.
        openUrl(activity, url);
    }
}
