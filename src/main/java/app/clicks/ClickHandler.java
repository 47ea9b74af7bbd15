/*
 * A click does nothing until the fragment has a view model. Otherwise it shows the loading state,
 * passing true as the third flag when there is no adapter or it has no items, and then starts the
 * view model's load again.
 */
package app.clicks;

import android.view.View;

import app.home.RelatedPostsFragment;

/** The related list's retry button (kind 4): asks for the related posts again. */
public final class ClickHandler implements View.OnClickListener {
    public final RelatedPostsFragment fragment;
    public final int kind;

    public ClickHandler(RelatedPostsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (fragment.viewModel != null) {
            fragment.showState(true, false, fragment.adapter == null || fragment.adapter.getItemCount() == 0);
            fragment.viewModel.start();
        }
    }
}
