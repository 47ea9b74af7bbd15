/*
 * Runs one of several small tasks, chosen by the kind code, against a captured target and
 * argument. Cases 5, 6 and 8 look up or load data, then post a follow-up through runOnUiThread
 * only while the owning activity or fragment is still alive. Case 4 forwards a tag to the
 * activity, case 7 fills a rating badge, and any other kind goes to SmaatoSdkRepository.h.
 * Exceptions inside cases 5 to 8 are caught and dropped, so a failure there just skips the rest of
 * that case.
 */
package app.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import base.BaseActivity;

import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.imdb.IMDbJson;
import com.normebex.app.ui.activities.modules.mav.MavPlayerExoActivity;
import com.smaato.sdk.core.mvvm.repository.SmaatoSdkRepository;
import com.smaato.sdk.core.util.fi.Consumer;

import app.feed.ui.EntryDetailFragment;

import entity.EntryRecord;

import app.premium.dialog.HostFragment;

import items.ItemsFragment;

import entity.StoredPostRecord;

import repository.AppContainer;

import ui.UiRunnable;

/**
 * Runs one of several small tasks, chosen by {@code kind}, on the captured target and argument.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch. Any value other than 4 to 8 reaches the default, which casts target to
     * Consumer and argument to Exception, so other types there throw ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                final BaseActivity activity = (BaseActivity) target;
                final String tag = (String) argument;
                // The tag is dropped, not queued, once the activity is finishing or destroyed.
                if (!activity.isDestroyed() && !activity.isFinishing())
                    activity.handleResult(tag);
                break;
            }
            case 5: {
                final MavPlayerExoActivity activity = (MavPlayerExoActivity) target;
                final Bundle bundle = (Bundle) argument;
                try {
                    // If the bundle has no "post_id" entry, getString yields null and that null
                    // reaches findPost. A throw here, including from the application cast, means
                    // nothing is posted.
                    StoredPostRecord postRecord = ((MyApplication) activity.getApplicationContext()).getRepository().findPost(bundle.getString("post_id"));
                    if (!activity.isDestroyed() && !activity.isFinishing()) {
                        activity.runOnUiThread(new UiRunnable(activity, 0, postRecord));
                    }
                } catch (Exception e) {
                }
                break;
            }
            case 6: {
                final EntryDetailFragment.EntryLoader holder = (EntryDetailFragment.EntryLoader) target;
                final EntryDetailFragment fragment = (EntryDetailFragment) argument;
                // Stays null when the weakly held fragment is gone or not added, or when the
                // lookup throws. That null is still posted below, so the kind 5 TaskRunnable must
                // handle a missing entry.
                EntryRecord manifestEntity = null;
                try {
                    Fragment frag = (EntryDetailFragment) holder.fragmentRef.get();
                    if (frag != null && frag.isAdded()) {
                        final AppContainer repository = ((MyApplication) frag.requireActivity().getApplicationContext()).getRepository();
                        manifestEntity = ((AppDatabase) repository.database).entryDao().findEntry(holder.entryId);
                    }
                } catch (Exception e) {
                }
                // A separate try lets a failed lookup still post its result. This check uses the
                // fragment passed as argument, not the one read from the weak reference.
                try {
                    if (!fragment.requireActivity().isDestroyed() && fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new TaskRunnable(holder, 5, manifestEntity));
                    }
                } catch (Exception e) {
                }
                break;
            }
            case 7: {
                final HostFragment.RatingCallback holder = (HostFragment.RatingCallback) target;
                final IMDbJson json = (IMDbJson) argument;
                try {
                    HostFragment frag = holder.fragmentRef.get();
                    if (frag != null && frag.isAdded()) {
                        // A rating of zero or below, or a missing aggregateRating, leaves the
                        // badge as it was rather than hiding it.
                        if (!frag.released && json != null) {
                            if (json.aggregateRating != null && json.aggregateRating.ratingValue > 0.0f) {
                                String rating = frag.requireContext().getString(R.string.badge_rating, String.valueOf(json.aggregateRating.ratingValue));
                                frag.ratingBadge.setVisibility(View.VISIBLE);
                                frag.ratingBadge.setText(rating);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
            case 8: {
                final ItemsFragment.ItemsLoader holder = (ItemsFragment.ItemsLoader) target;
                final ItemsFragment fragment = (ItemsFragment) argument;
                try {
                    // load runs on the calling thread. If it throws, deliver is never posted.
                    holder.load();
                    if (!fragment.requireActivity().isDestroyed() && fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(holder::deliver);
                    }
                } catch (Exception e) {
                }
                break;
            }
            default:
                SmaatoSdkRepository.h((Consumer) target, (Exception) argument);
                break;
        }
    }

    /**
     * Parameter order is target, kind, argument, which differs from the field order, so callers
     * must pass the kind second.
     */
    public DispatchRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
}
