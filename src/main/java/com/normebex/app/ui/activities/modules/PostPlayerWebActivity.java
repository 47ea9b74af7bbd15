/*
 * Web player screen over BaseWebActivity that shows a WpPostDetailFragment in R.id.content_frame
 * under the tag "wp_post_detail_fragment". It does not swap content in place: openContent starts
 * PostPlayerExoActivity with the new bundle and the go-home flag, then finishes itself. A result
 * for request code 1500 or 1000, and reloadPlayer, clear the web state and rebuild the detail
 * fragment.
 */
package com.normebex.app.ui.activities.modules;

import app.auth.ActivityHelper;
import app.base.BaseWebActivity;
import app.premium.dialog.WpPostDetailFragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.normebex.app.R;

public class PostPlayerWebActivity
        extends BaseWebActivity
        implements WpPostDetailFragment.ContentOpener
   {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // tagged fragment.
        if (savedInstanceState == null) {
            showPostDetail();
            trackScreen("PostPlayerWebActivity");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1500 || requestCode == 1000) {
            clearWebState();
            showPostDetail();
        }
    }

    @Override
    public final void reloadPlayer() {
        clearWebState();
        showPostDetail();
        // The web reload is called after the fragment swap has only been queued, since commit does
        // not run at once.
        reloadWeb();
    }

    @Override
    public final void openContent(Bundle bundle) {
        Intent intent = new Intent(PostPlayerWebActivity.this, PostPlayerExoActivity.class);
        // The extras use the keys "i_bundle" and "is_go_home", the same keys PostDetailActivity
        // reads at start.
        intent.putExtra("i_bundle", bundle);
        intent.putExtra("is_go_home", goHome);
        startActivity(intent);
        // Using the stay animation for both the enter and exit sides hides the switch between the
        // two screens.
        overridePendingTransition(R.anim.stay, R.anim.stay);
        // Finishing takes this screen off the task, so back from the new player does not come back
        // here.
        finish();
    }

    @Override
    public final Class<?> getHomeActivityClass() {
        return PostPlayerWebActivity.class;
    }

    /**
     * Uses the same remove-then-replace sequence as the exo player, with a new fragment built from
     * the current contentBundle.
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
