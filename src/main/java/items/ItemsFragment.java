/*
 * Pairs a background read (loadItems) with a UI-thread display (showItems) through ItemsLoader.
 * load() must run before deliver(), otherwise deliver() passes null items.
 */
package items;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A list fragment whose items load off the main thread (app.fragment.DispatchRunnable kind 8):
 * the loader reads the items in the background and delivers them on the UI thread.
 */
public abstract class ItemsFragment extends Fragment {

    /** Reads the items; runs on a background thread. */
    public abstract List<?> loadItems() throws Exception;

    /** Shows the loaded items; runs on the UI thread. */
    public abstract void showItems(List<?> items);

    public static final class ItemsLoader {
        /**
         * A weak reference, so a pending load doesn't keep a closed fragment in memory.
         */
        public final WeakReference<ItemsFragment> fragmentRef;
        public List<?> items;

        public ItemsLoader(ItemsFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        public void load() throws Exception {
            ItemsFragment fragment = fragmentRef.get();
            // If the fragment has already been collected, nothing is read and items stays null.
            if (fragment != null) {
                items = fragment.loadItems();
            }
        }

        public void deliver() {
            ItemsFragment fragment = fragmentRef.get();
            // Skips delivery when the fragment is gone, detached or being removed, so showItems
            // only runs on a live fragment.
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                fragment.showItems(items);
            }
        }
    }
}
