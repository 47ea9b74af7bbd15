/*
 * Builds a list screen around an action bar and a bottom ad container, and listens to the app's
 * preferences only while the screen is in the foreground. onCreate sets the layout, picks the
 * action bar and decides whether the container shows. The preference listener, held only between
 * onResume and onPause, reacts to ad-hiding and interstitial signals by calling into this screen.
 */
package base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.auth.PrefsStore;
import app.ui.dialog.BaseUpdateActivity;
import app.ui.dialog.PrefChangeListener;

import com.normebex.app.R;

/**
 * The base of the saved and search list screens of the modules: a toolbar as action bar with the
 * up button, the list fragment in {@code content_frame} and a bottom ad container. No remote value
 * names a banner network for these screens, so nothing is loaded into the container; it shows only
 * what was put in it, and never for subscribers or while ads are hidden. Subclasses add their
 * fragment and name themselves through getActivityClass (or getHomeActivityClass).
 */
public abstract class BaseListActivity extends BaseUpdateActivity {

    /** The toolbar's action bar; null when the theme gives none. */
    public ActionBar actionBar;
    /** The same action bar, under the name the Mic and Mub screens use. */
    public ActionBar supportActionBar;
    /** Set while an interstitial shown by this screen is open; cleared when it closes. */
    public boolean waitingForInterstitial;
    /** Hides or brings back the ads on is_temporary_hide_ad, and ends the wait for an interstitial. */
    public final PrefChangeListener prefListener = new PrefChangeListener(this, 1);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar and the banner container are looked up below.
        setContentView(getContentLayoutId());
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // A theme with its own action bar keeps it; the toolbar then stays hidden.
            if (getSupportActionBar() == null) {
                setSupportActionBar(toolbar);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
        // Read again after the toolbar may have been installed, so this is the toolbar's bar, the
        // theme's own, or null.
        actionBar = getSupportActionBar();
        supportActionBar = actionBar;
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Runs last, once the content view exists, because it looks up the banner container.
        loadBanner();
    }

    /** The layout: it holds {@code toolbar}, {@code content_frame} and {@code bannerLayoutBottom}. */
    public int getContentLayoutId() {
        return R.layout.activity_post_list;
    }

    /** The concrete screen (the Mic, Mub and Muv screens override it). */
    public Class<?> getActivityClass() {
        return getClass();
    }

    @Override
    public Class<?> getHomeActivityClass() {
        return getActivityClass();
    }

    /** Shows the bottom ad container, when it holds a banner, for non-subscribers while ads are not hidden. */
    public void loadBanner() {
        RelativeLayout container = findViewById(R.id.bannerLayoutBottom);
        if (container == null) {
            return;
        }
        boolean show = !PrefsStore.hasSubscription(this) && !PrefsStore.isTemporaryHideAd(this);
        // An empty container stays hidden even for non-subscribers, since nothing is loaded into
        // it here: with no child views the result is GONE, whatever the preferences say.
        container.setVisibility(show && container.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /** Removes the bottom ads (the user is a subscriber or ads are hidden for a while). */
    public void hideAds() {
        RelativeLayout container = findViewById(R.id.bannerLayoutBottom);
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    /** The interstitial this screen waited for has closed: back to where the user was going. */
    public void onInterstitialClosed() {
        waitingForInterstitial = false;
        // The screen ends here, which returns the user to the screen below it.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so a paused screen gets no ad signals and
        // the listener is not left registered once the screen goes.
        PrefsStore.registerPrefsListener(this, prefListener);
    }

    @Override
    public void onPause() {
        PrefsStore.unregisterPrefsListener(this, prefListener);
        super.onPause();
    }

    /** A search was started by the fragment: the keyboard is put away so the results show. */
    public void notifySearchStarted() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both the focused view and the input service are needed; with no focused view there is no
        // window token to hide the keyboard from, so nothing happens.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            focus.clearFocus();
        }
    }
}
