/*
 * Handles the "rate" tap by calling AppRater.rate, which also closes the rater's own dialog, and
 * then dismisses the dialog that was tapped.
 */
package rater;

import android.content.DialogInterface;

/** The prompt's "rate" button: to the store page, and no more prompts. */
public class RateClickListener implements DialogInterface.OnClickListener {

    public final AppRater appRater;

    public RateClickListener(AppRater appRater) {
        this.appRater = appRater;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        appRater.rate();
        dialog.dismiss();
    }
}
