/*
 * Wraps Jsoup.parse so that a null string is parsed as empty input.
 */
package html;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/** Parses an HTML fragment or page into a jsoup document. */
public final class Html {
    private Html() {}

    public static Document parse(String html) {
        return Jsoup.parse(html == null ? "" : html);
    }
}
