/*
 * Parses feed date text by trying a fixed list of patterns in turn and hands the resulting millis
 * to DateUtils for a relative phrase; unreadable text yields 0 millis and an empty string.
 */
package common;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Turns the date text of a feed entry into a relative time ("3 hours ago"). */
public final class DateHelper {
    /**
     * The order matters: DateFormat.parse(String) may read only a prefix of the text, so the bare
     * date pattern sits last, after the longer timestamp forms.
     */
    private static final String[] PATTERNS = {
            "EEE, dd MMM yyyy HH:mm:ss Z",
            "EEE, dd MMM yyyy HH:mm Z",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd",
    };

    private DateHelper() {}

    /** The date as milliseconds, or 0 when no known pattern reads it. */
    public static long parseMillis(String date) {
        if (TextUtils.isEmpty(date)) return 0L;
        for (String pattern : PATTERNS) {
            try {
                // A new formatter per attempt keeps calls from different threads off a shared
                // SimpleDateFormat; Locale.US lets English day and month names parse on any
                // device.
                Date parsed = new SimpleDateFormat(pattern, Locale.US).parse(date.trim());
                if (parsed != null) return parsed.getTime();
            } catch (ParseException | IllegalArgumentException ignored) {
            }
        }
        return 0L;
    }

    /** The relative time of the date, or "" when it cannot be read. */
    public static String formatDate(String date) {
        long millis = parseMillis(date);
        if (millis == 0L) return "";
        // A one-second resolution lets very recent entries show in seconds, and dates ahead of now
        // read as a time to come.
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
                DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
