/*
 * Passes a LiveData value to a target whose type is fixed by kind. Only kind 12 is handled; it
 * casts the value to a list of MuvPost and hands it to the fragment.
 */
package app.dispatch;

import androidx.lifecycle.Observer;

import java.util.List;

import app.muv.ui.MuvRecentPostsFragment;
import posts.MuvPost;

/**
 * LiveData observer whose action is chosen by kind; the target's type depends on kind.
 * Kind 12: the Muv recent posts read by the view model are listed by MuvRecentPostsFragment.
 */
public final class FragmentObserver implements Observer<Object> {
    public final Object target;
    public final int kind;

    public FragmentObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onChanged(Object value) {
        switch (kind) {
            case 12:
                ((MuvRecentPostsFragment) target).showPosts((List<MuvPost>) value);
                return;
            default:
                // An unknown kind throws on the first change, so a wrong kind shows up right away
                // instead of being ignored.
                throw new IllegalArgumentException("FragmentObserver kind " + kind);
        }
    }
}
