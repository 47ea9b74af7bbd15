/*
 * Reuses the module search layout instead of a layout of its own and makes only its empty view
 * visible; every other child keeps the visibility the layout gives it. No arguments or state are
 * read, so every instance looks the same.
 */
package app.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.normebex.app.R;

/** The only page of a module home that has no categories: the "nothing here yet" view. */
public class EmptyStateFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_module_search, container, false);
        view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        return view;
    }
}
