/*
 * Joins three strings for messages with a StringBuilder. It cannot be instantiated.
 */
package auth;

/** String joining for the settings screen's messages. */
public final class StringHelper {

    private StringHelper() {}

    /** a + b + c; a null b or c is appended as "null". */
    public static String concatWithBuilder(String a, String b, String c) {
        // a must not be null: the StringBuilder(String) constructor throws NullPointerException
        // for it.
        return new StringBuilder(a).append(b).append(c).toString();
    }
}
