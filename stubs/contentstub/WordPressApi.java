/*
 * Stand-in for a WordPress site's REST API v2 posts route (wp-json/wp/v2/posts), part of
 * ContentServer: sites are <data>/wordpress/{site}.json, each a JSON array of WordPress post objects,
 * served at /wp/{site}/wp-json/wp/v2/posts[/{id}] with WordPress's filters, ordering, paging and errors.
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
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import contentstub.ContentServer.Reply;
import contentstub.ContentServer.Req;

/**
 * Checks the route and loads the site's array, then either returns one post by id or validates the
 * list parameters. For a list it filters by category, tag, include, exclude and search, sorts,
 * drops the offset and slices out the page, reporting the counts in X-WP-Total and
 * X-WP-TotalPages. A new instance serves each request and keeps no state beyond the server
 * reference.
 */
class WordPressApi {
    private static final Set<String> ORDER_BY = Set.of("date", "modified", "id", "include", "relevance", "slug", "title");
    private final ContentServer server;

    WordPressApi(ContentServer server) {
        this.server = server;
    }

    /** rest: {site}/wp-json/wp/v2/posts[/{id}] */
    Reply handle(Req req, String rest) throws IOException {
        String[] p = rest.split("/");
        JsonArray data = p.length >= 5 && p.length <= 6 && p[0].matches("[\\w.-]+") && p[1].equals("wp-json")
                && p[2].equals("wp") && p[3].equals("v2") && p[4].equals("posts") ? server.array("wordpress/" + p[0] + ".json") : null;
        if (data == null) return error(404, "rest_no_route", "No route was found matching the URL and request method.");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : data) all.add(e.getAsJsonObject());
        if (p.length == 6) {
            return all.stream().filter(o -> str(o, "id").equals(p[5])).findFirst().map(o -> Reply.json(200, o))
                    .orElseGet(() -> error(404, "rest_post_invalid_id", "Invalid post ID."));
        }

        List<Long> categories, categoriesExclude, tags, tagsExclude, include, exclude;
        try {
            categories = ids(req, "categories");
            categoriesExclude = ids(req, "categories_exclude");
            tags = ids(req, "tags");
            tagsExclude = ids(req, "tags_exclude");
            include = ids(req, "include");
            exclude = ids(req, "exclude");
        } catch (NumberFormatException e) {
            return invalid("id lists", "must be comma-separated integers");
        }
        int page = req.intParam("page", 1), perPage = req.intParam("per_page", 10), offset = req.intParam("offset", 0);
        String search = req.q("search").trim();
        String orderBy = req.q("orderby").isEmpty() ? (search.isEmpty() ? "date" : "relevance") : req.q("orderby");
        String order = req.q("order").isEmpty() ? "desc" : req.q("order");
        // A page or per_page that is not an integer reaches these checks as Integer.MIN_VALUE and
        // gets the range message, whereas WordPress answers that the parameter is not of type
        // integer.
        if (page < 1) return invalid("page", "page must be greater than or equal to 1");
        if (perPage < 1 || perPage > 100) return invalid("per_page", "per_page must be between 1 (inclusive) and 100 (inclusive)");
        if (offset < 0) return invalid("offset", "offset is not of type integer.");
        if (!ORDER_BY.contains(orderBy)) return invalid("orderby", "orderby is not one of " + String.join(", ", ORDER_BY) + ".");
        if (!order.equals("asc") && !order.equals("desc")) return invalid("order", "order is not one of asc, desc.");
        if (orderBy.equals("relevance") && search.isEmpty()) {
            return error(400, "rest_no_search_term_defined", "You need to define a search term to order by relevance.");
        }
        if (orderBy.equals("include") && include.isEmpty()) {
            return error(400, "rest_orderby_include_missing_include", "You need to define an include parameter to order by include.");
        }

        Stream<JsonObject> s = all.stream();
        if (!categories.isEmpty()) s = s.filter(o -> anyOf(o, "categories", categories));
        if (!categoriesExclude.isEmpty()) s = s.filter(o -> !anyOf(o, "categories", categoriesExclude));
        if (!tags.isEmpty()) s = s.filter(o -> anyOf(o, "tags", tags));
        if (!tagsExclude.isEmpty()) s = s.filter(o -> !anyOf(o, "tags", tagsExclude));
        if (!include.isEmpty()) s = s.filter(o -> include.contains(id(o)));
        if (!exclude.isEmpty()) s = s.filter(o -> !exclude.contains(id(o)));
        if (!search.isEmpty()) {
            s = s.filter(o -> ContentServer.matches(search, str(o, "title.rendered"), str(o, "excerpt.rendered"), str(o, "content.rendered")));
        }
        Comparator<JsonObject> byDate = Comparator.comparing((JsonObject o) -> instant(str(o, "date"))).thenComparing(WordPressApi::id);
        Comparator<JsonObject> sort = switch (orderBy) {
            case "relevance" -> Comparator.comparingInt((JsonObject o) -> relevance(o, search)).thenComparing(byDate.reversed());
            case "include" -> Comparator.comparingInt((JsonObject o) -> include.indexOf(id(o)));
            case "id" -> Comparator.comparing(WordPressApi::id);
            case "title" -> Comparator.comparing((JsonObject o) -> str(o, "title.rendered").toLowerCase(Locale.ROOT));
            case "slug" -> Comparator.comparing((JsonObject o) -> str(o, "slug"));
            case "modified" -> Comparator.comparing((JsonObject o) -> instant(str(o, o.has("modified") ? "modified" : "date")));
            default -> byDate;
        };
        if (order.equals("desc") && !orderBy.equals("relevance") && !orderBy.equals("include")) sort = sort.reversed();
        // WordPress uses a nonzero offset in place of page, but here the page slice below still
        // applies after the offset hits are skipped: offset=5&page=2 with per_page 10 returns hits
        // 16 to 25, where WordPress would return hits 6 to 15.
        List<JsonObject> hits = s.sorted(sort).skip(offset).toList();

        int total = hits.size(), pages = (total + perPage - 1) / perPage;
        if (page > Math.max(pages, 1)) {
            return error(400, "rest_post_invalid_page_number", "The page number requested is larger than the number of pages available.");
        }
        JsonArray out = new JsonArray();
        hits.stream().skip((long) (page - 1) * perPage).limit(perPage).forEach(out::add);
        return Reply.json(200, out).with("X-WP-Total", String.valueOf(total)).with("X-WP-TotalPages", String.valueOf(pages));
    }

    /** WordPress's search order: title has the phrase, all words, any word; excerpt, content has the phrase. */
    private static int relevance(JsonObject o, String search) {
        String q = search.toLowerCase(Locale.ROOT), title = str(o, "title.rendered").toLowerCase(Locale.ROOT);
        String[] words = q.split("\\s+");
        if (title.contains(q)) return 0;
        if (Stream.of(words).allMatch(title::contains)) return 1;
        if (Stream.of(words).anyMatch(title::contains)) return 2;
        if (str(o, "excerpt.rendered").toLowerCase(Locale.ROOT).contains(q)) return 3;
        if (str(o, "content.rendered").toLowerCase(Locale.ROOT).contains(q)) return 4;
        return 5;
    }

    private static List<Long> ids(Req req, String name) {
        return req.csv(name).stream().map(Long::parseLong).collect(Collectors.toList());
    }

    private static Long id(JsonObject o) {
        return o.has("id") ? o.get("id").getAsLong() : 0L;
    }

    private static boolean anyOf(JsonObject o, String field, List<Long> wanted) {
        if (!o.has(field) || !o.get(field).isJsonArray()) return false;
        for (JsonElement e : o.getAsJsonArray(field)) if (wanted.contains(e.getAsLong())) return true;
        return false;
    }

    private static Reply invalid(String param, String why) {
        JsonObject body = errorBody(400, "rest_invalid_param", "Invalid parameter(s): " + param), params = new JsonObject();
        params.addProperty(param, why);
        body.getAsJsonObject("data").add("params", params);
        return Reply.json(400, body);
    }

    static Reply error(int status, String code, String message) {
        return Reply.json(status, errorBody(status, code, message));
    }

    /** WordPress error shape: {"code","message","data":{"status"}} */
    private static JsonObject errorBody(int status, String code, String message) {
        JsonObject body = new JsonObject(), data = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        data.addProperty("status", status);
        body.add("data", data);
        return body;
    }
}
