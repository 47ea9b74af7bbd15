/*
 * Fixes SearchWorkObserver's third constructor argument to true; target and kind pass through
 * unchanged.
 */
package observers;

import watchers.SearchWorkObserver;

/** The Mub search's SearchWorkObserver for the next-page work (MubPostSearchFragment.onLoadMoreWork). */
public final class LoadMoreWorkObserver extends SearchWorkObserver {
    public LoadMoreWorkObserver(Object target, int kind) {
        super(target, kind, true);
    }
}
