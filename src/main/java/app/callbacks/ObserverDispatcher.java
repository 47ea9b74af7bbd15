/*
 * Observes a WorkInfo list and reads only its first entry. A null or empty list changes nothing. A
 * running state shows the fragment's progress bar, if it has one. A finished state, whether
 * succeeded, failed or cancelled, hides the bar and calls loadPosts on the view model, so the
 * saved rows are read again after every finished refresh.
 */
package app.callbacks;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import app.home.MavSavedFragment;
import app.viewmodel.SavedMavViewModel;

/**
 * Follows MavPostSavedWorker for MavSavedFragment (kind 4): the progress bar shows while the
 * refresh runs; when it has finished the bar hides and the saved rows are read again.
 */
public final class ObserverDispatcher implements Observer<List<WorkInfo>> {
    public final MavSavedFragment fragment;
    public final int kind;
    public final SavedMavViewModel viewModel;

    public ObserverDispatcher(MavSavedFragment fragment, int kind, SavedMavViewModel viewModel) {
        this.fragment = fragment;
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        boolean finished = infos.get(0).getState().isFinished();
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(finished ? View.GONE : View.VISIBLE);
        }
        if (finished) {
            viewModel.loadPosts();
        }
    }
}
