/*
 * A terms dialog whose only argument decides whether a second button appears that finishes the
 * hosting activity.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.normebex.app.R;

/**
 * The terms of the YouTube content shown in the app (the YouTube lists and search): a dialog with
 * the terms text and an OK button. newInstance(true) also offers to leave the screen that asked.
 */
public class LegalDocsDialogFragment extends DialogFragment {

    public static LegalDocsDialogFragment newInstance(boolean closeHostOnDecline) {
        LegalDocsDialogFragment fragment = new LegalDocsDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("close_host_on_decline", closeHostOnDecline);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Missing arguments count as false, so only the OK button shows.
        boolean closeHost = getArguments() != null && getArguments().getBoolean("close_host_on_decline");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.menu_terms)
                .setMessage(R.string.youtube_terms_text)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dismiss());
        if (closeHost) {
            // Finishes the activity rather than just the dialog, so declining the terms leaves the
            // screen that opened them.
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> requireActivity().finish());
        }
        return builder.create();
    }
}
