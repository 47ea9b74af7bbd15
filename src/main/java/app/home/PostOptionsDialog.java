/*
 * Dialog fragment with one action, sharing a post: newInstance stores the post bundle as
 * arguments, and onCreateDialog reads its "title" and "b_url" to build a plain-text send intent
 * that is shown through a chooser.
 */
package app.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.normebex.app.R;

/** The options of a related post (long press): share its link. */
public class PostOptionsDialog extends DialogFragment {

    public static PostOptionsDialog newInstance(Bundle post) {
        PostOptionsDialog dialog = new PostOptionsDialog();
        // Arguments are kept when the dialog is recreated, so the post is still there after
        // rotation.
        dialog.setArguments(post);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Missing arguments fall back to an empty bundle, giving an empty title and link instead
        // of a crash.
        final Bundle post = getArguments() == null ? new Bundle() : getArguments();
        String title = post.getString("title", "");
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setItems(new CharSequence[]{getString(R.string.share_title)}, (dialog, which) -> {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    send.putExtra(Intent.EXTRA_SUBJECT, title);
                    send.putExtra(Intent.EXTRA_TEXT, post.getString("b_url", ""));
                    try {
                        // The chooser lets the user pick the app; a failed launch is swallowed,
                        // and the dialog closes after the item tap in either case.
                        startActivity(Intent.createChooser(send, getString(R.string.share_title)));
                    } catch (Exception ignored) {
                        // No app can share.
                    }
                })
                .create();
    }
}
