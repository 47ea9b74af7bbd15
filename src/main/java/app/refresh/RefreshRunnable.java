package app.refresh;

import java.util.List;

import androidx.work.WorkInfo;

import app.home.MavListFragment;
import app.util.IntentFactory;

/**
 * Runs shortly after MavListFragment resumes (kind 5): the pull-to-refresh spinner keeps turning
 * only while the category's refresh work is still unfinished.
 */
public final class RefreshRunnable implements Runnable {
    public final MavListFragment fragment;
    public final int kind;

    public RefreshRunnable(MavListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!fragment.isAdded() || fragment.swipeRefreshLayout == null || fragment.viewModel == null
                || fragment.moduleArgs == null) {
            return;
        }
        String tag = IntentFactory.uniqueWorkName("mav_post_refresh_work", fragment.moduleArgs.getInt("module_id"));
        List<WorkInfo> infos = fragment.viewModel.workManager.getWorkInfo(tag).getValue();
        boolean running = infos != null && !infos.isEmpty() && !infos.get(0).getState().isFinished();
        fragment.swipeRefreshLayout.setRefreshing(running);
    }
}
