/*
 * Shows a MicPostDetailFragment inside a web-based activity and hands off to MicPlayerExoActivity
 * when the fragment asks to open the player. The fragment is built from intentBundle on a fresh
 * start, after request codes 1000 and 1500, and on retry. The last two paths call resetState
 * first, and retry then hides the loading view. openPlayer forwards the extras and the isGoHome
 * flag to the native player, then finishes this activity.
 */
package com.normebex.app.ui.activities.modules.mic;

import app.auth.ActivityHelper;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.normebex.app.R;

import micposts.MicPostDetailFragment;
import base.BaseWebActivity;

public class MicPlayerWebActivity extends BaseWebActivity implements MicPostDetailFragment.Listener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        // Only a fresh start adds the fragment and logs the view, because after recreation the
        // FragmentManager restores the fragment.
        if (savedInstanceState == null) {
            showMicPostDetailFragment();
            trackScreen();
            logScreenView("MicPlayerWebActivity");
        }
    }

    /**
     * Uses the same remove-then-replace steps as the native player, under its own tag, so this
     * activity only finds and removes its own fragment.
     */
    public final void showMicPostDetailFragment() {

        final String TAG = "mic_post_detail_fragment";

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);

        if (fragment != null) {
            final FragmentTransaction removal = getSupportFragmentManager().beginTransaction();
            removal.remove(fragment);
            removal.commit();
        }

        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        Bundle extras = intentBundle;

        fragment = new MicPostDetailFragment();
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
                showMicPostDetailFragment();
                break;
        }
    }

    @Override
    public final void onRetry() {

        resetState();
        showMicPostDetailFragment();
        hideLoading();
    }

    @Override
    public final Class<?> getActivityClass() {
        return MicPlayerWebActivity.class;
    }

    @Override
    public final void openPlayer(Bundle extras) {
        // The extras travel under the i_bundle key and the flag under is_go_home, and the
        // receiving side looks them up by those exact names.
        Intent intent = new Intent(this, MicPlayerExoActivity.class);
        intent.putExtra("i_bundle", extras);
        intent.putExtra("is_go_home", isGoHome);
        startActivity(intent);
        // Both animations are R.anim.stay. Calling finish() after startActivity drops this
        // activity from the back stack, so Back from the player does not return here.
        overridePendingTransition(R.anim.stay, R.anim.stay);
        finish();
    }
}
