/*
 * Runs FeedSyncWorker and FeedSearchWorker end to end through WorkManager under Robolectric,
 * against a ContentServer that serves a temporary copy of the fixture tree under stubs/data/files.
 * setUp first deletes the app's own feed rows, then copies the fixtures, adds a Blogger JSON reply
 * and starts the server. Each test inserts its feeds with feed(), may rewrite a served file with
 * write() and read(), runs a worker with run(), and reads the stored rows back. Every Room call
 * goes through db(), which runs it on one background thread. Entries saved after a worker has
 * already reported its state are waited for with awaitEntries.
 */
package com.normebex.app.service.feed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;

import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.MyApplication;
import com.normebex.app.TestSupport;
import com.normebex.app.db.AppDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import app.auth.PrefsStore;
import contentstub.ContentServer;
import entity.SearchEntry;
import entity.SyncEntry;

/** FeedSyncWorker and FeedSearchWorker run through WorkManager against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedWorkersTest {
    /**
     * Holds the copied data tree; JUnit deletes it after each test, so rewritten fixtures never
     * carry over.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * One thread, so database calls made by the test run in the order they are submitted and never
     * on the test's own thread; tearDown shuts it down.
     */
    private final ExecutorService dbThread = Executors.newSingleThreadExecutor();
    private Application app;
    private AppDatabase db;
    private ContentServer server;
    /**
     * The "files" folder inside the copy; write and read resolve against it, so "feeds/news.rss"
     * is the file behind the URL path "files/feeds/news.rss".
     */
    private File files;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.freshApp(app);
        // The repository exposes its database without the concrete type, and the DAOs used below
        // need AppDatabase.
        db = (AppDatabase) ((MyApplication) app).getRepository().database;
        // these tests bring their own feed rows instead of the ones the app starts with
        db(() -> {
            // Raw SQL through the open helper clears every feed row without going through a DAO.
            db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM feeds");
            return null;
        });
        File data = temp.newFolder("data");
        Path source = Paths.get("stubs/data/files");
        // Files.walk yields the source folder first and parents before children, so Files.copy
        // creates each directory before anything inside it is copied. The root itself relativizes
        // to an empty path and becomes data/files. try-with-resources closes the walk's open
        // directory handles.
        try (Stream<Path> paths = Files.walk(source)) {
            // The cast turns the stream's iterator into an Iterable so an ordinary for-each loop
            // can use it, with IOException still thrown directly.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Files.copy(path, data.toPath().resolve("files").resolve(source.relativize(path).toString()));
            }
        }
        files = new File(data, "files");
        // The leading ".." leaves the files folder, so this lands at data/blogger/77.json, the
        // reply served under the "blogger/" base that searchStoresBloggerHits sets. Only the first
        // of its two posts matches "alpha", and its published time is the 1704963600000 ms that
        // test expects.
        write("../blogger/77.json", "[{\"id\":\"1\",\"title\":\"Alpha launch\",\"content\":\"<p>alpha</p>\","
                + "\"published\":\"2024-01-11T09:00:00Z\",\"url\":\"https://b.example/alpha.html\"},"
                + "{\"id\":\"2\",\"title\":\"Beta notes\",\"content\":\"<p>beta</p>\","
                + "\"published\":\"2024-01-12T09:00:00Z\",\"url\":\"https://b.example/beta.html\"}]");
        // The server serves the whole data folder; server.url() ends in a slash, as every
        // "server.url() + path" below relies on.
        server = new ContentServer(data);
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Resets the remote config defaults so a base URL or scrape config set by one test does
        // not reach the next.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of());
        dbThread.shutdown();
    }

    @Test
    public void syncStoresTheEntriesOfAnRssAndAnAtomFeed() throws Exception {
        feed(1, "files/feeds/news.rss", null);
        feed(2, "files/feeds/news.atom", null);
        // Without a feed_id the worker syncs every feed row, so both feeds are read in one run,
        // giving three entries each.
        assertEquals(WorkInfo.State.SUCCEEDED, run(FeedSyncWorker.class, Data.EMPTY));
        awaitEntries(6);
        // Runs the tasks queued on the main looper, so the value read from pendingItems on the
        // next line is current.
        shadowOf(getMainLooper()).idle();
        assertEquals(3, ((MyApplication) app).getRepository().pendingItems.getValue().size());
        // "#item2" makes entry() look up server.url() + "files/pages/search.html#item2", the link
        // the RSS fixture gives its second item.
        SyncEntry rss = entry(1, "#item2");
        assertEquals("Sample news item 2", rss.title);
        assertEquals(1705395600000L, rss.pubDate);
        // The feed's thumbnail path is relative and is stored resolved against the server's
        // address.
        assertEquals(server.url() + "files/images/thumb.png", rss.thumbnail);
        SyncEntry atom = entry(2, "#entry2");
        assertEquals("Sample Author", atom.author);
        assertEquals(server.url() + "files/images/thumb.png", atom.thumbnail);
        assertTrue(atom.content.startsWith("<p>Second sample atom entry."));
    }

    @Test
    public void secondSyncUpdatesRatherThanDuplicates() throws Exception {
        feed(1, "files/feeds/news.rss", null);
        run(FeedSyncWorker.class, feedInput(1));
        // The row id from the first run; the second run must keep it to show the row was updated
        // in place.
        int id = entry(1, "#item1").id;
        // Renaming the first item in the served file means the second run sees a changed title for
        // the same link.
        write("feeds/news.rss", read("feeds/news.rss").replace("Sample news item 1", "Renamed item"));
        run(FeedSyncWorker.class, feedInput(1));
        // Still three rows, so no duplicate was added.
        assertEquals(3, countEntries());
        assertEquals("Renamed item", entry(1, "#item1").title);
        assertEquals(id, entry(1, "#item1").id);
    }

    @Test
    public void storageLimitTrimsTheOldestEntries() throws Exception {
        // With a limit of 2 and three items in the feed, the oldest, item1, is the one removed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("items_storage_limit", 2).commit();
        feed(1, "files/feeds/news.rss", null);
        run(FeedSyncWorker.class, feedInput(1));
        assertEquals(2, countEntries());
        assertEquals(null, entry(1, "#item1"));
    }

    @Test
    public void forbiddenFeedFallsBackToJsoup() throws Exception {
        feed(1, "files/feeds/blocked.rss", null);
        run(FeedSyncWorker.class, feedInput(1));
        // blocked.rss still yields one stored entry.
        awaitEntries(1);
    }

    @Test
    public void searchStoresBloggerHits() throws Exception {
        // Points Blogger requests at the server's blogger/ folder, where setUp wrote 77.json; the
        // bloggerId "77" below picks that file.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("blogger_api_base_url", server.url() + "blogger/"));
        feed(1, "files/feeds/news.rss", "77");
        assertEquals(WorkInfo.State.SUCCEEDED, run(FeedSearchWorker.class, searchInput("alpha")));
        assertEquals(1, count("feed_search_entries"));
        SearchEntry hit = db(() -> db.searchEntryDao().getByLink(1, "https://b.example/alpha.html"));
        assertEquals("Alpha launch", hit.title);
        assertEquals(1704963600000L, hit.pubDate);
    }

    @Test
    public void searchStoresSiteSearchHits() throws Exception {
        feed(1, "files/feeds/news.atom", null);
        // A feed without a bloggerId; all three Atom entries match "sample".
        run(FeedSearchWorker.class, searchInput("sample"));
        assertEquals(3, count("feed_search_entries"));
    }

    @Test
    public void searchRetriesOfAForbiddenOrUnreachableFeedLeaveNoPoolThread() throws Exception {
        feed(1, "files/feeds/blocked.rss", null);
        // Live threads before the worker runs; TestSupport.poolThreadsEnd compares against this
        // set after each run.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        run(FeedSearchWorker.class, searchInput("sample"));
        assertTrue(TestSupport.poolThreadsEnd(before));
        // With the server stopped, the second run's fetch cannot reach the feed at all.
        server.stop();
        run(FeedSearchWorker.class, searchInput("sample"));
        assertTrue(TestSupport.poolThreadsEnd(before));
    }

    @Test
    public void changedCancelTriggerStopsTheSearchAndClearsItsRows() throws Exception {
        // Port 0 lets the system choose a free port; this second server changes the cancel trigger
        // while the worker is waiting on its response.
        HttpServer trigger = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        trigger.createContext("/", exchange -> {
            // The trigger changes before any body is sent, so the worker is mid-search when it
            // happens.
            PrefsStore.notifyCancelWorkerTrigger(app);
            byte[] body = read("feeds/news.rss").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/rss+xml");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        trigger.start();
        try {
            feed(1, "files/feeds/news.atom", null);
            // An absolute http address is kept as is by feed(); it does not end in .html, so the
            // row is typed as RSS/Atom.
            feed(2, "http://127.0.0.1:" + trigger.getAddress().getPort() + "/feed.rss", null);
            run(FeedSearchWorker.class, new Data.Builder().putString("search_query", "sample").putInt("feed_id", 2).build());
            // The trigger change leaves no search rows at all, including any stored before it
            // fired.
            assertEquals(0, count("feed_search_entries"));
        } finally {
            // Stops the trigger server at once, even when an assertion failed.
            trigger.stop(0);
        }
    }

    @Test
    public void scrapedListFeedKeepsTheNewestEntryWithItsArticle() throws Exception {
        // One enabled scrape rule for list.html keeping one entry, so only the newest article
        // survives.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("feed_scrape_config_json",
                "[{\"url\":\"list.html\",\"is_enabled\":true,\"num_entries\":1}]"));
        // The first article is older and links to a page that is not served; the second links to
        // new.html with a date-only datetime.
        write("pages/list.html", "<article><h2>Old</h2><a href='/old'></a><time datetime='2024-01-10T00:00:00Z'></time>"
                + "</article><article><h2>New</h2><a href='/files/pages/new.html'></a><time datetime='2024-01-20'></time></article>");
        // The relative og:image becomes the entry's thumbnail, resolved against the server, and
        // the article body becomes its content.
        write("pages/new.html", "<meta property='og:image' content='/files/images/thumb.png'><article><p>Full text</p></article>");
        feed(1, "files/pages/list.html", null);
        run(FeedSyncWorker.class, feedInput(1));
        awaitEntries(1);
        assertEquals(1, countEntries());
        // entry() drops the leading slash, giving server.url() + "files/pages/new.html".
        SyncEntry entry = entry(1, "/files/pages/new.html");
        assertEquals("<p>Full text</p>", entry.content);
        assertEquals(server.url() + "files/images/thumb.png", entry.thumbnail);
    }

    // ---- error paths ----

    @Test
    public void syncWithoutFeedsFails() throws Exception {
        // setUp deleted every feed row, so there is nothing to sync and the run fails.
        assertEquals(WorkInfo.State.FAILED, run(FeedSyncWorker.class, Data.EMPTY));
    }

    @Test
    public void missingFeedStoresNothingButCountsAsSynced() throws Exception {
        // No file is served at none.rss.
        feed(1, "files/feeds/none.rss", null);
        assertEquals(WorkInfo.State.SUCCEEDED, run(FeedSyncWorker.class, feedInput(1)));
        assertEquals(0, countEntries());
        // The feed is still marked as refreshed although nothing was stored.
        assertTrue(PrefsStore.isFeedRefreshed(app, 1));
    }

    @Test
    public void unreachableFeedStoresNothing() throws Exception {
        // Stopping the server before the run makes the fetch fail; the run still succeeds with no
        // rows.
        server.stop();
        feed(1, "files/feeds/news.rss", null);
        assertEquals(WorkInfo.State.SUCCEEDED, run(FeedSyncWorker.class, feedInput(1)));
        assertEquals(0, countEntries());
    }

    @Test
    public void entryWhoseStreamDataNamesNoServerIsFilteredOut() throws Exception {
        // The two items' descriptions are replaced by script blocks of JSON with that id; the
        // first lists no servers, the second one server and a title.
        write("feeds/news.rss", read("feeds/news.rss")
                .replace("<p>First sample news item.</p>", "<script id=\"__STR34M_X_D4T4__\">{\"servers\":[]}</script>")
                .replace("<p>Second sample news item.</p>",
                        "<script id=\"__STR34M_X_D4T4__\">{\"title\":\"Streamed\",\"servers\":[{\"url\":\"u\"}]}</script>"));
        feed(1, "files/feeds/news.rss", null);
        run(FeedSyncWorker.class, feedInput(1));
        // Three items less the one with no server leaves two rows, and item2 takes its title from
        // its script data.
        assertEquals(2, countEntries());
        assertEquals(null, entry(1, "#item1"));
        assertEquals("Streamed", entry(1, "#item2").title);
    }

    @Test
    public void listPageFeedStoresItsArticles() throws Exception {
        // The first article carries a datetime, stored as 1705309200000 ms; the second has no time
        // but an image at /i.png.
        write("pages/list.html", "<article><h2>One</h2><a href='/a/1'>more</a><time datetime='2024-01-15T09:00:00Z'></time>"
                + "</article><article><h2>Two</h2><a href='/a/2'>more</a><img src='/i.png'></article>");
        feed(1, "files/pages/list.html", null);
        run(FeedSyncWorker.class, feedInput(1));
        assertEquals("One", entry(1, "/a/1").title);
        assertEquals(1705309200000L, entry(1, "/a/1").pubDate);
        // "/i.png" resolves against the server root, giving server.url() + "i.png".
        assertEquals(server.url() + "i.png", entry(1, "/a/2").thumbnail);
    }

    // ---- helpers ----

    private WorkInfo.State run(Class<? extends ListenableWorker> worker, Data input) throws Exception {
        // TestSupport.run returns the WorkInfo; only its final state is kept here.
        return TestSupport.run(app, new OneTimeWorkRequest.Builder(worker).setInputData(input).build()).getState();
    }

    /** A feed row; an .html address is a list page, anything else RSS/Atom. */
    private void feed(int id, String path, String bloggerId) throws Exception {
        // Paths starting with "http" are kept as full addresses; anything else is served by
        // ContentServer.
        String url = path.startsWith("http") ? path : server.url() + path;
        db(() -> {
            db.getOpenHelper().getWritableDatabase().execSQL(
                    "INSERT INTO feeds (id, categoryId, name, url, feedType, bloggerId, isDefault) VALUES (?, 0, ?, ?, ?, ?, 0)",
                    new Object[]{id, "feed " + id, url, path.endsWith(".html") ? 0 : 1, bloggerId});
            return null;
        });
    }

    private static Data feedInput(int feedId) {
        return new Data.Builder().putInt("feed_id", feedId).build();
    }

    private static Data searchInput(String query) {
        return new Data.Builder().putString("search_query", query).build();
    }

    /** The stored entry whose link is the page of the feed's sample entries plus the given end. */
    private SyncEntry entry(int feedId, String linkEnd) throws Exception {
        // A "#" end is appended to the sample page, so "#item1" gives server.url() +
        // "files/pages/search.html#item1"; any other end loses its first character, so "/a/1"
        // gives server.url() + "a/1". A missing row comes back as null, as
        // storageLimitTrimsTheOldestEntries asserts.
        String link = server.url() + (linkEnd.startsWith("#") ? "files/pages/search.html" + linkEnd : linkEnd.substring(1));
        return db(() -> db.syncEntryDao().getByLink(feedId, link));
    }

    private int countEntries() throws Exception {
        return count("feed_entries");
    }

    private int count(String table) throws Exception {
        return db(() -> {
            // The table name is concatenated, so callers can pass a table followed by a WHERE
            // clause, as awaitEntries does.
            try (Cursor cursor = db.query("SELECT COUNT(*) FROM " + table, null)) {
                // COUNT(*) always returns exactly one row, so moveToFirst always succeeds.
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
        });
    }

    /**
     * Waits for the entries that queued fetches store after the worker has finished, up to the
     * marking that ends a save.
     */
    private void awaitEntries(int count) throws Exception {
        // A 10-second deadline, polled every 20 ms; on timeout the failure message gives the total
        // number of rows.
        long end = System.currentTimeMillis() + 10_000;
        // Only rows with isMarked = 1 count, so an entry inserted but not yet finished is not
        // counted.
        while (count("feed_entries WHERE isMarked = 1") < count) {
            if (System.currentTimeMillis() > end) fail("only " + countEntries() + " entries");
            Thread.sleep(20);
        }
    }

    /** Room refuses the main thread, which is the test's. */
    private <T> T db(Callable<T> query) throws Exception {
        // get() blocks until the query finishes and rethrows its failure wrapped in an
        // ExecutionException.
        return dbThread.submit(query).get();
    }

    private void write(String path, String text) throws Exception {
        // Resolves to the same data/files folder whether or not files has been set yet.
        File file = new File(files == null ? new File(temp.getRoot(), "data/files") : files, path);
        // Creates missing parent folders, such as data/blogger for "../blogger/77.json".
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String path) {
        try {
            return new String(Files.readAllBytes(new File(files, path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Failures become unchecked, so the call can sit inside expressions and the trigger
            // server's handler.
            throw new RuntimeException(e);
        }
    }
}
