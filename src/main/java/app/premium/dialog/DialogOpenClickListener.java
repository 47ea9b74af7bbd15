/*
 * Click handler that, on every tap, builds a new InfoDialog from the held arguments bundle and
 * shows it in the host fragment's parent fragment manager, using the new dialog's own tag.
 */
package app.premium.dialog;

import android.os.Bundle;
import android.view.View;

import dialogs.InfoDialog;

public final class DialogOpenClickListener implements View.OnClickListener {
    public final Bundle arguments;
    public final HostFragment fragment;

    public DialogOpenClickListener(HostFragment fragment, Bundle arguments) {
        this.fragment = fragment;
        this.arguments = arguments;
    }

    @Override
    public final void onClick(View view) {
        InfoDialog dialog = InfoDialog.newInstance(arguments);
        dialog.show(fragment.getParentFragmentManager(), dialog.getTag());
    }
}
