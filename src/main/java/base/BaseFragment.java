/*
 * Copies the inherited goHome flag into isGoHome once super.onCreate has run, so code reading
 * either name sees the same value; later changes to goHome are not copied.
 */
package base;

import android.os.Bundle;

/**
 * The base of the Mub search, the Muv recent and saved lists and the Mic related list: {@link app.base.BaseFragment},
 * with the host's "is_go_home" extra also under the name the Mub search reads.
 */
public class BaseFragment extends app.base.BaseFragment {

    /** The same as {@link #goHome}: the screens this fragment opens go back to the start screen. */
    public boolean isGoHome;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isGoHome = goHome;
    }
}
