// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError: only the members this
// app calls. noFill() is the error every load of this stand-in reports.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The error that the SDK gives when no ad is available for a request (code 3). */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }
}
