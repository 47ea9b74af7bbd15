/*
 * List screens implement this so the work observers can toggle the load-more indicator without
 * knowing the concrete fragment type.
 */
package app.premium.dialog;

/**
 * A list screen with a load-more indicator that follows its next-page work. The work observers
 * (ResultDispatcher2 kinds 2 and 5, TaskDispatcher kind 2) show it while the first WorkInfo is
 * unfinished and hide it once that work has finished.
 */
public interface LoadingListFragment {

    void showLoadingMore();

    void hideLoadingMore();
}
