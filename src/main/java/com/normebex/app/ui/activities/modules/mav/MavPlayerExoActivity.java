/*
 * Exo player screen over AppContext that shows a RelatedPostsFragment in R.id.content_frame under
 * the tag "mav_post_detail_fragment". Each onCreate and each openContent also hands the current
 * contentBundle to a DispatchRunnable with code 5 on the background executor. openContent swaps
 * content in place: it reruns the init steps, the ad banner and screen tracking, then rebuilds the
 * fragment. The play button gets an ActionClickListener with code 1.
 */
package com.normebex.app.ui.activities.modules.mav;

import app.auth.ActivityHelper;
import app.auth.PrefsStore;
import app.base.AppContext;
import app.fragment.DispatchRunnable;
import app.home.RelatedPostsFragment;
import app.listener.ActionClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.normebex.app.R;

public class MavPlayerExoActivity
        extends AppContext
        implements RelatedPostsFragment.ContentOpener {

    public static final int NO_FLAGS = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showPostDetail();
            // The banner and screen tracking run only on a fresh start, not after recreation.
            initAdBanner();
            trackScreen("MavPlayerExoActivity");
        }
        // This is outside the fresh-start check, so the background task is queued again after
        // every recreation as well.
        final Bundle b = contentBundle;
        {
            // When the executor is null, no task is queued and creation goes on.
            if (backgroundExecutor != null) {
                backgroundExecutor.executor.execute(new DispatchRunnable(this, 5, b));
            }
        }
        if (playButton != null) {
            // The click listener is set again on every create, since views are rebuilt after
            // recreation.
            playButton.setOnClickListener(new ActionClickListener(this, 1));
        }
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
    public final void openContent(Bundle bundle) {
        clearPlayerState();
        contentBundle = bundle;
        loadingView.setVisibility(View.GONE);
        PrefsStore.setHasPremium(this, false);
        applyArguments(contentBundle);
        initToolbar();
        initViews();
        showYoutubeFragment();
        initAds();
        initAnalytics();
        // The banner is set up again for the new content, unlike the PostPlayer exo screen.
        initAdBanner();
        trackScreen("MavPlayerExoActivity");
        showPostDetail();

        // Queued after showPostDetail, once contentBundle already holds the new post.
        final Bundle b = contentBundle;
        {
            if (backgroundExecutor != null) {
                backgroundExecutor.executor.execute(new DispatchRunnable(this, 5, b));
            }
        }
    }

    @Override
    public final Class<?> getHomeActivityClass() {
        return MavPlayerExoActivity.class;
    }

    @Override
    public final void reloadPlayer() {
        setLoadingState(true);
        showPostDetail();
        finishLoading();
    }

    /**
     * Removes the tagged fragment in one commit, then adds a new RelatedPostsFragment built from
     * the current contentBundle in a second commit.
     */
    public final void showPostDetail() {
        Fragment fragment;
        fragment = getSupportFragmentManager().findFragmentByTag("mav_post_detail_fragment");
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragment);
            ft.commit();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragment = new RelatedPostsFragment();
        fragment.setArguments(contentBundle);
        ft.setReorderingAllowed(true);
        ft.replace(R.id.content_frame, fragment, "mav_post_detail_fragment");
        ft.commit();
    }

}
