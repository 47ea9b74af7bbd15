/*
 * Stand-in for the Blogger API v3 (posts.list, posts.search, posts.get, posts.getByPath), part of
 * ContentServer: blogs are <data>/blogger/{blogId}.json, each a JSON array of Blogger post objects.
 */
package contentstub;

import static contentstub.ContentServer.instant;
import static contentstub.ContentServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import contentstub.ContentServer.Reply;
import contentstub.ContentServer.Req;

class BloggerApi {
    private final ContentServer server;

    BloggerApi(ContentServer server) {
        this.server = server;
    }

    /** rest: blogs/{blogId}/posts[/search|/bypath|/{postId}] */
    Reply handle(Req req, String rest) throws IOException {
        String[] p = rest.split("/");
        if (p.length < 2 || !p[0].equals("blogs") || p.length > 4 || (p.length > 2 && !p[2].equals("posts"))) {
            return error(404, "notFound", "Not Found");
        }
        String blogId = p[1];
        JsonArray posts = blogId.matches("[\\w-]+") ? server.array("blogger/" + blogId + ".json") : null;
        if (posts == null) return error(404, "notFound", "Blog not found: " + blogId);
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : posts) all.add(post(e.getAsJsonObject().deepCopy(), blogId, req));

        if (p.length == 2) {
            // Blogger's blog resource also carries the name, description, URL and dates; this
            // reply gives only kind, id and the post count.
            JsonObject blog = new JsonObject();
            blog.addProperty("kind", "blogger#blog");
            blog.addProperty("id", blogId);
            JsonObject count = new JsonObject();
            count.addProperty("totalItems", all.size());
            blog.add("posts", count);
            return Reply.json(200, blog);
        }
        if (p.length == 4 && p[3].equals("bypath")) {
            String path = req.q("path");
            // Blogger matches the path exactly and rejects a request without one as a bad request;
            // here any post whose url ends with the path matches, and an empty path gives 404.
            return one(all.stream().filter(o -> !path.isEmpty() && str(o, "url").endsWith(path)), "Post not found: " + path);
        }
        if (p.length == 4 && !p[3].equals("search")) {
            return one(all.stream().filter(o -> str(o, "id").equals(p[3])), "Post not found: " + p[3]);
        }
        boolean search = p.length == 4;
        // Only the parameters read in this method are honoured; others that Blogger accepts on
        // posts.list, such as status and view, are ignored.
        String orderBy = req.q("orderBy").isEmpty() ? "published" : req.q("orderBy");
        if (!orderBy.equals("published") && !orderBy.equals("updated")) {
            return error(400, "invalid", "Invalid value for orderBy: " + orderBy);
        }
        Stream<JsonObject> s = all.stream();
        if (search) {
            String q = req.q("q");
            s = s.filter(o -> ContentServer.matches(q, str(o, "title"), str(o, "content")));
        } else {
            List<String> labels = req.csv("labels");
            if (!labels.isEmpty()) s = s.filter(o -> hasAnyLabel(o, labels));
            Instant since = req.q("startDate").isEmpty() ? null : instant(req.q("startDate"));
            Instant until = req.q("endDate").isEmpty() ? null : instant(req.q("endDate"));
            if (since != null) s = s.filter(o -> !instant(str(o, "published")).isBefore(since));
            if (until != null) s = s.filter(o -> instant(str(o, "published")).isBefore(until));
        }
        List<JsonObject> hits = s.sorted(Comparator.comparing((JsonObject o) -> instant(str(o, orderBy))).reversed()).toList();

        int max = req.intParam("maxResults", 10);
        int from = ContentServer.offset(req.q("pageToken"));
        if (max < 1 || max > 500) return error(400, "invalid", "Invalid value for maxResults: " + req.q("maxResults"));
        if (from < 0) return error(400, "invalid", "Invalid pageToken");
        JsonObject list = new JsonObject();
        list.addProperty("kind", "blogger#postList");
        JsonArray items = new JsonArray();
        hits.stream().skip(from).limit(max).forEach(items::add);
        list.add("items", items);
        if (from + max < hits.size()) list.addProperty("nextPageToken", ContentServer.token(from + max));
        return Reply.json(200, list);
    }

    private static boolean hasAnyLabel(JsonObject post, List<String> labels) {
        JsonArray own = post.has("labels") && post.get("labels").isJsonArray() ? post.getAsJsonArray("labels") : new JsonArray();
        for (JsonElement l : own) if (labels.contains(l.getAsString())) return true;
        return false;
    }

    /** A stored post as served: kind and blog id filled in; without content when fetchBodies=false, without images when fetchImages=false. */
    private static JsonObject post(JsonObject o, String blogId, Req req) {
        if (!o.has("kind")) o.addProperty("kind", "blogger#post");
        if (!o.has("blog")) {
            JsonObject blog = new JsonObject();
            blog.addProperty("id", blogId);
            o.add("blog", blog);
        }
        if (req.q("fetchBodies").equals("false")) o.remove("content");
        if (req.q("fetchImages").equals("false")) o.remove("images");
        return o;
    }

    private static Reply one(Stream<JsonObject> found, String notFound) {
        return found.findFirst().map(o -> Reply.json(200, o)).orElseGet(() -> error(404, "notFound", notFound));
    }

    /** Google API error shape: {"error":{"code","message","errors":[{domain,reason,message}]}} */
    static Reply error(int code, String reason, String message) {
        JsonObject detail = new JsonObject();
        detail.addProperty("domain", "global");
        detail.addProperty("reason", reason);
        detail.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject err = ContentServer.error(code, message);
        err.add("errors", errors);
        JsonObject body = new JsonObject();
        body.add("error", err);
        return Reply.json(code, body);
    }
}
