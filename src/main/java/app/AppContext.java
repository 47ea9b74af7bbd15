/*
 * Wraps a Context by passing it straight to core.AppContext, adding no behaviour of its own.
 */
package app;

import android.content.Context;

/**
 * The Context that TokenHelper.getOneDriveAccessToken takes: any Context, wrapped; it is also the
 * Context the OneDrive token cache is written with (see core.AppContext).
 */
public class AppContext extends core.AppContext {

    public AppContext(Context base) {
        super(base);
    }
}
