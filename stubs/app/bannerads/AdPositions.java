// Part of the stand-in for the list-ad wrapper library (admobadapter) that the app uses under its
// own names (app.bannerads / app.banner / app.ads.AdBanner / app.nativeads / app.nativead): where
// ads sit among the list rows. Ad k sits at adapter position first + k * (between + 1); at most
// limit ads, and only as many as have been fetched and fit the data.
package app.bannerads;

public final class AdPositions {
    private AdPositions() {}

    /** How many ads the list shows for this many fetched ads and data rows. */
    public static int shown(int first, int between, int limit, int fetched, int dataCount) {
        if (fetched <= 0 || dataCount < Math.max(first, 0) || limit <= 0) return 0;
        int step = Math.max(between, 1);
        int fit = (dataCount - Math.max(first, 0)) / step + 1;
        return Math.max(0, Math.min(Math.min(fetched, limit), fit));
    }

    /** Adapter position of ad k. */
    public static int adPosition(int first, int between, int k) {
        return Math.max(first, 0) + k * (Math.max(between, 1) + 1);
    }

    /** Index of the ad at this adapter position, or -1 for a data row. */
    public static int adIndexAt(int first, int between, int shown, int position) {
        for (int k = 0; k < shown; k++) {
            int p = adPosition(first, between, k);
            if (p == position) return k;
            if (p > position) break;
        }
        return -1;
    }

    /** Data index of the row at this adapter position (ads before it are skipped). */
    public static int toOriginal(int first, int between, int shown, int position) {
        int before = 0;
        for (int k = 0; k < shown; k++) {
            if (adPosition(first, between, k) < position) before++;
            else break;
        }
        return position - before;
    }

    /** Adapter position of the data row with this index. */
    public static int toAdapter(int first, int between, int shown, int original) {
        int position = original;
        for (int k = 0; k < shown; k++) {
            if (adPosition(first, between, k) <= position) position++;
            else break;
        }
        return position;
    }
}
