/*
 * Stand-in for the app's outside content servers (Blogger API v3, WordPress REST v2, YouTube Data
 * API v3, feed files, scraped HTML pages and the Firebase Remote Config values): one small HTTP
 * server on 127.0.0.1 (any free port) over a data folder. Data is read on every request, so a test
 * may write files while the server runs.
 *
 *   GET /remote-config                                 <data>/remote_config.json as a flat object
 *   GET /blogger/v3/blogs/{blogId}/posts[/search|/bypath|/{postId}]   <data>/blogger/{blogId}.json
 *   GET /wp/{site}/wp-json/wp/v2/posts[/{id}]          <data>/wordpress/{site}.json
 *   GET /youtube/v3/search, /youtube/v3/videos         <data>/youtube/videos.json
 *   GET /files/{path}                                  <data>/files/{path}; a feed file asked with
 *                                                      ?s=words keeps only the items and entries whose
 *                                                      text holds the words (a site's own feed search)
 *   POST /token                                        a sign-in service's token endpoint: a multipart
 *                                                      form with at least one field gets {token_type
 *                                                      "Bearer", a fresh random access_token, expires_in
 *                                                      3600}; an empty form gets 400 invalid_request
 *
 * In every data file the text {{server}} is replaced by url() (e.g. "{{server}}files/img/a.png").
 * In remote_config.json a value that is an object or array is served as its JSON text (a string).
 * Paths listed one a line in <data>/files/forbidden.txt (relative to files/, e.g. feeds/news.rss)
 * answer 403 to clients whose User-Agent starts with "okhttp" (OkHttp's default) and are served to
 * any other client, as sites that block bare HTTP libraries do.
 */
package contentstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses each request's raw query into a decoded map, wraps path, query and User-Agent in a Req,
 * and routes it by path prefix either to a new BloggerApi, WordPressApi or YouTubeApi object or to
 * the built-in config, token and file handlers. Each of these returns a Reply, which handle writes
 * out. Any RuntimeException or IOException during routing becomes a 500 JSON error. start must run
 * before url() is used, because data files embed that URL; until then the port is 0.
 */
public class ContentServer {
    static final Gson GSON = new Gson();

    private final File dataDir;
    private HttpServer server;
    private int port;

    public ContentServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on a free loopback port and returns it. */
    public synchronized int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        port = server.getAddress().getPort();
        return port;
    }

    public int port() {
        return port;
    }

    /** "http://127.0.0.1:PORT/" */
    public String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** One request: path below the server root (no leading slash), query, User-Agent. */
    record Req(String path, Map<String, String> query, String userAgent) {
        String q(String name) {
            String v = query.get(name);
            return v == null ? "" : v;
        }

        int intParam(String name, int def) {
            try {
                return q(name).isEmpty() ? def : Integer.parseInt(q(name).trim());
            } catch (NumberFormatException e) {
                return Integer.MIN_VALUE;
            }
        }

        List<String> csv(String name) {
            return Arrays.stream(q(name).split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
        }
    }

    /** One answer. */
    record Reply(int status, String type, byte[] body, Map<String, String> headers) {
        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=UTF-8",
                    GSON.toJson(body).getBytes(StandardCharsets.UTF_8), Map.of());
        }

        Reply with(String header, String value) {
            Map<String, String> h = new LinkedHashMap<>(headers);
            h.put(header, value);
            return new Reply(status, type, body, h);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String raw = ex.getRequestURI().getRawQuery();
            Map<String, String> query = new LinkedHashMap<>();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            String ua = ex.getRequestHeaders().getFirst("User-Agent");
            Req req = new Req(ex.getRequestURI().getPath().replaceFirst("^/+", ""), query, ua == null ? "" : ua);
            if ("POST".equals(ex.getRequestMethod()) && req.path().equals("token")) {
                reply = token(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else {
                reply = "GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())
                        ? route(req) : Reply.json(405, error(405, "Method not allowed"));
            }
        } catch (RuntimeException | IOException e) {
            reply = Reply.json(500, error(500, String.valueOf(e)));
        }
        reply.headers().forEach(ex.getResponseHeaders()::set);
        ex.getResponseHeaders().set("Content-Type", reply.type());
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status(), head ? -1 : reply.body().length == 0 ? -1 : reply.body().length);
        if (!head && reply.body().length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body());
            }
        }
        ex.close();
    }

    private Reply route(Req req) throws IOException {
        String p = req.path();
        if (p.equals("remote-config")) return remoteConfig();
        if (p.startsWith("blogger/v3/")) return new BloggerApi(this).handle(req, p.substring(11));
        if (p.startsWith("wp/")) return new WordPressApi(this).handle(req, p.substring(3));
        if (p.startsWith("youtube/v3/")) return new YouTubeApi(this).handle(req, p.substring(11));
        if (p.startsWith("files/")) return file(req, p.substring(6));
        return Reply.json(404, error(404, "Not found: /" + p));
    }

    private Reply remoteConfig() throws IOException {
        File f = new File(dataDir, "remote_config.json");
        JsonObject flat = new JsonObject();
        if (f.isFile()) {
            for (Entry<String, JsonElement> e : JsonParser.parseString(text(f)).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonPrimitive()) flat.add(e.getKey(), v);
                else if (!v.isJsonNull()) flat.addProperty(e.getKey(), v.toString());
            }
        }
        return Reply.json(200, flat);
    }

    /** The token endpoint: a form with a named field gets a new random bearer token. */
    private static Reply token(String form) {
        JsonObject o = new JsonObject();
        // Only the text form-data; name= is looked for, so any multipart field gets a token and no
        // client credentials or grant type are checked, whereas a real OAuth token endpoint
        // refuses a request whose credentials are wrong.
        if (!form.contains("form-data; name=")) {
            o.addProperty("error", "invalid_request");
            return Reply.json(400, o);
        }
        o.addProperty("token_type", "Bearer");
        o.addProperty("access_token", UUID.randomUUID().toString());
        o.addProperty("expires_in", 3600);
        return Reply.json(200, o);
    }

    private Reply file(Req req, String rel) throws IOException {
        File root = new File(dataDir, "files").getCanonicalFile();
        File f = new File(root, rel).getCanonicalFile();
        if (!f.toPath().startsWith(root.toPath()) || !f.isFile()) {
            return new Reply(404, "text/html; charset=UTF-8", "<h1>404 Not Found</h1>".getBytes(StandardCharsets.UTF_8), Map.of());
        }
        File forbidden = new File(root, "forbidden.txt");
        if (forbidden.isFile() && req.userAgent().toLowerCase(Locale.ROOT).startsWith("okhttp")
                && text(forbidden).lines().map(String::trim).anyMatch(rel::equals)) {
            return new Reply(403, "text/html; charset=UTF-8", "<h1>403 Forbidden</h1>".getBytes(StandardCharsets.UTF_8), Map.of());
        }
        String name = f.getName().toLowerCase(Locale.ROOT);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = switch (ext) {
            case "rss" -> "application/rss+xml; charset=UTF-8";
            case "xml" -> "text/xml; charset=UTF-8";
            case "atom" -> "application/atom+xml; charset=UTF-8";
            case "html", "htm" -> "text/html; charset=UTF-8";
            case "json" -> "application/json; charset=UTF-8";
            case "txt" -> "text/plain; charset=UTF-8";
            case "jpg", "jpeg" -> "image/jpeg";
            case "png" -> "image/png";
            case "gif" -> "image/gif";
            case "webp" -> "image/webp";
            default -> "application/octet-stream";
        };
        byte[] body = type.contains("charset") ? text(f).getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(f.toPath());
        if (!req.q("s").isEmpty() && type.contains("xml")) {
            body = search(new String(body, StandardCharsets.UTF_8), req.q("s")).getBytes(StandardCharsets.UTF_8);
        }
        return new Reply(200, type, body, Map.of());
    }

    /** The feed without the items and entries whose text (markup left out) lacks the words. */
    static String search(String feed, String words) {
        Matcher item = Pattern.compile("(?s)<(item|entry)>.*?</\\1>").matcher(feed);
        StringBuilder out = new StringBuilder();
        while (item.find()) {
            String text = item.group().replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT);
            item.appendReplacement(out, text.contains(words.toLowerCase(Locale.ROOT)) ? Matcher.quoteReplacement(item.group()) : "");
        }
        return item.appendTail(out).toString();
    }

    // ---- helpers shared by the API classes ----

    /** A data file's text with {{server}} replaced. */
    String text(File f) throws IOException {
        return Files.readString(f.toPath()).replace("{{server}}", url());
    }

    /** A JSON array data file below the data folder, or null when missing. */
    JsonArray array(String relPath) throws IOException {
        File f = new File(dataDir, relPath);
        return f.isFile() && !relPath.contains("..") ? JsonParser.parseString(text(f)).getAsJsonArray() : null;
    }

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Opaque page token for a list offset. */
    static String token(int offset) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(("offset:" + offset).getBytes(StandardCharsets.UTF_8));
    }

    /** The offset in a page token; 0 for none, -1 for a token this server did not make. */
    static int offset(String token) {
        if (token == null || token.isEmpty()) return 0;
        try {
            String s = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
            return s.startsWith("offset:") ? Integer.parseInt(s.substring(7)) : -1;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    /** A date-time string as an Instant; with or without offset (then UTC); EPOCH when unparsable. */
    static Instant instant(String s) {
        if (s == null) return Instant.EPOCH;
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (RuntimeException e) {
            try {
                return LocalDateTime.parse(s).toInstant(ZoneOffset.UTC);
            } catch (RuntimeException e2) {
                return Instant.EPOCH;
            }
        }
    }

    /** A string member, following a dotted path ("title.rendered"); "" when missing. */
    static String str(JsonObject o, String path) {
        JsonElement e = o;
        for (String part : path.split("\\.")) {
            if (e == null || !e.isJsonObject()) return "";
            e = e.getAsJsonObject().get(part);
        }
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    /** True when every word of q occurs (case-insensitively) in one of the texts together. */
    static boolean matches(String q, String... texts) {
        String hay = String.join("\n", texts).toLowerCase(Locale.ROOT);
        return Arrays.stream(q.toLowerCase(Locale.ROOT).trim().split("\\s+")).allMatch(hay::contains);
    }
}
