package observers;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import app.muv.ui.MuvSavedPostsFragment;
import app.viewmodel.MuvSavedPostsViewModel;

/**
 * Observer chosen by {@code kind}. Kind 2: the Muv saved worker's WorkInfo list drives the
 * fragment's progress bar, and the list is reloaded from the view model once the work finished.
 */
public final class SavedPostsObserver implements Observer<List<WorkInfo>> {
    public final Object target;
    public final int kind;
    public final Object model;

    public SavedPostsObserver(Object target, int kind, Object model) {
        this.target = target;
        this.kind = kind;
        this.model = model;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        switch (kind) {
            case 2:
                ((MuvSavedPostsFragment) target).onSavedWork(infos, (MuvSavedPostsViewModel) model);
                return;
            default:
                throw new IllegalArgumentException("SavedPostsObserver kind " + kind);
        }
    }
}
