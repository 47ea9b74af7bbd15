/*
 * Dispatches a click by kind and casts the target to the type that kind expects; unknown kinds are
 * ignored.
 */
package app.listeners;

import android.view.View;

import app.ads.RelatedMicFragment;

/** Click listener chosen by {@code kind}. Kind 5: the Mic related list's "load more" button asks for the next page. */
public final class LoadMoreClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public LoadMoreClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 5: {
                RelatedMicFragment fragment = (RelatedMicFragment) target;
                // With no view model yet, the click does nothing instead of failing.
                if (fragment.viewModel != null) fragment.viewModel.enqueueRelatedLoadMore();
                break;
            }
            default:
                break;
        }
    }
}
