/*
 * On a long press, toasts the button's text as it reads at that moment, so a relabelled button
 * shows its current label. The activity serves as the toast's context.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.normebex.app.ui.activities.NoneActivity;

/** Long press on a NoneActivity dialog button: toasts its label and leaves the press unconsumed. */
public final class CancelLongClickListener implements View.OnLongClickListener {
    public final NoneActivity activity;
    public final Button button;

    public CancelLongClickListener(final NoneActivity activity, final Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final boolean onLongClick(final View v) {
        Toast.makeText(activity, button.getText(), Toast.LENGTH_SHORT).show();
        return false;
    }
}
