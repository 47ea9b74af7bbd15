/*
 * A two-item dialog over a post bundle passed as the fragment's arguments. Item 0 stores the post
 * through PostStore.save under the module the bundle names and confirms with a toast. Item 1
 * shares the title and link as plain text through a chooser.
 */
package app.ads;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.normebex.app.R;

import app.tasks.PostStore;

/**
 * The menu of a related post: save it to the module's saved list, or share its title and link.
 * The post comes as its bundle (the keys of the post bundle, "m_module" choosing the module).
 */
public class PostMenuDialog extends DialogFragment {

    public static PostMenuDialog newInstance(Bundle post) {
        PostMenuDialog dialog = new PostMenuDialog();
        // The bundle is kept as the arguments, so onCreateDialog can read it back after the dialog
        // is recreated.
        dialog.setArguments(post);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle post = requireArguments();
        String[] items = {getString(R.string.micmub_save_post), getString(R.string.micmub_share_post)};
        return new AlertDialog.Builder(requireContext())
                .setTitle(post.getString("title", ""))
                .setItems(items, (d, which) -> {
                    // Only "MUB", in any letter case, selects Mub; any other value, or a missing
                    // m_module, saves under "MIC".
                    String module = "MUB".equalsIgnoreCase(post.getString("m_module")) ? "MUB" : "MIC";
                    if (which == 0) {
                        PostStore.save(requireContext(), module, post);
                        Toast.makeText(requireContext(), R.string.micmub_post_saved, Toast.LENGTH_SHORT).show();
                    } else {
                        String link = post.getString("b_url");
                        // For example, title A with link L shares "A", a newline, then "L"; a null
                        // or empty link leaves the title alone, and a missing title becomes "".
                        String text = post.getString("title", "") + (TextUtils.isEmpty(link) ? "" : "\n" + link);
                        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
                        startActivity(Intent.createChooser(send, getString(R.string.micmub_share_post)));
                    }
                })
                .create();
    }
}
