/*
 * Extends the feed search screen only to look up an optional suggestion list view once the base
 * view has been set up.
 */
package app.ads;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.feed.ui.EntrySearchFragment;

import com.normebex.app.R;

/**
 * The feed search with a suggestion list under the box (view "search_suggestions" when the layout
 * has one), which hides whenever the box gains or loses the focus (SearchFocusListener).
 */
public class AdSearchFragment extends EntrySearchFragment {
    public View suggestionList;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        suggestionList = view.findViewById(R.id.search_suggestions);
        // When the layout lacks that view, a detached placeholder View takes its place, so code
        // running after onViewCreated never finds suggestionList null.
        if (suggestionList == null) suggestionList = new View(requireContext());
    }
}
