package com.normebex.app.ui.activities.modules;

import app.auth.ActivityHelper;
import app.base.BaseWebActivity;
import app.premium.dialog.WpPostDetailFragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.t1_2;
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
        // Runs only on a fresh start; on recreation no new detail fragment is built here.
        if (savedInstanceState == null) {
            showPostDetail();
            trackScreen("PostPlayerWebActivity");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1500 || requestCode == 1000) {
            // Web state is cleared before the detail fragment is rebuilt.
            clearWebState();
            showPostDetail();
        }
    }

    @Override
    public final void reloadPlayer() {
        // Web state is cleared first, the detail is rebuilt, and the page reload comes last.
        clearWebState();
        showPostDetail();
        reloadWeb();
    }

    @Override
    public final void openContent(Bundle bundle) {
        // The item is not loaded in place. It opens in PostPlayerExoActivity with the extra keys
        // PostDetailActivity reads, and goHome is carried over.
        Intent intent = new Intent(PostPlayerWebActivity.this, PostPlayerExoActivity.class);
        intent.putExtra("i_bundle", bundle);
        intent.putExtra("is_go_home", goHome);
        startActivity(intent);
        overridePendingTransition(R.anim.stay, R.anim.stay);
        // Finishing after startActivity keeps back from returning to this screen.
        finish();
    }

    @Override
    public final Class<?> getHomeActivityClass() {
        return PostPlayerWebActivity.class;
    }

    public final void showPostDetail() {
        Fragment fragment;
        // The tag checked here and the tag given to d below must stay identical.
        fragment = H().C("wp_post_detail_fragment");
        if (fragment != null) {
            FragmentManager fragmentManager = H();
            androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fragmentManager);
            ft.k(fragment);
            ft.g();
        }
        FragmentManager fragmentManager = H();
        androidx.fragment.app.a_2 ft = t1_2.h(fragmentManager, fragmentManager);
        fragment = new WpPostDetailFragment();
        fragment.i0(contentBundle);
        ft.e();
        ft.d(R.id.content_frame, fragment, "wp_post_detail_fragment");
        ft.g();
    }

}
