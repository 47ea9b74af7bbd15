package app.callbacks;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import app.dispatch.ResultDispatcher2;
import app.home.MavListFragment;

/**
 * Follows a Mav category's refresh work for MavListFragment (kind 3): the spinner while it runs,
 * then the error view when it failed (ResultDispatcher2's refresh-work case does the view work).
 */
public final class ModuleObserver implements Observer<List<WorkInfo>> {
    public final MavListFragment fragment;
    public final int kind;
    private final ResultDispatcher2 views;

    public ModuleObserver(MavListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
        this.views = new ResultDispatcher2(fragment, 6);
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        views.onChanged(infos);
    }
}
