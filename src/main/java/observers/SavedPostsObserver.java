/*
 * Fixes the handled kind at 2, so only kind 2 passes RecentPostsObserver's check.
 */
package observers;

/** The Muv saved list's RecentPostsObserver, built as {@code new SavedPostsObserver(fragment, 2, model)}. */
public final class SavedPostsObserver extends RecentPostsObserver {
    public SavedPostsObserver(Object target, int kind, Object model) {
        super(target, kind, model, 2);
    }
}
