/*
 * Wraps MavListViewModel.clearPosts for one module id as a Runnable, so the removal of a
 * category's stored posts can be handed to an executor.
 */
package app.viewmodel;

/** Drops a Mav category's stored posts before it is refreshed from the first page (run on the repository executor). */
public final class LoadPostsTask implements Runnable {
    public final MavListViewModel viewModel;
    public final int moduleId;

    public LoadPostsTask(MavListViewModel viewModel, int moduleId) {
        this.viewModel = viewModel;
        this.moduleId = moduleId;
    }

    @Override
    public void run() {
        // Removes the rows whose position equals moduleId, on whatever thread runs this task.
        viewModel.clearPosts(moduleId);
    }
}
