/*
 * Choice handler for a font size dialog that saves the picked index as a string under
 * entry_detail_font_size.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import androidx.preference.PreferenceManager;

public final class FontSizeClickListener implements DialogInterface.OnClickListener {
    public final AdBannerActivity owner;
    // index of the currently selected font size
    public final int size;

    public FontSizeClickListener(final AdBannerActivity owner, final int size) {
        this.owner = owner;
        this.size = size;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Picking the size already selected cancels without writing: with size 2, which 2 leaves
        // the preference alone, while which 3 stores "3" and dismisses.
        if (size == which) {
            dialog.cancel();
        } else {
            final String value = String.valueOf(which);
            PreferenceManager.getDefaultSharedPreferences(owner).edit().putString("entry_detail_font_size", value)
                    .apply();
            dialog.dismiss();
        }
    }
}
