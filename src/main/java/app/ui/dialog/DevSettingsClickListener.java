/*
 * Click handler for the ADB dialog's disable button; it starts the system developer options screen
 * from the given activity.
 */
package app.ui.dialog;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

public final class DevSettingsClickListener implements View.OnClickListener {
    public final BaseUpdateActivity.UsbStateReceiver receiver;
    public final BaseUpdateActivity activity;

    public DevSettingsClickListener(final BaseUpdateActivity.UsbStateReceiver receiver, final BaseUpdateActivity activity) {
        this.receiver = receiver;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // The dialog is not dismissed here; it closes when the receiver later sees ADB off or USB
        // disconnected.
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        activity.startActivity(intent);
    }
}
