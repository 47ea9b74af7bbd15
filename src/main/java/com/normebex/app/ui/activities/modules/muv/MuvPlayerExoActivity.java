/*
 * Hosts a media item's detail fragment on the native player screen and rebuilds everything in
 * place when the item changes. On first creation it shows the fragment, sets up views and logs the
 * screen. On every creation, including restores, it queues a DetailLoadTask for the current item
 * bundle and attaches the switch button listener. The MuvDetailListener callbacks drive later
 * changes: onReload resets and reloads content, and openExoPlayer adopts a new bundle and reruns
 * the full setup. Returns with request code 1500 or 1000 clear contentLoaded and rebuild the
 * fragment.
 */
package com.normebex.app.ui.activities.modules.muv;

import base.AppContext;
import com.normebex.app.R;
import app.auth.ActivityHelper;
import app.auth.BackgroundExecutor;
import app.auth.PrefsStore;
import app.dispatch.DetailLoadTask;
import app.muv.ui.MuvDetailFragment;
import app.ui.dialog.SwitchClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class MuvPlayerExoActivity extends AppContext implements MuvDetailFragment.MuvDetailListener {

    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes rebuild the fragment; any other result is left to the
        // superclass.
        if (requestCode == 1500 || requestCode == 1000) {
            contentLoaded = false;
            showDetailFragment();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.prepareActivity(this);
        super.onCreate(savedInstanceState);
        // On restore the FragmentManager brings back the tagged fragment itself, so adding one
        // here as well would stack a second copy in content_frame.
        if (savedInstanceState == null) {
            showDetailFragment();
            setUpViews();
            logScreen("MuvPlayerExoActivity");
        }

        // Runs on restores too, unlike the block above; nothing is queued when no executor is
        // available.
        BackgroundExecutor taskExecutor = backgroundExecutor;
        if(taskExecutor != null){
            taskExecutor.executor.execute(new DetailLoadTask(this, 3, itemBundle));
        }

        // Click listeners are not restored with saved state, so this is set on every creation
        // whenever the button exists.
        if(switchButton != null){
            switchButton.setOnClickListener(new SwitchClickListener(this, 1));
        }

    }

    // Replaces any existing detail fragment with a new one built from the current bundle.
    public final void showDetailFragment() {
        FragmentTransaction transaction;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("post_muv_detail_fragment");

        // The old fragment is removed in its own transaction, committed before the replace below;
        // both commits run asynchronously but in the order given.
        if (fragment != null) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        Bundle bundle = itemBundle;
        fragment = new MuvDetailFragment();
        // The fragment's arguments are the activity's current itemBundle, so callers must set that
        // field before calling this method.
        fragment.setArguments(bundle);
        transaction.setReorderingAllowed(true);
        transaction.replace(R.id.content_frame, fragment, "post_muv_detail_fragment");
        transaction.commit();
    }

    @Override
    public final void onReload() {
        // Order matters: content is reset first, then the fragment is rebuilt from the bundle, and
        // only then is content reloaded.
        resetContent(true);
        showDetailFragment();
        reloadContent();
    }

    @Override
    public final void openExoPlayer(Bundle bundle) {
        // The new item replaces the current one inside this activity rather than in a new one;
        // bindBundle reads itemBundle, so the assignment must come before it and before the setup
        // calls that follow.
        clearContent();
        itemBundle = bundle;
        placeholderView.setVisibility(View.GONE);
        PrefsStore.setEnabled(this,false);
        bindBundle(itemBundle);
        setUpPlayer();
        setUpControls();
        setUpHeader();
        setUpActions();
        setUpFooter();
        setUpViews();
        logScreen("MuvPlayerExoActivity");

        // Rebuilt after setup so the new fragment takes the new bundle as its arguments.
        showDetailFragment();

        // Queues the same load task as onCreate, this time for the newly adopted bundle.
        BackgroundExecutor taskExecutor = backgroundExecutor;
        if(taskExecutor != null){
            taskExecutor.executor.execute(new DetailLoadTask(this, 3, itemBundle));
        }
    }

    @Override
    public final Class<?> getActivityClass() {
        return MuvPlayerExoActivity.class;
    }

}
