/*
 * Shows a MicPostFragment inside a web-based activity for mub posts and hands off to
 * MubPlayerExoActivity when the fragment asks to open the player. The fragment is built from
 * intentBundle on a fresh start, after request codes 1000 and 1500, and on retry. The last two
 * paths call resetState first, and retry then hides the loading view. openPlayer forwards the
 * extras and the isGoHome flag, then finishes this activity.
 */
package com.normebex.app.ui.activities.modules.mub;

import app.auth.ActivityHelper;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.normebex.app.R;

import fragments.MicPostFragment;

import base.BaseWebActivity;

public class MubPlayerWebActivity extends BaseWebActivity implements MicPostFragment.Listener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        // Only a fresh start adds the fragment and logs the view, because after recreation the
        // FragmentManager restores the fragment.
        if (savedInstanceState == null) {
            showMubPostDetailFragment();
            trackMubScreen();
            logScreenView("MubPlayerWebActivity");
        }
    }

    /**
     * Uses the same remove-then-replace steps as the other players, under the tag
     * mub_post_detail_fragment, so only this activity's fragment is found.
     */
    public final void showMubPostDetailFragment() {

        final String TAG = "mub_post_detail_fragment";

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
        fragment.setArguments(extras);

        ft.setReorderingAllowed(true);
        ft.replace(R.id.content_frame, fragment, TAG);
        ft.commit();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code other than 1500 or 1000 falls through with only the super call.
        switch (requestCode) {
            case 1500:
            case 1000:
                resetState();
                showMubPostDetailFragment();
                break;
        }
    }

    @Override
    public final void onRetry() {

        resetState();
        showMubPostDetailFragment();
        hideLoading();
    }

    @Override
    public final Class<?> getActivityClass() {
        return MubPlayerWebActivity.class;
    }

    @Override
    public final void openPlayer(Bundle extras) {
        // The extras go under the i_bundle key and the flag under is_go_home, and the receiving
        // side looks them up by those exact names.
        Intent intent = new Intent(this, MubPlayerExoActivity.class);
        intent.putExtra("i_bundle", extras);
        intent.putExtra("is_go_home", isGoHome);
        startActivity(intent);
        // Both animations are R.anim.stay. Calling finish() after startActivity removes this
        // activity from the back stack, so Back from the player does not return here.
        overridePendingTransition(R.anim.stay, R.anim.stay);
        finish();
    }
}
