package w6;

import android.os.Bundle;

import n5.MicPostEntity;

import q3.f0_2;

/**
 * This links the paging hooks to MicPostsViewModel, always with the same bundle. That bundle needs
 * "module_id" and, for the worker input, "cat_id".
 */
public final class MicPostsCallback extends f0_2.a_2 {
    public final Bundle arguments;
    public final MicPostsViewModel viewModel;

    public MicPostsCallback(MicPostsViewModel micPostsViewModel, Bundle bundle) {
        this.viewModel = micPostsViewModel;
        this.arguments = bundle;
    }

    @Override
    public final void b() {
        // b() asks for a refresh, and refreshPosts itself decides whether one is actually queued.
        this.viewModel.refreshPosts(this.arguments);
    }

    @Override
    public final void a(Object obj) {
        MicPostEntity micPostEntity = (MicPostEntity) obj;
        // a() asks for the next page, and enqueueLoadMore skips it while the module's loading flag
        // is set.
        this.viewModel.enqueueLoadMore(this.arguments);
    }
}
