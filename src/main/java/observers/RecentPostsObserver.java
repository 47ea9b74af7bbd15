/*
 * Dispatches WorkInfo updates to a Muv recent or saved fragment. On each update it checks that the
 * kind matches the one fixed by the constructor that was used.
 */
package observers;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import app.muv.ui.MuvRecentPostsFragment;
import app.muv.ui.MuvSavedPostsFragment;
import app.viewmodel.MuvRecentPostsViewModel;
import app.viewmodel.MuvSavedPostsViewModel;

/**
 * Observer chosen by {@code kind}: the Muv recent (kind 3) or saved (kind 2, SavedPostsObserver)
 * worker's WorkInfo list drives the fragment's progress bar, and the list is reloaded from the view
 * model once the work finished. Any other kind throws.
 */
public class RecentPostsObserver implements Observer<List<WorkInfo>> {
    public final Object target;
    public final int kind;
    public final Object model;
    private final int handledKind;

    public RecentPostsObserver(Object target, int kind, Object model) {
        // Public construction accepts only kind 3; for example, new RecentPostsObserver(f, 2, m)
        // builds but throws on its first update.
        this(target, kind, model, 3);
    }

    RecentPostsObserver(Object target, int kind, Object model, int handledKind) {
        this.target = target;
        this.kind = kind;
        this.model = model;
        this.handledKind = handledKind;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        // The check runs on each update, not at construction, so a wrong kind fails only when work
        // data first arrives.
        if (kind != handledKind) {
            throw new IllegalArgumentException(getClass().getSimpleName() + " kind " + kind);
        }
        // Kind 2, the value SavedPostsObserver fixes, takes the else branch.
        if (kind == 3) {
            ((MuvRecentPostsFragment) target).onRecentWork(infos, (MuvRecentPostsViewModel) model);
        } else {
            ((MuvSavedPostsFragment) target).onSavedWork(infos, (MuvSavedPostsViewModel) model);
        }
    }
}
