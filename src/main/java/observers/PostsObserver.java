/*
 * Routes a LiveData value to its target by kind; only kind 5 is handled, and every other kind
 * ignores the value.
 */
package observers;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;

import entities.ContentEntry;
import fragments.MubPostSearchFragment;

/** Observer chosen by {@code kind}. Kind 5: the Mub search's paged hits go to its adapter. */
public final class PostsObserver implements Observer<Object> {
    public final Object target;
    public final int kind;

    public PostsObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onChanged(Object value) {
        switch (kind) {
            case 5: {
                MubPostSearchFragment fragment = (MubPostSearchFragment) target;
                // A null adapter drops the value; the cast assumes the LiveData emits
                // PagedList<ContentEntry> and is unchecked at runtime.
                if (fragment.resultsAdapter != null) {
                    fragment.resultsAdapter.submitList((PagedList<ContentEntry>) value);
                }
                break;
            }
            default:
                break;
        }
    }
}
