/*
 * Holds the listener that the positive button's handler forwards to; it is null until assigned.
 */
package screens;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

/**
 * A yes/no question whose positive tap app.ui.dialog.ActionClickListener kind 1 hands to
 * positiveListener before closing it. Nothing in the app shows one.
 */
public class ConfirmDialog extends DialogFragment {

    public DialogInterface.OnClickListener positiveListener;
}
