package app.ads;

import androidx.fragment.app.Fragment;

/**
 * Base of a screen that shows a promotion once it is ready: UiTaskRunner kind 9 shows the
 * fragment's promo while the fragment is still added and not being removed.
 */
public abstract class PromoFragment extends Fragment {

    /** The promotion to show, set by the subclass when it has one. */
    public Object promo;

    public abstract void showPromo(Object promo);
}
