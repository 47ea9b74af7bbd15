/*
 * Long-press handler for the ADB dialog's disable button that toasts the button's current label;
 * returning false leaves the long click unconsumed.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public final class ToastLongClickListener implements View.OnLongClickListener {
    public final BaseUpdateActivity activity;
    public final Button button;

    public ToastLongClickListener(final BaseUpdateActivity activity, final Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final boolean onLongClick(final View v) {
        // Read at press time, so the current label is shown.
        final CharSequence text = this.button.getText();
        Toast.makeText(this.activity, text, Toast.LENGTH_SHORT).show();
        return false;
    }
}
