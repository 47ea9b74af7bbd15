/*
 * Holds the post bundle and the go-home flag that every player screen keeps across recreation.
 * launchBundle reads them at start, onSaveInstanceState writes them back under the same keys, and
 * setBundle publishes the bundle under all three field names. initToolbar then titles the bar from
 * that bundle, and onBackPressed acts on the flag.
 */
package app.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.ui.dialog.BaseUpdateActivity;

import com.normebex.app.R;
import com.normebex.app.model.streaming.Server;

import java.util.Locale;

/**
 * What the player screens of a module post share, the ExoPlayer one (AppContext) and the WebView
 * ones (WebPlayerBase): the post bundle from the saved state ("key_bundle") or the intent
 * ("i_bundle") under the three names the screens use; the toolbar with the post title (up goes
 * back, see BaseUpdateActivity); going to the start screen on back when opened from outside
 * ("is_go_home"); the screen name for analytics.
 */
public abstract class PlayerScreen extends BaseUpdateActivity {

    private static final String TAG = "PlayerScreen";

    // The post bundle under the names the screens use; setBundle keeps them equal.
    public Bundle contentBundle;
    public Bundle intentBundle;
    public Bundle itemBundle;
    public boolean goHome;
    public Toolbar toolbar;

    /** The post bundle of a new or restored screen (an empty one when there is none); sets goHome. */
    protected Bundle launchBundle(Bundle savedInstanceState) {
        // Saved state is tried first, so a recreated screen keeps the bundle it was showing even
        // when the intent carries another one.
        Bundle bundle = savedInstanceState != null ? savedInstanceState.getBundle("key_bundle") : null;
        Intent intent = getIntent();
        if (bundle == null && intent != null) bundle = intent.getBundleExtra("i_bundle");
        // goHome follows the same source, so after a restore the intent's extra is not read again.
        if (savedInstanceState != null) {
            goHome = savedInstanceState.getBoolean("is_go_home");
        } else if (intent != null) {
            goHome = intent.getBooleanExtra("is_go_home", false);
        }
        // Never null, so callers can read keys without a null check.
        return bundle != null ? bundle : new Bundle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the keys launchBundle reads, so a restore gets back the post and the
        // go-home flag.
        outState.putBundle("key_bundle", contentBundle);
        outState.putBoolean("is_go_home", goHome);
    }

    public void setBundle(Bundle bundle) {
        contentBundle = bundle;
        intentBundle = bundle;
        itemBundle = bundle;
    }

    /** A server's player kind in upper case ("" when it names none). */
    protected static String playerKind(Server server) {
        // Upper-casing lets callers compare kinds such as "web" and "WEB" alike.
        return server.player == null ? "" : server.player.toUpperCase(Locale.ROOT);
    }

    /** The concrete screen (Mic/Mub/Muv name); the Post and Mav screens answer getHomeActivityClass. */
    public Class<?> getActivityClass() {
        return getClass();
    }

    @Override
    public Class<?> getHomeActivityClass() {
        return getActivityClass();
    }

    public void initToolbar() {
        if (toolbar == null) toolbar = findViewById(R.id.toolbar);
        // An action bar that is already in place is kept, and the toolbar becomes the bar only
        // when none is set.
        if (toolbar != null && getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        String title = contentBundle == null ? "" : contentBundle.getString("title", "");
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        } else if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        if (goHome) {
            // finish runs after the start screen is started so that this player is not left on the
            // back stack beneath it.
            openStartActivity(this);
            finish();
            return;
        }
        super.onBackPressed();
    }

    public void trackScreen(String name) {
        // Writes only a debug log line with the name, and nothing else is recorded here.
        Log.d(TAG, "screen " + name);
    }

    public void trackScreen() {
        trackScreen(getActivityClass().getSimpleName());
    }

    public void trackMubScreen() {
        trackScreen();
    }
}
