/*
 * Gives list view models the app's executors and one abstract paging hook, loadMore, for
 * subclasses to fill in.
 */
package adcontrol;

import androidx.lifecycle.ViewModel;

import common.AppExecutors;

/**
 * The part of a list view model that UiTaskRunner kind 7 uses: the app's executors and the
 * next-page load it starts on the background executor (through tasks.BackgroundTask kind 5).
 * The related-posts view model (app.viewmodel.AdController) extends it.
 */
public abstract class AdController extends ViewModel {

    /**
     * Read once from AppExecutors.getInstance() when the view model is constructed.
     */
    public final AppExecutors executors = AppExecutors.getInstance();

    /** Loads the next page; runs on executors.background. */
    public abstract void loadMore();
}
