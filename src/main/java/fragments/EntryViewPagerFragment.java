/*
 * Opens a swipeable pager over every entry of the list the user came from, landing on the tapped
 * entry. onViewCreated reads the launch bundle from the activity's intent and loads the matching
 * entry ids on a background thread. It posts them to showPages on the main thread, which builds
 * the adapter and registers a page listener. That listener keeps the feed's or category's saved
 * list position in step with the page on screen. EntryPagerAdapter turns each id into an
 * EntryDetailFragment and uses the id itself as the stable item id.
 */
package fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.db.EntryDao;

import java.util.ArrayList;
import java.util.List;

import app.auth.PrefsStore;
import app.feed.ui.EntryDetailFragment;

/**
 * Swipes through the entries of the list an entry was opened from (the hosting activity's
 * "i_bundle": feed_id, cat_id, is_category, position, entry_id), one EntryDetailFragment a page,
 * starting at the opened entry. The page on screen is written to the list-position pref of the
 * feed or category, which the list scrolls to when it comes back.
 */
public class EntryViewPagerFragment extends Fragment {
    public ViewPager2 viewPager2;
    public EntryPagerAdapter adapter;
    public Bundle entryBundle;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_entry_viewpager, container, false);
        viewPager2 = root.findViewById(R.id.viewPager2);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The bundle comes from the activity's intent, not the fragment's arguments. A missing
        // intent or extra leaves an empty bundle, so every key falls back to its default.
        entryBundle = requireActivity().getIntent() == null ? null : requireActivity().getIntent().getBundleExtra("i_bundle");
        if (entryBundle == null) entryBundle = new Bundle();
        final Bundle bundle = entryBundle;
        final AppDatabase db = ((MyApplication) requireContext().getApplicationContext()).getRepository().database;
        // The id query runs on its own thread, keeping database work off the main thread. Any
        // failure yields an empty list, so the pager still opens on the one entry.
        new Thread(() -> {
            List<Integer> ids;
            try {
                ids = entryIds(db.entryDao(), bundle);
            } catch (Exception e) {
                ids = new ArrayList<>();
            }
            final List<Integer> loaded = ids;
            // The ids go back to the main looper because the pager and adapter must be set up on
            // the UI thread.
            new Handler(Looper.getMainLooper()).post(() -> showPages(loaded));
        }, "entry-pager").start();
    }

    /**
     * Picks the list in priority order: position 2 gives the favorites, then a positive feed id,
     * then the category flag or a positive category id, otherwise all entries. Example: feed_id 7
     * with cat_id 3 queries feed 7 only. is_category true with no cat_id queries category -1.
     */
    public static List<Integer> entryIds(EntryDao dao, Bundle bundle) {
        int feedId = bundle.getInt("feed_id", -1);
        int catId = bundle.getInt("cat_id", -1);
        if (bundle.getInt("position") == 2) return dao.idsFavorites();
        if (feedId > 0) return dao.idsByFeed(feedId);
        if (bundle.getBoolean("is_category") || catId > 0) return dao.idsByCategory(catId);
        return dao.idsAll();
    }

    public void showPages(List<Integer> ids) {
        // The thread can finish after the fragment has left its activity or lost its view, so late
        // results are dropped.
        if (!isAdded() || isRemoving() || viewPager2 == null) return;
        final List<Integer> pages = new ArrayList<>(ids);
        int entryId = entryBundle.getInt("entry_id");
        // If the opened entry is not among the loaded ids, it is put first, so there is always a
        // page to land on. A bundle without entry_id reads as 0 through Bundle's default.
        if (!pages.contains(entryId)) pages.add(0, entryId);
        adapter = new EntryPagerAdapter(this, pages);
        viewPager2.setAdapter(adapter);
        // Jumps straight to the opened entry's page, with no scroll animation.
        viewPager2.setCurrentItem(pages.indexOf(entryId), false);
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Stores the page index, not the entry id, under the feed key when the feed id is
                // positive, else under the category key. With neither id positive, as for
                // favorites or all entries, nothing is stored.
                int feedId = entryBundle.getInt("feed_id", -1);
                int catId = entryBundle.getInt("cat_id", -1);
                if (feedId > 0) {
                    PrefsStore.setCurrentListPositionFeed(requireContext(), feedId, position);
                } else if (catId > 0) {
                    PrefsStore.setCurrentListPositionCat(requireContext(), catId, position);
                }
            }
        });
    }

    /** One page an entry id; a page's item id is its entry id. */
    public static final class EntryPagerAdapter extends FragmentStateAdapter {
        public final List<Integer> ids;

        public EntryPagerAdapter(@NonNull Fragment fragment, List<Integer> ids) {
            super(fragment);
            this.ids = ids;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            EntryDetailFragment page = new EntryDetailFragment();
            Bundle args = new Bundle();
            // Each page receives only its entry id as an argument.
            args.putInt("entry_id", ids.get(position));
            page.setArguments(args);
            return page;
        }

        @Override
        public int getItemCount() {
            return ids.size();
        }

        @Override
        public long getItemId(int position) {
            // FragmentStateAdapter matches saved page state by item id, and getItemId and
            // containsItem must agree. Using the entry id keeps each page tied to its entry.
            return ids.get(position);
        }

        @Override
        public boolean containsItem(long itemId) {
            // The long id is narrowed back to int so contains compares it with the list's
            // Integers. A boxed Long would never be equal to them.
            return ids.contains((int) itemId);
        }
    }
}
