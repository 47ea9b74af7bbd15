/*
 * Lets a tab fragment act as a MenuProvider whose prepare step can be written under either method
 * name. Because onPrepareMenu calls onPrepareOptionsMenu, overriding only the latter is enough.
 */
package app.menu;

import android.view.Menu;

import androidx.core.view.MenuProvider;

/**
 * Menu callbacks of the module tab fragments (Mic, Muv). A fragment that implements it is added
 * with {@code requireActivity().addMenuProvider(this, getViewLifecycleOwner())}: the host activity
 * inflates the menu, the fragment only prepares the items it owns and handles their clicks.
 * A fragment may prepare its items either in {@link #onPrepareMenu(Menu)} or, under its older
 * name, in {@link #onPrepareOptionsMenu(Menu)}; the first forwards to the second.
 */
public interface MenuCallbacks extends MenuProvider {

	@Override
	default void onPrepareMenu(Menu menu) {
		// A fragment that overrides onPrepareMenu itself skips this forward, so its
		// onPrepareOptionsMenu would then not run.
		onPrepareOptionsMenu(menu);
	}

	/** Prepares the items of the fragment before the menu shows; by default nothing changes. */
	default void onPrepareOptionsMenu(Menu menu) {}
}
