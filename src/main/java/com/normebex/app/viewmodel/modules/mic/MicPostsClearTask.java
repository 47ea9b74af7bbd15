/*
 * Runs a DeletePostRunnable for the given view model and module at once on whatever thread runs
 * this task; it hands nothing to another executor.
 */
package com.normebex.app.viewmodel.modules.mic;

import w6.DeletePostRunnable;
import w6.MicPostsViewModel;

/** Empties one Mic tab (its module's stored posts) before a refresh; see w6.DeletePostRunnable. */
public final class MicPostsClearTask implements Runnable {
    public final MicPostsViewModel viewModel;
    public final int moduleId;

    public MicPostsClearTask(MicPostsViewModel viewModel, int moduleId) {
        this.viewModel = viewModel;
        this.moduleId = moduleId;
    }

    @Override
    public void run() {
        // A new DeletePostRunnable is built on each run, so one task can be run again.
        new DeletePostRunnable(viewModel, moduleId).run();
    }
}
