package app.auth;

import android.content.Context;
import android.text.TextUtils;

import com.normebex.app.model.streaming.StreamData;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import widget.ExpandableTextViewAttrs;

/** Conversions between posts, entries, their stream data and bundles. */
public final class BundleConverter {

    private BundleConverter() {}

    /** True when the content carries stream data that names no server, so nothing could play it. */
    public static boolean isFiltered(Context context, StreamData streamData) {
        return streamData != null && (streamData.servers == null || streamData.servers.isEmpty());
    }

    /** The stream data's title when it has one, else the given title. */
    public static String resolveTitle(StreamData streamData, String title) {
        if (streamData != null && !TextUtils.isEmpty(streamData.title)) {
            return streamData.title;
        }
        return title;
    }

    /** With stream data, the content without the element that carried it; else the content as is. */
    public static String resolveContent(StreamData streamData, String content) {
        if (streamData == null || TextUtils.isEmpty(content)) {
            return content;
        }
        Document document = Jsoup.parseBodyFragment(content);
        document.select(ExpandableTextViewAttrs.getStreamDataCssQuery()).remove();
        return document.body().html();
    }

    /** The stream data's thumb, poster or alternative thumb, the first that is set; else the given one. */
    public static String resolveThumbnail(StreamData streamData, String thumbnail) {
        if (streamData != null) {
            if (!TextUtils.isEmpty(streamData.thumb)) {
                return streamData.thumb;
            }
            if (!TextUtils.isEmpty(streamData.poster)) {
                return streamData.poster;
            }
            if (!TextUtils.isEmpty(streamData.thumbAlt)) {
                return streamData.thumbAlt;
            }
        }
        return thumbnail;
    }
}
