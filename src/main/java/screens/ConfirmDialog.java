package screens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.normebex.app.R;

import app.ui.dialog.ActionClickListener;

/**
 * A yes/no question: title and message from the arguments ("title", "message"); the positive
 * button hands the tap to positiveListener and closes, the negative one only closes.
 */
public class ConfirmDialog extends DialogFragment {

    /** Told about a tap on the positive button; may be null (then the button only closes). */
    public DialogInterface.OnClickListener positiveListener;

    public static ConfirmDialog newInstance(String title, String message,
            DialogInterface.OnClickListener positiveListener) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.positiveListener = positiveListener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_confirm, null);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        TextView title = view.findViewById(R.id.dialogTitle);
        TextView message = view.findViewById(R.id.dialogMessage);
        title.setText(args.getString("title", ""));
        title.setVisibility(TextUtils.isEmpty(title.getText()) ? View.GONE : View.VISIBLE);
        message.setText(args.getString("message", ""));
        if (positiveListener == null) {
            positiveListener = (dialog, which) -> { };
        }
        Button positive = view.findViewById(R.id.btnPositive);
        positive.setOnClickListener(new ActionClickListener(this, 1));
        Button negative = view.findViewById(R.id.btnNegative);
        negative.setOnClickListener(v -> dismiss());
        return new AlertDialog.Builder(requireContext()).setView(view).create();
    }
}
