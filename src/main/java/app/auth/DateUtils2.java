/*
 * Reads ISO 8601 dates into epoch milliseconds and ISO 8601 durations into clock text, returning 0
 * or "" on bad input instead of throwing.
 */
package app.auth;

import android.text.TextUtils;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Locale;

/** Dates and durations as the APIs write them (ISO 8601). */
public final class DateUtils2 {

    private DateUtils2() {}

    /**
     * The time of an ISO 8601 date-time ("2024-01-05T10:00:00Z") in epoch milliseconds. A time
     * without an offset is read as UTC when utc is true, else in the device's zone. 0 when the text
     * is empty or not a date-time.
     */
    public static long parseDateMillis(String date, boolean utc) {
        if (TextUtils.isEmpty(date)) {
            return 0L;
        }
        try {
            // Tried first, so text with an offset or Z uses that offset and ignores utc; only text
            // that this parser rejects falls through.
            return OffsetDateTime.parse(date).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            try {
                // Example: "2024-01-05T10:00:00" with utc false on a device at UTC+2 gives the
                // instant 08:00 UTC.
                LocalDateTime local = LocalDateTime.parse(date);
                return (utc ? local.atZone(ZoneOffset.UTC) : local.atZone(ZoneId.systemDefault())).toInstant().toEpochMilli();
            } catch (DateTimeParseException e2) {
                return 0L;
            }
        }
    }

    /**
     * An ISO 8601 duration ("PT5M30S") as a clock text: "05:30", or "01:02:03" from an hour up;
     * "" when the text is empty or not a duration.
     */
    public static String formatDuration(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return "";
        }
        try {
            long seconds = Duration.parse(duration).getSeconds();
            // Trace: PT1H2M3S is 3723 seconds, giving hours 1, minutes 2 and rest 3, printed as
            // "01:02:03". Days in the text count as 24-hour blocks of hours.
            long hours = seconds / 3600, minutes = (seconds % 3600) / 60, rest = seconds % 60;
            return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, rest)
                    : String.format(Locale.US, "%02d:%02d", minutes, rest);
        } catch (DateTimeParseException e) {
            return "";
        }
    }

    /** Same as parseDateMillis (the YouTube search worker's name). */
    public static long parseDate(String date, boolean utc) {
        return parseDateMillis(date, utc);
    }
}
