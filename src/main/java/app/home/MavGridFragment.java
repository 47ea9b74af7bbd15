/*
 * Keeps MavListFragment's adapter setup and then swaps in a two-column GridLayoutManager.
 */
package app.home;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A Mav category shown as a grid (layout type GRID): MavListFragment with two columns. */
public class MavGridFragment extends MavListFragment {

    @Override
    public void setupAdapter(RecyclerView.Adapter adapter) {
        super.setupAdapter(adapter);
        // Set after super, so this layout manager replaces whatever super set.
        listView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
    }
}
