/*
 * Long-press handler that toasts a button's label, casting its activity by kind: 0 expects a
 * BaseUpdateActivity and any other value a NoneActivity. Both branches behave the same apart from
 * the cast, and a kind that does not match the activity throws ClassCastException on long press.
 * Returning false leaves the event unconsumed.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.normebex.app.ui.activities.NoneActivity;

public final class CopyTextLongClickListener implements View.OnLongClickListener {
    public final AppCompatActivity target;
    public final Button button;
    // 0: target is a BaseUpdateActivity, otherwise a NoneActivity
    public final int kind;

    public CopyTextLongClickListener(final AppCompatActivity target, final Button button, final int kind) {
        this.kind = kind;
        this.target = target;
        this.button = button;
    }

    @Override
    public final boolean onLongClick(final View v) {
        switch (this.kind) {
            case 0: {
                final BaseUpdateActivity activity = (BaseUpdateActivity) target;
                Toast.makeText(activity, button.getText(), Toast.LENGTH_SHORT).show();
                return false;
            }
            default: {
                // The label is read at press time, so a label changed after construction is the
                // one shown.
                final NoneActivity activity = (NoneActivity) target;
                final CharSequence text = button.getText();
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }
}
