/*
 * Shows a media item's detail fragment on the web-based player screen and hands over to
 * MuvPlayerExoActivity when the native player is requested. First creation adds the fragment, sets
 * up views and logs the screen. onReload and returns with request code 1500 or 1000 reset the web
 * content and rebuild the fragment. openExoPlayer sends the bundle and the goHome flag to the
 * native player as intent extras, then finishes this activity.
 */
package com.normebex.app.ui.activities.modules.muv;

import base.BaseWebActivity;
import com.normebex.app.R;
import app.auth.ActivityHelper;
import app.muv.ui.MuvDetailFragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class MuvPlayerWebActivity extends BaseWebActivity implements MuvDetailFragment.MuvDetailListener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.prepareActivity(this);
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            showDetailFragment();
            setUpViews();
            logWebScreen("MuvPlayerWebActivity");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same two request codes as the native player; other results only reach the superclass.
        if(requestCode == 1500 || requestCode == 1000){
            resetWebContent();
            showDetailFragment();
        }
    }

    // Replaces any existing detail fragment with a new one built from the current bundle.
    public final void showDetailFragment() {
        FragmentTransaction transaction;
        // This tag must equal the one passed to replace below, or an old fragment would never be
        // found and removed.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("muv_post_detail_fragment");

        if (fragment != null) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        Bundle bundle = itemBundle;
        fragment = new MuvDetailFragment();
        fragment.setArguments(bundle);
        transaction.setReorderingAllowed(true);
        transaction.replace(R.id.content_frame, fragment, "muv_post_detail_fragment");
        transaction.commit();
    }

    @Override
    public final void onReload() {
        // Web content is reset before the fragment is rebuilt, and the reload is started only
        // after the new fragment is queued.
        resetWebContent();
        showDetailFragment();
        reloadWebContent();
    }

    @Override
    public final void openExoPlayer(Bundle bundle) {
        // The item bundle and the goHome flag travel as extras under the keys "i_bundle" and
        // "is_go_home".
        Intent openExoIntent = new Intent(this, MuvPlayerExoActivity.class);
        openExoIntent.putExtra("i_bundle", bundle);
        openExoIntent.putExtra("is_go_home", goHome);
        startActivity(openExoIntent);
        overridePendingTransition(R.anim.stay, R.anim.stay);
        // Finishing after the start removes this screen, so Back from the native player does not
        // return to the web player.
        finish();
    }
    
    @Override
    public final Class<?> getActivityClass() {
        return MuvPlayerWebActivity.class;
    }


}
