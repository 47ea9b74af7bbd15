package feed;

import app.feed.ui.EntryListFragment;

/**
 * The bookmarked feed entries (drawer item, argument position=2): an entry list over the entries
 * marked in the isFavorite column, never refreshed from the network, opened one at a time.
 */
public class BookmarksFragment extends EntryListFragment {
}
