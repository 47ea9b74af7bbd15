package app.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.strictmode.Violation;

/**
 * Violation reported when a fragment is reused with a previous ID.
 */
public final class FragmentReuseViolation extends Violation {
    /**
     * The message names the fragment and the ID it previously held.
     */
    public FragmentReuseViolation(Fragment fragment, String previousFragmentId) {
        super(fragment, "Attempting to reuse fragment " + fragment + " with previous ID "
                + previousFragmentId);
    }
}
