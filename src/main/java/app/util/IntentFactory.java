/*
 * Maps a post bundle to the activity class that shows it. screenFor reads "format", "m_module" and
 * "m_module_player" to choose between the post detail, the module web view and one of four
 * modules' three players. postScreenFor reuses that choice and swaps any module player for the
 * matching generic Post player. create and its aliases only wrap a bundle as an intent extra,
 * while uniqueWorkName and joinWithId join a name and an id.
 */
package app.util;

import android.content.Intent;
import android.os.Bundle;

import com.normebex.app.ui.activities.modules.ModuleWebViewActivity;
import com.normebex.app.ui.activities.modules.PostDetailActivity;
import com.normebex.app.ui.activities.modules.PostPlayerExoActivity;
import com.normebex.app.ui.activities.modules.PostPlayerWebActivity;
import com.normebex.app.ui.activities.modules.PostPlayerYoutubeWebActivity;
import com.normebex.app.ui.activities.modules.mav.MavPlayerExoActivity;
import com.normebex.app.ui.activities.modules.mav.MavPlayerWebActivity;
import com.normebex.app.ui.activities.modules.mav.MavPlayerYoutubeWebActivity;
import com.normebex.app.ui.activities.modules.mic.MicPlayerExoActivity;
import com.normebex.app.ui.activities.modules.mic.MicPlayerWebActivity;
import com.normebex.app.ui.activities.modules.mic.MicPlayerYoutubeWebActivity;
import com.normebex.app.ui.activities.modules.mub.MubPlayerExoActivity;
import com.normebex.app.ui.activities.modules.mub.MubPlayerWebActivity;
import com.normebex.app.ui.activities.modules.mub.MubPlayerYoutubeWebActivity;
import com.normebex.app.ui.activities.modules.muv.MuvPlayerExoActivity;
import com.normebex.app.ui.activities.modules.muv.MuvPlayerWebActivity;
import com.normebex.app.ui.activities.modules.muv.MuvPlayerYoutubeWebActivity;

/**
 * Builds the intents that open a post, names per-module work, and routes a post bundle to the
 * screen it opens in.
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    /** An intent carrying {@code bundle} under {@code key} (the post screens read "i_bundle"). */
    public static Intent create(String key, Bundle bundle) {
        // No component is set here, so the caller must set the target class before starting the
        // intent.
        Intent intent = new Intent();
        intent.putExtra(key, bundle);
        return intent;
    }

    /**
     * This and the three methods below only delegate to create, so they all behave the same.
     */
    public static Intent createIntent(String key, Bundle bundle) {
        return create(key, bundle);
    }

    public static Intent createWithBundle(String key, Bundle bundle) {
        return create(key, bundle);
    }

    public static Intent createBundleIntent(String key, Bundle bundle) {
        return create(key, bundle);
    }

    public static Intent bundleIntent(String key, Bundle bundle) {
        return create(key, bundle);
    }

    /** A per-module work name or tag: "mav_post_refresh_work" and 7 give "mav_post_refresh_work7". */
    public static String uniqueWorkName(String name, int id) {
        // The id is appended with no separator.
        return name + id;
    }

    /**
     * Delegates to uniqueWorkName, so it gives the same string.
     */
    public static String joinWithId(String name, int id) {
        return uniqueWorkName(name, id);
    }

    /**
     * The screen a post opens in. Audio and video ("video" only outside Mav) go to the module's
     * player chosen by "m_module_player" (case-insensitive): WEB the web player, WEB_FS the module
     * web view, YT the YouTube web player, anything else the Exo player. Every other format opens
     * the post detail.
     */
    public static Class<?> screenFor(Bundle post) {
        // A null post or a null "m_module" becomes an empty module. That module is not Mav for the
        // audio rule, but a video still falls through to the Mav players.
        String module = post == null ? "" : post.getString("m_module", "");
        return screenFor(post, module == null ? "" : module);
    }

    /** As {@link #screenFor(Bundle)}, with the module ("MAV", "MIC", "MUB", "MUV") given. */
    public static Class<?> screenFor(Bundle post, String module) {
        // A null post opens the detail screen instead of failing.
        if (post == null) {
            return PostDetailActivity.class;
        }
        String format = post.getString("format", "");
        boolean isMav = "MAV".equalsIgnoreCase(module);
        // For example, format "audio" in module "MIC" is not playable and opens the detail, while
        // the same in "MAV" goes on to the player choice. A missing format reads as "" and also
        // opens the detail.
        boolean playable = "video".equalsIgnoreCase(format) || (isMav && "audio".equalsIgnoreCase(format));
        if (!playable) {
            return PostDetailActivity.class;
        }
        String player = post.getString("m_module_player", "");
        // WEB_FS is checked before the module, so it picks the module web view for every module.
        if ("WEB_FS".equalsIgnoreCase(player)) {
            return ModuleWebViewActivity.class;
        }
        boolean web = "WEB".equalsIgnoreCase(player);
        boolean yt = "YT".equalsIgnoreCase(player);
        // Each module has its own three players. WEB and YT choose the web and YouTube players,
        // and any other value, including an empty or unknown one, chooses Exo.
        if ("MIC".equalsIgnoreCase(module)) {
            return web ? MicPlayerWebActivity.class : yt ? MicPlayerYoutubeWebActivity.class : MicPlayerExoActivity.class;
        } else if ("MUB".equalsIgnoreCase(module)) {
            return web ? MubPlayerWebActivity.class : yt ? MubPlayerYoutubeWebActivity.class : MubPlayerExoActivity.class;
        } else if ("MUV".equalsIgnoreCase(module)) {
            return web ? MuvPlayerWebActivity.class : yt ? MuvPlayerYoutubeWebActivity.class : MuvPlayerExoActivity.class;
        }
        // Mav, and any module string not matched above, ends up here.
        return web ? MavPlayerWebActivity.class : yt ? MavPlayerYoutubeWebActivity.class : MavPlayerExoActivity.class;
    }

    /**
     * The screen a post opened from outside the module lists (a link, a push) opens in: as
     * {@link #screenFor(Bundle)}, with the Post players in place of the module's players.
     */
    public static Class<?> postScreenFor(Bundle post) {
        // The module comes from the bundle's own "m_module", so a module that a list screen would
        // pass plays no part here.
        Class<?> screen = screenFor(post);
        // The detail and module web view screens are kept as they are; only player screens are
        // swapped.
        if (screen == PostDetailActivity.class || screen == ModuleWebViewActivity.class) {
            return screen;
        }
        // post cannot be null here, because a null post yields PostDetailActivity above. For
        // example, player "yt" gives PostPlayerYoutubeWebActivity whatever the module.
        String player = post.getString("m_module_player", "");
        return "WEB".equalsIgnoreCase(player) ? PostPlayerWebActivity.class
                : "YT".equalsIgnoreCase(player) ? PostPlayerYoutubeWebActivity.class : PostPlayerExoActivity.class;
    }
}
