/*
 * Shares a post's title and address as a plain-text ACTION_SEND. The dialog reads its share bundle
 * from its arguments; each button calls showShare with its target and then closes the dialog.
 * showShare, and its aliases show, showShareDialog and share, can also be called on any instance
 * without showing the dialog, passing the bundle directly.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.normebex.app.R;

import app.auth.ActivityHelper;
import app.ui.dialog.ActionClickListener;
import share.ShareTarget;

/**
 * The share dialog: one button per messenger (WhatsApp, Facebook, Telegram, Twitter) and one for
 * the system's share sheet, over the share bundle of ActivityHelper.buildShareBundle passed as its
 * arguments. showShare also shares straight to one target without the dialog.
 */
public class InfoDialog extends DialogFragment {

    /** The tag the share dialog is shown under. */
    public final String tag = "info_dialog";

    /** A dialog that shares the given bundle (see ActivityHelper.buildShareBundle). */
    public static InfoDialog newInstance(Bundle shareBundle) {
        // The bundle becomes the arguments, so it survives the fragment being recreated.
        InfoDialog dialog = new InfoDialog();
        dialog.setArguments(shareBundle);
        return dialog;
    }

    /**
     * Shares the bundle's title and address as plain text: to the target's app when it is
     * installed, else (and for ANDROID) through the system's chooser. Nothing happens when no app
     * can take it.
     */
    public void showShare(Activity activity, Bundle shareBundle, ShareTarget target) {
        if (activity == null || shareBundle == null) {
            return;
        }
        String title = shareBundle.getString("title", "");
        String url = shareBundle.getString("url", "");
        // A title with an empty url gives just the title, a url with no title gives just the url,
        // and both give the title and the url on separate lines.
        String text;
        if (TextUtils.isEmpty(title)) {
            text = url;
        } else if (TextUtils.isEmpty(url)) {
            text = title;
        } else {
            text = title + "\n" + url;
        }

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);

        // A null target, or one with no package (as the ANDROID choice is described), goes
        // straight to the chooser.
        String packageName = target == null ? null : target.packageName;
        if (packageName != null && ActivityHelper.isAppInstalled(activity, packageName)) {
            send.setPackage(packageName);
            try {
                activity.startActivity(send);
                return;
            } catch (ActivityNotFoundException ignored) {
                // The package is cleared so that the chooser below offers every app that can take
                // the text.
                send.setPackage(null);
            }
        }
        try {
            // The chooser call is also guarded, so a device with no app able to handle it just
            // does nothing.
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_title)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /** Same as showShare (the feed entry screen's name). */
    public void show(Activity activity, Bundle shareBundle, ShareTarget target) {
        showShare(activity, shareBundle, target);
    }

    /** Same as showShare (the feed entry pager screen's name). */
    public void showShareDialog(Activity activity, Bundle shareBundle, ShareTarget target) {
        showShare(activity, shareBundle, target);
    }

    /** Same as showShare (the module post screen's name). */
    public void share(Activity activity, Bundle shareBundle, ShareTarget target) {
        showShare(activity, shareBundle, target);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflated without a parent because AlertDialog supplies the container for the view.
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_share, null);
        view.findViewById(R.id.share_whatsapp).setOnClickListener(v -> shareAndDismiss(ShareTarget.WHATSAPP));
        view.findViewById(R.id.share_facebook).setOnClickListener(v -> shareAndDismiss(ShareTarget.FACEBOOK));
        // Telegram goes through ActionClickListener with this dialog and 2 rather than
        // shareAndDismiss, so what the click does is up to that listener.
        view.findViewById(R.id.share_telegram).setOnClickListener(new ActionClickListener(this, 2));
        view.findViewById(R.id.share_twitter).setOnClickListener(v -> shareAndDismiss(ShareTarget.TWITTER));
        view.findViewById(R.id.share_more).setOnClickListener(v -> shareAndDismiss(ShareTarget.ANDROID));
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.share_title)
                .setView(view)
                .create();
    }

    private void shareAndDismiss(ShareTarget target) {
        // Arguments missing (an instance not built by newInstance) make showShare return at once,
        // but the dialog still closes.
        showShare(requireActivity(), getArguments(), target);
        dismiss();
    }
}
