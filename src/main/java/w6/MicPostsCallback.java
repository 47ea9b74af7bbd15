package w6;

import android.os.Bundle;

import entity.MicPostEntity;

import androidx.paging.PagedList;

/**
 * This links the paging hooks to MicPostsViewModel, always with the same bundle. That bundle needs
 * "module_id" and, for the worker input, "cat_id".
 */
public final class MicPostsCallback extends PagedList.BoundaryCallback<MicPostEntity> {
    public final Bundle arguments;
    public final MicPostsViewModel viewModel;

    public MicPostsCallback(MicPostsViewModel micPostsViewModel, Bundle bundle) {
        this.viewModel = micPostsViewModel;
        this.arguments = bundle;
    }

    @Override
    public final void onZeroItemsLoaded() {
        // onZeroItemsLoaded() asks for a refresh, and refreshPosts itself decides whether one is actually queued.
        this.viewModel.refreshPosts(this.arguments);
    }

    @Override
    public final void onItemAtEndLoaded(MicPostEntity obj) {
        MicPostEntity micPostEntity = (MicPostEntity) obj;
        // onItemAtEndLoaded() asks for the next page, and enqueueLoadMore skips it while the module's loading flag
        // is set.
        this.viewModel.enqueueLoadMore(this.arguments);
    }
}
