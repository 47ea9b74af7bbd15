package app.callbacks;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import com.normebex.app.R;
import com.normebex.app.ui.view.RecyclerEmptyErrorView;

import java.util.List;

import app.auth.NetworkUtils;
import app.home.MavListFragment;

/**
 * Follows a Mav category's refresh work for MavListFragment (kind 3): the spinner while it runs,
 * then, when it failed, the list's error view with its error_msg text (the no-network text when
 * offline); a success clears the error.
 */
public final class ModuleObserver implements Observer<List<WorkInfo>> {
    public final MavListFragment fragment;
    public final int kind;

    public ModuleObserver(MavListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        if (infos == null || infos.isEmpty() || fragment.getView() == null) {
            return;
        }
        WorkInfo info = infos.get(0);
        boolean finished = info.getState().isFinished();
        if (fragment.swipeRefreshLayout != null) {
            fragment.swipeRefreshLayout.setRefreshing(!finished);
        }
        RecyclerEmptyErrorView list = fragment.listView;
        if (!finished || list == null) {
            return;
        }
        if (info.getOutputData().getBoolean("is_has_failed", false) || info.getState() == WorkInfo.State.FAILED) {
            list.startLoading();
            View errorView = fragment.errorView;
            TextView message = errorView == null ? null : errorView.findViewById(R.id.error_msg);
            if (message != null) {
                message.setText(NetworkUtils.isConnected(fragment.requireContext())
                        ? R.string.error : R.string.error_msg_not_network_connection);
            }
        } else {
            list.stopLoading();
        }
    }
}
