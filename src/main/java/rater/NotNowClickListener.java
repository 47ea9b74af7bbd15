/*
 * Handles the "not now" tap by resetting the rater's counters in the default preferences, which
 * restarts the wait before the prompt shows again, and then closes the dialog.
 */
package rater;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The prompt's "not now" button: closes it and starts the count again, so it comes back after as
 * many launches and days as the first time (MyMainActivity's prompt counts them).
 */
public class NotNowClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only a Dialog gives a Context; for any other DialogInterface the counters stay as they
        // were, but it is still dismissed.
        if (dialog instanceof Dialog) {
            Context context = ((Dialog) dialog).getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A count of 0 and a first launch of now make the prompt wait again.
            prefs.edit()
                    .putLong("app_rater_launch_count", 0L)
                    .putLong("app_rater_date_first_launch", System.currentTimeMillis())
                    .apply();
        }
        dialog.dismiss();
    }
}
