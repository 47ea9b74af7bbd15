/*
 * Relays WorkInfo changes to the Mub search fragment. With kind 8, the target is cast and receives
 * onSearchWork or onLoadMoreWork, chosen by the loadMore flag set at construction.
 */
package watchers;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import fragments.MubPostSearchFragment;

/**
 * Observer chosen by {@code kind}. Kind 8: the Mub search follows the module's search work (see
 * MubPostSearchFragment.onSearchWork), or for LoadMoreWorkObserver the next-page work
 * (onLoadMoreWork). Any other kind does nothing.
 */
public class SearchWorkObserver implements Observer<List<WorkInfo>> {
    public final Object target;
    public final int kind;
    private final boolean loadMore;

    public SearchWorkObserver(Object target, int kind) {
        this(target, kind, false);
    }

    /**
     * Protected so a subclass can set loadMore; the public constructor always passes false.
     */
    protected SearchWorkObserver(Object target, int kind, boolean loadMore) {
        this.target = target;
        this.kind = kind;
        this.loadMore = loadMore;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        if (kind != 8) return;
        // With kind 8 the target must be a MubPostSearchFragment, or the cast throws.
        MubPostSearchFragment fragment = (MubPostSearchFragment) target;
        if (loadMore) {
            fragment.onLoadMoreWork(infos);
        } else {
            fragment.onSearchWork(infos);
        }
    }
}
