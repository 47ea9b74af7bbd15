/*
 * Names the two theme values and holds the current one in a static ObservableValue shared by the
 * whole app, starting at LIGHT.
 */
package app.auth;

import state.ObservableValue;

/**
 * The app theme by name ("LIGHT" or "DARK", as stored under the "theme_app" preference).
 */
public final class AppTheme {
    public static final String LIGHT = "LIGHT";
    public static final String DARK = "DARK";

    /** The theme in use; "LIGHT" until the app sets another. */
    public static final ObservableValue current = new ObservableValue(LIGHT);

    private AppTheme() {}
}
