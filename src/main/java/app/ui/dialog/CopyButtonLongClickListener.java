/*
 * Long-press handler that shows the button's current label as a short toast; returning false
 * leaves the long click unconsumed, so other long-press handling can still run.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public final class CopyButtonLongClickListener implements View.OnLongClickListener {
    public final BaseUpdateActivity activity;
    public final Button button;

    public CopyButtonLongClickListener(final BaseUpdateActivity activity, final Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final boolean onLongClick(final View v) {
        // Read at press time, so label changes made after construction are shown.
        final CharSequence text = this.button.getText();
        Toast.makeText(this.activity, text, Toast.LENGTH_SHORT).show();
        return false;
    }
}
