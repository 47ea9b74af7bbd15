/*
 * A confirm dialog for premium content; its arguments, the post bundle, are passed unchanged to
 * PremiumBottomSheet when the user subscribes.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.premium.dialog.PremiumBottomSheet;

import com.normebex.app.R;

/**
 * Says what premium content is. Its arguments are the post's bundle ("title" names the post);
 * "Subscribe" opens the premium sheet for that post.
 */
public class PremiumInfoDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Bundle args = getArguments();
        String title = args != null ? args.getString("title") : null;
        return new AlertDialog.Builder(requireContext())
                .setTitle(TextUtils.isEmpty(title) ? getString(R.string.dialog_premium_info_title) : title)
                .setMessage(R.string.dialog_premium_info_message)
                .setPositiveButton(R.string.subscribe, (dialog, which) -> {
                    // The click can arrive after the fragment has been detached, when
                    // getParentFragmentManager would throw, so nothing is shown then.
                    if (isAdded()) {
                        // With no arguments the sheet gets an empty bundle rather than null.
                        PremiumBottomSheet sheet = PremiumBottomSheet.newInstance(args != null ? args : new Bundle());
                        sheet.show(getParentFragmentManager(), "premium_sheet");
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
