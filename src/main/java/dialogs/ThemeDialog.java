/*
 * A single-choice list of the theme values; picking a different one updates AppTheme.current and
 * stores the value under "theme_app" in the default preferences, and any pick closes the dialog.
 */
package dialogs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.normebex.app.R;

import app.auth.AppTheme;
import app.auth.PrefsStore;

/**
 * Picks the app theme (the "theme_app" preference, as on the settings screen). A new choice is
 * written and the screens listening to that preference recreate themselves with it.
 */
public class ThemeDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final String[] values = getResources().getStringArray(R.array.pref_theme_values);
        final String current = PrefsStore.getThemeName(requireContext());
        // Stays 0, the first entry, when the stored name matches no value; the comparison ignores
        // case.
        int checked = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equalsIgnoreCase(current)) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.pref_title_theme)
                .setSingleChoiceItems(R.array.pref_theme_titles, checked, (dialog, which) -> {
                    String chosen = values[which];
                    // Choosing the theme already in use writes nothing, so no preference change is
                    // reported.
                    if (!chosen.equalsIgnoreCase(current)) {
                        // AppTheme.current is set before the preference write, so it already holds
                        // the new name when listeners react.
                        AppTheme.current.set(chosen);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
                        // apply writes in the background; listeners of the preferences are still
                        // told of the change.
                        prefs.edit().putString("theme_app", chosen).apply();
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
