package observers;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import app.muv.ui.MuvRecentPostsFragment;
import app.viewmodel.MuvRecentPostsViewModel;

/**
 * Observer chosen by {@code kind}. Kind 3: the Muv recent worker's WorkInfo list drives the
 * fragment's progress bar, and the list is reloaded from the view model once the work finished.
 */
public final class RecentPostsObserver implements Observer<List<WorkInfo>> {
    public final Object target;
    public final int kind;
    public final Object model;

    public RecentPostsObserver(Object target, int kind, Object model) {
        this.target = target;
        this.kind = kind;
        this.model = model;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        switch (kind) {
            case 3:
                ((MuvRecentPostsFragment) target).onRecentWork(infos, (MuvRecentPostsViewModel) model);
                return;
            default:
                throw new IllegalArgumentException("RecentPostsObserver kind " + kind);
        }
    }
}
