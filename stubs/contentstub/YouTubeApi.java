/*
 * Stand-in for the YouTube Data API v3 (search.list for videos, videos.list), part of ContentServer:
 * the videos are <data>/youtube/videos.json, a JSON array of video resources. search.list's default
 * "relevance" order is newest first among the videos whose title has every word of q.
 */
package contentstub;

import static contentstub.ContentServer.instant;
import static contentstub.ContentServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import contentstub.ContentServer.Reply;
import contentstub.ContentServer.Req;

/**
 * Rejects unknown routes and a missing part, then either looks up each requested id for
 * videos.list or filters, sorts and pages the videos for search.list, building search results that
 * carry the video id and, when asked, its snippet.
 */
class YouTubeApi {
    private final ContentServer server;

    YouTubeApi(ContentServer server) {
        this.server = server;
    }

    /** rest: search | videos */
    Reply handle(Req req, String rest) throws IOException {
        if (!rest.equals("search") && !rest.equals("videos")) return BloggerApi.error(404, "notFound", "Not Found");
        List<String> parts = req.csv("part");
        if (parts.isEmpty()) return BloggerApi.error(400, "required", "Required parameter: part");
        JsonArray data = server.array("youtube/videos.json");
        List<JsonObject> all = new ArrayList<>();
        if (data != null) for (JsonElement e : data) all.add(e.getAsJsonObject());
        JsonObject list = new JsonObject();
        JsonArray items = new JsonArray();

        if (rest.equals("videos")) {
            list.addProperty("kind", "youtube#videoListResponse");
            for (String id : req.csv("id")) {
                all.stream().filter(v -> str(v, "id").equals(id)).findFirst().ifPresent(v -> items.add(only(v, parts)));
            }
            list.add("pageInfo", pageInfo(items.size(), items.size()));
            list.add("items", items);
            return Reply.json(200, list);
        }

        String q = req.q("q"), order = req.q("order").isEmpty() ? "relevance" : req.q("order");
        String eventType = req.q("eventType"), channelId = req.q("channelId");
        Stream<JsonObject> s = all.stream().filter(v -> ContentServer.matches(q, str(v, "snippet.title")));
        // The real search.list requires type=video whenever eventType is set; this stub neither
        // reads type nor rejects a request without it.
        if (!eventType.isEmpty()) s = s.filter(v -> str(v, "snippet.liveBroadcastContent").equals(eventType.equals("completed") ? "none" : eventType));
        if (!channelId.isEmpty()) s = s.filter(v -> str(v, "snippet.channelId").equals(channelId));
        Comparator<JsonObject> sort = switch (order) {
            case "title" -> Comparator.comparing((JsonObject v) -> str(v, "snippet.title").toLowerCase(Locale.ROOT));
            case "viewCount" -> Comparator.comparingLong((JsonObject v) -> views(v)).reversed();
            case "date", "relevance" -> Comparator.comparing((JsonObject v) -> instant(str(v, "snippet.publishedAt"))).reversed();
            default -> null;
        };
        if (sort == null) return BloggerApi.error(400, "invalidParameter", "Invalid value for order: " + order);
        List<JsonObject> hits = s.sorted(sort).toList();

        int max = req.intParam("maxResults", 5), from = ContentServer.offset(req.q("pageToken"));
        if (max < 0 || max > 50) return BloggerApi.error(400, "invalidParameter", "Invalid value for maxResults: " + req.q("maxResults"));
        if (from < 0) return BloggerApi.error(400, "invalidPageToken", "The request specifies an invalid page token.");
        list.addProperty("kind", "youtube#searchListResponse");
        if (max > 0 && from + max < hits.size()) list.addProperty("nextPageToken", ContentServer.token(from + max));
        if (from > 0) list.addProperty("prevPageToken", ContentServer.token(Math.max(0, from - max)));
        if (!req.q("regionCode").isEmpty()) list.addProperty("regionCode", req.q("regionCode"));
        list.add("pageInfo", pageInfo(hits.size(), max));
        list.add("items", items);
        hits.stream().skip(from).limit(max).forEach(v -> {
            JsonObject id = new JsonObject(), item = new JsonObject();
            id.addProperty("kind", "youtube#video");
            id.addProperty("videoId", str(v, "id"));
            item.addProperty("kind", "youtube#searchResult");
            item.add("id", id);
            // The whole video snippet is copied, whereas a real search result snippet holds only a
            // subset of the video's snippet fields, without tags for example.
            if (parts.contains("snippet") && v.has("snippet")) item.add("snippet", v.get("snippet"));
            items.add(item);
        });
        return Reply.json(200, list);
    }

    /** A video resource with only the requested parts (plus kind and id). */
    private static JsonObject only(JsonObject v, List<String> parts) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", "youtube#video");
        o.add("id", v.get("id"));
        for (String part : parts) if (v.has(part)) o.add(part, v.get(part));
        return o;
    }

    private static long views(JsonObject v) {
        try {
            return Long.parseLong(str(v, "statistics.viewCount"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject pageInfo(int total, int perPage) {
        JsonObject o = new JsonObject();
        o.addProperty("totalResults", total);
        o.addProperty("resultsPerPage", perPage);
        return o;
    }
}
