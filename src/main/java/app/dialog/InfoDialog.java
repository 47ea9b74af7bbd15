/*
 * Gives the post detail screen a dialogs.InfoDialog whose factory stores the caller's bundle as
 * the fragment arguments, which Android keeps when the fragment is recreated.
 */
package app.dialog;

import android.os.Bundle;

/**
 * The share dialog under the name the post detail screen imports: it is dialogs.InfoDialog
 * itself, with a newInstance of this type.
 */
public class InfoDialog extends dialogs.InfoDialog {

    /** A dialog that shares the given bundle (see dialogs.InfoDialog.newInstance). */
    public static InfoDialog newInstance(Bundle shareBundle) {
        InfoDialog dialog = new InfoDialog();
        dialog.setArguments(shareBundle);
        return dialog;
    }
}
