/*
 * Keeps MavListFragment's adapter setup and then swaps in a vertical two-column
 * StaggeredGridLayoutManager.
 */
package app.home;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/** A Mav category shown as a staggered grid (layout type STAGGERED_GRID and the default): two columns. */
public class MavStaggeredGridFragment extends MavListFragment {

    @Override
    public void setupAdapter(RecyclerView.Adapter adapter) {
        super.setupAdapter(adapter);
        // Set after super so it replaces super's layout manager; rows in a staggered grid keep
        // their own heights.
        listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
    }
}
