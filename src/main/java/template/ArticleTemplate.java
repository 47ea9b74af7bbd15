/*
 * Assembles a whole HTML document as one string for showing a feed entry. build writes a fixed
 * stylesheet, then the custom CSS, then the title, header and content blocks and an optional link
 * button. The title, header and content go in as raw HTML; only the link and its label are
 * escaped.
 */
package template;

import android.text.TextUtils;

/**
 * The page a feed entry is shown in: title, header line (feed / author / date), the content and a
 * "visit website" button, with the page's custom CSS. Class names content_x and bodywrap_x and the
 * id visitWeb are what the custom CSS rules address.
 */
public final class ArticleTemplate {
    private ArticleTemplate() {}

    public static String build(String titleHtml, String header, String link, String content, String customCss,
                               String visitWebsiteLabel) {
        StringBuilder page = new StringBuilder();
        // customCss is added after the built-in rules, so its rules win at equal specificity.
        page.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<style>body{margin:0;padding:12px;word-wrap:break-word;}")
                .append(".content_x img,.content_x iframe,.content_x video{max-width:100%;height:auto;}")
                .append("#entryHeader{opacity:.7;font-size:.85em;margin:4px 0 12px;}")
                .append("#visitWeb{display:block;margin:16px 0;text-align:center;}")
                .append(customCss == null ? "" : customCss)
                .append("</style></head><body><div class=\"bodywrap_x\">");
        // An empty or null title leaves out the whole h2.
        if (!TextUtils.isEmpty(titleHtml)) {
            page.append("<h2 id=\"entryTitle\">").append(titleHtml).append("</h2>");
        }
        // A null header or content becomes an empty block, so the layout keeps its structure.
        page.append("<div id=\"entryHeader\">").append(header == null ? "" : header).append("</div>")
                .append("<div class=\"content_x\">").append(content == null ? "" : content).append("</div>");
        // The button shows only when a link is given; htmlEncode keeps a quote or ampersand in the
        // link from breaking the href attribute.
        if (!TextUtils.isEmpty(link)) {
            page.append("<a id=\"visitWeb\" href=\"").append(TextUtils.htmlEncode(link)).append("\">")
                    .append(TextUtils.htmlEncode(visitWebsiteLabel == null ? "" : visitWebsiteLabel)).append("</a>");
        }
        return page.append("</div></body></html>").toString();
    }
}
