/*
 * When run, deletes one MicPost row by id through the database held by the given
 * MicPostsViewModel's repository. An exception from the delete is caught, so run returns normally
 * and the row may remain.
 */
package w6;

import com.normebex.app.db.AppDatabase;

import java.util.Objects;

public final class DeletePostRunnable implements Runnable {
    public final MicPostsViewModel viewModel;
    public final int postId;

    public DeletePostRunnable(MicPostsViewModel micPostsViewModel, int postId) {
        this.viewModel = micPostsViewModel;
        this.postId = postId;
    }

    @Override
    public final void run() {
        int postId = this.postId;
        MicPostsViewModel micPostsViewModel = this.viewModel;
        Objects.requireNonNull(micPostsViewModel);
        try {
            ((AppDatabase) micPostsViewModel.appContainer.database).micPostDao().deleteById(postId);
        } catch (Exception ignored) {
        }
    }
}
