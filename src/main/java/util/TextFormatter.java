/*
 * Turns an HTML string into styled text through Html.fromHtml in legacy mode. The API annotation
 * makes lint demand an Android N check at each call.
 */
package util;

import android.os.Build;
import android.text.Html;

import androidx.annotation.RequiresApi;

/** HTML to displayable text on Android N and later. */
public final class TextFormatter {

    private TextFormatter() {}

    @RequiresApi(Build.VERSION_CODES.N)
    public static CharSequence formatText(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
