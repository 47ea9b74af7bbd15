/*
 * Shows one post's detail screen. On a fresh start it reads the post bundle and a go-home flag
 * from the launching intent, puts a PostDetailFragment tagged "frag_post_detail" into
 * R.id.detail_fragment, and logs the screen; after recreation it takes both values from the saved
 * state instead. The same bundle feeds the backdrop image, the share buttons and, through
 * onSaveInstanceState, the next recreation. A back press goes first to the fragment's handler,
 * then either to the start activity or to normal back navigation, depending on the flag.
 */
package com.normebex.app.ui.activities.modules;

import app.analytics.AnalyticsHelper;
import app.auth.ActivityHelper;
import app.dialog.InfoDialog;
import webchrome.BackPressHandler;
import app.premium.dialog.PostDetailFragment;
import share.ShareTarget;
import app.ui.dialog.AdBannerActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.normebex.app.R;

public class PostDetailActivity extends AdBannerActivity {

    /**
     * When true, a back press the fragment does not consume opens the start activity instead of
     * leaving this one; it is read from "is_go_home" in the intent or the saved state and defaults
     * to false.
     */
    public boolean goHome;
    /**
     * Post data, which stays null if the intent has no extras; then the fragment gets null
     * arguments, no screen is logged and share clicks return at once.
     */
    public Bundle detailBundle;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.applyWindowFlags(this, true);
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one under its tag.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                detailBundle = intent.getBundleExtra("i_bundle");
                goHome = intent.getBooleanExtra("is_go_home", false);
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            PostDetailFragment detailFragment = new PostDetailFragment();
            detailFragment.setArguments(detailBundle);
            ft.setReorderingAllowed(true);
            ft.replace(R.id.detail_fragment, detailFragment, "frag_post_detail");
            ft.commit();
            if (detailBundle != null) {
                AnalyticsHelper.logScreen(this,
                        detailBundle.getString("title"),
                        detailBundle.getString("b_url"),
                        "PostDetailActivity");
            }
        } else {
            // After recreation the intent is not read again; both values come from what
            // onSaveInstanceState stored.
            detailBundle = savedInstanceState.getBundle("key_bundle");
            goHome = savedInstanceState.getBoolean("is_go_home", false);
        }
        // A null bundle gives an empty string, which the isEmpty check below treats the same as a
        // post with no thumbnail.
        String thumbUrl = detailBundle != null ? detailBundle.getString("thumb") : "";
        ImageView backdrop = findViewById(R.id.backdrop);
        if (backdrop != null) {
            try {
                // A placeholder address is loaded when the post has no thumbnail
                Glide.with(this)
                        .load(TextUtils.isEmpty(thumbUrl) ? "https://dummy.lM9OSQ9ttBQ.w3bs1t3/file-f4k3.jpg" : thumbUrl)
                        .into(backdrop);
            } catch (Exception e) {
                // If Glide throws while the load is being set up, the backdrop is hidden rather
                // than left blank.
                backdrop.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the bundle under "key_bundle" and the flag under "is_go_home", the keys the else
        // branch of onCreate reads back.
        outState.putBundle("key_bundle", detailBundle);
        outState.putBoolean("is_go_home", goHome);
    }

    @Override
    public final void onBackPressed() {
        // Looks the fragment up by the tag used in onCreate; it can be null, for example before
        // the commit has run.
        PostDetailFragment f = (PostDetailFragment) getSupportFragmentManager().findFragmentByTag("frag_post_detail");
        if (f != null) {
            BackPressHandler backPressHandler = f.backPressHandler;
            // The fragment's handler is asked first, and if it reports the press as handled,
            // nothing else happens.
            if (backPressHandler != null && backPressHandler.handleBackPress()) {
                return;
            }
        }
        if (goHome) {
            openStartActivity(this);
        } else {
            super.onBackPressed();
            // The exit transition is applied after the default back behaviour has run.
            ActivityHelper.applyExitTransition(this);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_entry_detail;
    }

    @Override
    public final Class<?> getHomeActivityClass() {
        return PostDetailActivity.class;
    }

    /**
     * Builds one share bundle from the post's fields, then picks the share target by the clicked
     * view's id; a view id not listed here does nothing.
     */
    public void onClickButton(View v) {
        // Without a post there is nothing to share.
        if (detailBundle == null) {
            return;
        }
        Bundle shareBundle = ActivityHelper.buildShareBundle(detailBundle.getString("post_id", null),
                detailBundle.getString("title"),
                detailBundle.getString("b_url"),
                detailBundle.getString("thumbFull"),
                detailBundle.getString("b_url"),
                getString(R.string.scheme_my_app));

        if (v.getId() == R.id.share_whatsapp) {
            // valueOf of a constant's own name returns that same constant, so this is WHATSAPP.
            ShareTarget shareTarget = ShareTarget.valueOf(ShareTarget.WHATSAPP.name());
            new InfoDialog().share(this, shareBundle, shareTarget);
        } else if (v.getId() == R.id.share_facebook) {
            ShareTarget shareTarget = ShareTarget.valueOf(ShareTarget.FACEBOOK.name());
            new InfoDialog().share(this, shareBundle, shareTarget);
        } else if (v.getId() == R.id.share_telegram) {
            ShareTarget shareTarget = ShareTarget.valueOf(ShareTarget.TELEGRAM.name());
            new InfoDialog().share(this, shareBundle, shareTarget);
        } else if (v.getId() == R.id.share_twitter) {
            ShareTarget shareTarget = ShareTarget.valueOf(ShareTarget.TWITTER.name());
            new InfoDialog().share(this, shareBundle, shareTarget);
        } else if (v.getId() == R.id.social_more) {
            // The "more" button opens the dialog with the share bundle instead of sharing straight
            // to one app.
            InfoDialog dialog = InfoDialog.newInstance(shareBundle);
            dialog.show(getSupportFragmentManager(), dialog.getTag());
        }
    }
}
