/*
 * A static helper over AppCompatResources.getDrawable, which can inflate vector drawables on older
 * platforms, returning null for a null context.
 */
package app.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/** Loads a drawable resource, vector drawables included, on every API level. */
public final class DrawableLoader {

    private DrawableLoader() {
    }

    /** The drawable {@code resId}, or null when the context is gone or the resource is missing. */
    public static Drawable getDrawable(Context context, int resId) {
        if (context == null) {
            return null;
        }
        // Any exception, such as Resources.NotFoundException for a bad id, becomes null, so
        // callers must handle a null drawable.
        try {
            return AppCompatResources.getDrawable(context, resId);
        } catch (Exception e) {
            return null;
        }
    }
}
