/*
 * Drives the recent fragment's progress bar from a list of WorkInfo. Only the first entry in the
 * list is checked. The bar is shown while that work is unfinished. Once the work finishes, the bar
 * is hidden and the view model is refreshed.
 */
package app.home;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import app.viewmodel.RecentMavViewModel;

public final class LoadingObserver implements Observer {

  public final MavRecentFragment fragment;
  public final RecentMavViewModel viewModel;

  public LoadingObserver(MavRecentFragment fragment, RecentMavViewModel viewModel) {
    this.fragment = fragment;
    this.viewModel = viewModel;
  }

  @Override
  public final void onChanged(Object o) {
    List data = (List) o;
    int defaultIndex = MavRecentFragment.DEFAULT_INDEX;
    MavRecentFragment mavRecentFragment = fragment;
    // A null or empty list leaves the bar and the view model untouched.
    if (data != null && !data.isEmpty()) {
      boolean finished = ((WorkInfo) data.get(0)).getState().isFinished();
      if (!finished) {
        View progressBar = mavRecentFragment.progressBar;
        if (progressBar != null) {
          progressBar.setVisibility(0);
        }
        return;
      }

      View progressBar = mavRecentFragment.progressBar;
      if (progressBar != null) {
        progressBar.setVisibility(8);
      }

      // Reached only on the finished path, so each finished update refreshes the view model once.
      viewModel.refresh();
    }
  }
}
