package app.auth;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Locale;

/** Small helpers about the device and about showing numbers. */
public final class ActivityHelper {

    private ActivityHelper() {}

    /**
     * The user's country as an upper-case ISO code: the mobile network's, else the SIM's, else the
     * locale's; "" when none is known.
     */
    public static String getCountryCode(Context context) {
        String country = "";
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getNetworkCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = telephony.getSimCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        }
        return country == null ? "" : country.toUpperCase(Locale.ROOT);
    }

    /** A whole number written as digits, in the given format (e.g. "1234567" as "1,234,567"). */
    public static String formatNumber(DecimalFormat format, String number) {
        return format.format(Long.parseLong(number.trim()));
    }
}
