/*
 * Hosts the native player screen for a mub post by showing a MicPostFragment in the content frame,
 * queuing a LoadPlayerTask on the background executor, and wiring the retry button. When the
 * fragment calls openPlayer through its listener, the activity takes the new extras as
 * intentBundle, runs its setup steps, tracks the screen again, rebuilds the fragment and queues
 * another LoadPlayerTask. Results for request codes 1000 and 1500, and retries, also rebuild the
 * fragment. All of these paths read intentBundle, so it is the state they share.
 */
package com.normebex.app.ui.activities.modules.mub;

import app.auth.ActivityHelper;
import app.auth.PrefsStore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.normebex.app.R;

import listeners.MubPlayerClickListener;

import fragments.MicPostFragment;

import tasks.LoadPlayerTask;

import base.AppContext;

public class MubPlayerExoActivity extends AppContext implements MicPostFragment.Listener {

    public static final int NONE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that any views the base class creates
        // there pick it up.
        ActivityHelper.applyTheme(this);

        super.onCreate(savedInstanceState);

        // On recreation the FragmentManager restores the fragment, so adding and tracking only on
        // a fresh start avoids duplicates.
        if (savedInstanceState == null) {
            showPostDetailFragment();
            trackMubScreen();
            logScreenStart("MubPlayerExoActivity");
        }

        // This runs on every onCreate, recreation included; if backgroundExecutor is null the task
        // is skipped.
        LoadPlayerTask task = new LoadPlayerTask(this, 4, intentBundle);
        
        if (backgroundExecutor != null) {
            backgroundExecutor.executor.execute(task);
        }
        
        if (retryButton != null) {
            retryButton.setOnClickListener(new MubPlayerClickListener(this, 1));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 1500 and 1000 clear needsReload and rebuild the fragment; every other code does
        // nothing beyond super.
        switch (requestCode) {
            case 1500:
            case 1000:
                needsReload = false;
                showPostDetailFragment();
                break;
            default:
                break;
        }
    }

    /**
     * Removes any fragment tagged post_mub_detail_fragment, then replaces content_frame with a new
     * MicPostFragment. Both commits are asynchronous and run later in order, and allowing
     * reordering lets the manager optimise the pair.
     */
    public final void showPostDetailFragment() {

        final String TAG = "post_mub_detail_fragment";

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);

        if (fragment != null) {
            final FragmentTransaction removal = getSupportFragmentManager().beginTransaction();
            removal.remove(fragment);
            removal.commit();
        }

        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        Bundle extras = intentBundle;

        fragment = new MicPostFragment();
        // The fragment gets whatever intentBundle holds right now, so openPlayer updates it before
        // calling here.
        fragment.setArguments(extras);

        ft.setReorderingAllowed(true);
        ft.replace(R.id.content_frame, fragment, TAG);
        ft.commit();
    }

    @Override
    public final void onRetry() {

        setRefreshing(true);
        showPostDetailFragment();
        loadContent();
    }

    @Override
    public final Class<?> getActivityClass() {
        return MubPlayerExoActivity.class;
    }

    @Override
    public final void openPlayer(Bundle extras) {
        // initViews must come before loadingView is used, and intentBundle is replaced before
        // setupToolbar and the fragment rebuild read it.
        initViews();
        intentBundle = extras;
        loadingView.setVisibility(View.GONE);
        PrefsStore.setHasPremium(this, false);

        setupToolbar(intentBundle);
        setupAds();
        setupPlayer();
        setupControls();
        setupListeners();
        setupObservers();

        // Tracking, the fragment rebuild and the LoadPlayerTask repeat the onCreate steps, this
        // time for the extras passed in.
        trackMubScreen();
        logScreenStart("MubPlayerExoActivity");

        showPostDetailFragment();

        LoadPlayerTask task = new LoadPlayerTask(this, 4, intentBundle);

        if (backgroundExecutor != null) {
            backgroundExecutor.executor.execute(task);
        }
    }
}
