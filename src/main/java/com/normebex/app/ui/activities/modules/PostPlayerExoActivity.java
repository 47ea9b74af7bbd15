/*
 * Player screen built on AppContext that shows a WpPostDetailFragment in R.id.content_frame,
 * tagged "wp_post_detail_fragment" and given the inherited contentBundle. When the fragment asks
 * for another post through ContentOpener, openContent reruns the setup steps in place with the new
 * bundle and then rebuilds the detail fragment. A result for request code 1500 or 1000, and
 * reloadPlayer, also rebuild it.
 */
package com.normebex.app.ui.activities.modules;

import app.auth.ActivityHelper;
import app.auth.PrefsStore;
import app.base.AppContext;
import app.premium.dialog.WpPostDetailFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.normebex.app.R;

public class PostPlayerExoActivity
        extends AppContext
        implements WpPostDetailFragment.ContentOpener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showPostDetail();
            trackScreen("PostPlayerExoActivity");
        }
        // Runs on every create, including after recreation, so the play button stays hidden on
        // this screen.
        if (playButton != null) playButton.setVisibility(View.GONE);
    }

    @Override
    public final void openContent(Bundle bundle) {
        clearPlayerState();
        contentBundle = bundle;
        loadingView.setVisibility(View.GONE);
        // The stored premium flag is set to false before the new content is applied.
        PrefsStore.setHasPremium(this, false);
        // Arguments are applied first, so the init steps after it run against the new bundle.
        applyArguments(contentBundle);
        initToolbar();
        initViews();
        showYoutubeFragment();
        initAds();
        initAnalytics();
        trackScreen("PostPlayerExoActivity");
        // The detail fragment is rebuilt last, so it gets the bundle that was just set.
        showPostDetail();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1500 || requestCode == 1000) {
            needsReload = false;
            showPostDetail();
        }
    }

    @Override
    public final Class<?> getHomeActivityClass() {
        return PostPlayerExoActivity.class;
    }

    @Override
    public final void reloadPlayer() {
        setLoadingState(true);
        showPostDetail();
        finishLoading();
    }

    /**
     * Removes any fragment under the tag in one commit, then adds a new one built from the current
     * contentBundle in a second commit. Both commits are queued and run in that order, so the
     * screen ends with exactly one fragment under the tag.
     */
    public final void showPostDetail() {
        Fragment fragment;
        fragment = getSupportFragmentManager().findFragmentByTag("wp_post_detail_fragment");
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragment);
            ft.commit();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragment = new WpPostDetailFragment();
        fragment.setArguments(contentBundle);
        ft.setReorderingAllowed(true);
        ft.replace(R.id.content_frame, fragment, "wp_post_detail_fragment");
        ft.commit();
    }
}
