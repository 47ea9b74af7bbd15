/*
 * Runs one of several background or deferred jobs, chosen by an integer kind and fed two untyped
 * values whose meaning depends on that kind. The branches cover these jobs: rethrowing a fragment
 * strict-mode violation; toggling a stored post from the player screen; rendering a feed entry
 * into the detail fragment's WebView; looking up a stored post or a cached-posts flag for a
 * fragment; and copying a feed's posts into the saved-post table. Most branches end by handing
 * results to the main thread through CallbackRunnable, MainThreadRunnable or FlagRunnable, or by
 * posting a delayed footer task. The database branches must run off the main thread because they
 * call DAO methods directly. Failures inside a branch are caught and end that job silently, except
 * for the strict-mode branch, which throws on purpose.
 */
package app.fragment;

import app.auth.ActivityHelper;
import common.AppExecutors;
import common.DateHelper;
import common.RemoteConfig;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebSettings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.strictmode.Violation;
import androidx.preference.PreferenceManager;

import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.MyItems;
import com.normebex.app.model.streaming.StreamData;
import com.normebex.app.ui.activities.modules.mav.MavPlayerExoActivity;
import com.google.gson.Gson;
import com.smaato.sdk.core.mvvm.repository.SmaatoSdkRepository;
import com.smaato.sdk.core.util.fi.Consumer;

import java.net.URL;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.List;


import entity.StoredPostRecord;
import repository.AppContainer;
import app.feed.ui.EntryDetailFragment;
import entity.EntryRecord;
import feed.SavedPost;
import app.home.ContentOpener;
import app.ads.MicTabsFragment;
import sync.FeedSync;
import config.ConfigManager;
import html.Html;
import org.jsoup.parser.Parser;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import template.ArticleTemplate;
import ui.MainThreadRunnable;
import tasks.FlagRunnable;

/**
 * One immutable task object per job: the constructor fixes kind, payload and argument, and run()
 * casts payload and argument to the types that kind expects, so a mismatched pair ends in a
 * ClassCastException.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(); kinds 0 and 4 through 8 have their own cases, and every other
     * value goes to the default branch.
     */
    public final int kind;
    /**
     * Main subject of the job, such as a fragment name, an activity, a loader task or a feed key,
     * depending on kind.
     */
    public final Object payload;
    /**
     * Second input whose type also depends on kind, such as a Violation, a Bundle, an EntryRecord,
     * a fragment or a FeedSync.
     */
    public final Object argument;

    /**
     * Parameter order is payload, kind, argument, which differs from the field order; the
     * feed-sync constructor below fixes kind to 8.
     */
    public TaskRunnable(Object payload, int kind, Object argument) {
        this.kind = kind;
        this.payload = payload;
        this.argument = argument;
    }

    /**
     * Dispatches on kind, and every case returns or throws, so no branch falls through into the
     * next.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                String fragmentName = (String) payload;
                Violation violation = (Violation) argument;
                // The violation is logged with the fragment name first, because the throw on the
                // next line ends this thread's run.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + fragmentName, violation);
                // Violation is a RuntimeException, so it leaves run() unchecked and reaches
                // whatever thread runs this task.
                throw violation;
            }
            case 4: {
                MavPlayerExoActivity activity = (MavPlayerExoActivity) payload;
                Bundle extras = (Bundle) argument;
                try {
                    Context applicationContext = activity.getApplicationContext();
                    AppContainer container = ((MyApplication) applicationContext).getAppContainer();
                    // A post_id missing from the extras yields null here, and that null is passed
                    // on to the lookup and DAO calls.
                    String postId = extras.getString("post_id");
                    // toggles the saved state of the post
                    if (container.getStoredPost(postId) != null) {
                        ((AppDatabase) container.database).storedPostDao().deleteById(postId);
                    } else {
                        // The new record is filled from the player's extras, with an empty string
                        // as the fallback for most text fields; format has no fallback, so it can
                        // stay null.
                        StoredPostRecord record = new StoredPostRecord();
                        record.id = postId;
                        record.module = extras.getString("m_module", "");
                        record.modulePlayer = extras.getString("m_module_player", "");
                        record.title = extras.getString("title", "");
                        record.date = extras.getString("date", "");
                        record.dateMillis = extras.getLong("date_millis");
                        record.content = extras.getString("content", "");
                        record.format = extras.getString("format");
                        record.poster = extras.getString("poster", "");
                        record.thumb = extras.getString("thumb", "");
                        record.thumbFull = extras.getString("thumbFull", "");
                        record.streamData = extras.getString("stream_data", "");
                        record.bUrl = extras.getString("b_url", "");
                        record.bCategories = extras.getString("b_categories", "");
                        record.bTags = extras.getString("b_tags", "");
                        record.badge1 = extras.getString("badge1", "");
                        record.badge2 = extras.getString("badge2", "");
                        record.badge3 = extras.getString("badge3", "");
                        // The timestamp records when the post was stored, not the post's own date,
                        // which comes from date and date_millis.
                        record.timestamp = System.currentTimeMillis();
                        ((AppDatabase) container.database).storedPostDao().insert(record);
                    }
                    // The flag is recomputed from the whole table after the toggle rather than
                    // flipped, so it stays right when several posts are stored; an empty or null
                    // list writes false.
                    List savedItems = ((AppDatabase) container.database).storedPostDao().getAll();
                    boolean hasSaved = savedItems != null && !savedItems.isEmpty();
                    // Package name plus "_preferences" is the file PreferenceManager uses for
                    // default preferences, so readers of the default preferences see
                    // has_saved_mav.
                    applicationContext.getSharedPreferences(
                            applicationContext.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                            .putBoolean("has_saved_mav", hasSaved).apply();
                    Bundle playerExtras = activity.playerExtras;
                    AppExecutors executors = activity.appExecutors;
                    if (executors != null) {
                        // Posts a kind-5 callback back to the activity on the main thread; if the
                        // activity has no executors, the toggle is still saved but no callback
                        // runs.
                        executors.mainThread.execute(new CallbackRunnable(activity, 5, playerExtras));
                    }
                } catch (Exception e) {
                }
                // Any exception while toggling or writing the flag skips the callback, so the
                // screen gets no update for that attempt.
                return;
            }
            case 5: {
                // Renders a loaded EntryRecord into the detail fragment's WebView; a null record
                // does nothing.
                EntryDetailFragment.EntryLoader task = (EntryDetailFragment.EntryLoader) payload;
                EntryRecord post = (EntryRecord) argument;
                if (post != null) {
                    try {
                        EntryDetailFragment fragment = task.fragmentRef.get();
                        // The fragment is held weakly and may be gone or leaving by the time the
                        // load finishes, so touching its views would fail.
                        if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) {
                            return;
                        }
                        Context context = fragment.requireContext();
                        // The title is stored on the fragment first; if it is empty, the
                        // platform's untitled string replaces it with its angle brackets removed,
                        // so the later HTML encoding does not show them.
                        String title = fragment.title = post.title;
                        try {
                            if (TextUtils.isEmpty(title)) {
                                fragment.title = context.getString(android.R.string.untitled).replace("<", "")
                                        .replace(">", "");
                            }
                        } catch (Exception e) {
                        }

                        fragment.postId = String.valueOf(post.id);
                        fragment.link = post.link;
                        fragment.imageUrl = post.imageUrl;
                        String content = post.content;
                        String feedTitle = post.feedTitle;
                        String author = post.author;
                        String date = post.date;
                        long dateMillis = post.dateMillis;
                        // The visit-website button shows only when the remote flag is on and the
                        // post has visitWebsite equal to 1; otherwise a CSS rule below hides it.
                        boolean showVisitWebsite = ConfigManager.getInstance().getBoolean("is_visit_website")
                                && post.visitWebsite == 1;
                        // WebView media autoplay is changed only for posts with stream data; for
                        // other posts the WebView keeps its previous setting.
                        if (!TextUtils.isEmpty(post.streamData)) {
                            fragment.streamDataJson = post.streamData;
                            WebSettings settings = fragment.webView.getSettings();
                            StreamData data = fragment.getStreamData();
                            settings.setMediaPlaybackRequiresUserGesture(data != null
                                    && data.isMediaRequiresUserGesture);
                        }
                        fragment.commentsUrl = post.commentsUrl;
                        // Rebuilds the options menu after the link and comments URL are stored on
                        // the fragment.
                        fragment.requireActivity().invalidateOptionsMenu();

                        // base URL of the page: the stream's base URL when it is http(s), else the post link's
                        String baseUrl;
                        try {
                            URL url = new URL(fragment.link);
                            StreamData data = fragment.getStreamData();
                            String streamBaseUrl;
                            if (data != null && !TextUtils.isEmpty(data.baseUrl)) {
                                streamBaseUrl = RemoteConfig.resolveUrl(null, data.baseUrl);
                            } else {
                                streamBaseUrl = "";
                            }
                            if (!TextUtils.isEmpty(streamBaseUrl)
                                    && (URLUtil.isHttpsUrl(streamBaseUrl) || URLUtil.isHttpUrl(streamBaseUrl))) {
                                url = new URL(streamBaseUrl);
                            }
                            baseUrl = url.getProtocol() + "://" + url.getHost();
                            fragment.baseUrl = baseUrl;
                        } catch (Exception e) {
                            baseUrl = null;
                        }

                        try {
                            // With epoch millis, the date becomes relative text measured against
                            // now at one-second resolution; without them, DateHelper formats the
                            // raw date string, and an empty result keeps the raw text.
                            if (dateMillis != 0L) {
                                CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(dateMillis,
                                        System.currentTimeMillis(), 1000L, 524288);
                                if (!TextUtils.isEmpty(relativeTime)) {
                                    date = relativeTime.toString();
                                }
                            } else {
                                String formattedDate = DateHelper.formatDate(date);
                                if (!TextUtils.isEmpty(formattedDate)) {
                                    date = formattedDate;
                                }
                            }
                        } catch (Exception e) {
                        }

                        String feedTitleSpan;
                        if (TextUtils.isEmpty(feedTitle)) {
                            feedTitleSpan = "";
                        } else {
                            feedTitleSpan = "<span id=\"feedTitle\">" + TextUtils.htmlEncode(feedTitle) + "</span>";
                        }
                        boolean showFeedTitle = ActivityHelper.isFeedTitleVisible() && !TextUtils.isEmpty(feedTitleSpan);
                        String authorSpan;
                        if (TextUtils.isEmpty(author)) {
                            authorSpan = "";
                        } else {
                            authorSpan = "<span id=\"entryAuthor\">" + TextUtils.htmlEncode(author) + "</span>";
                        }
                        String dateSpan;
                        if (TextUtils.isEmpty(date)) {
                            dateSpan = "";
                        } else {
                            dateSpan = "<span id=\"entryDate\">" + TextUtils.htmlEncode(date) + "</span>";
                        }
                        // For feedType 0 with a visible feed title, the header is "feed / author /
                        // date", or "feed / date" when there is no author; in every other case it
                        // is the date span alone, which is empty when there is no date.
                        String header = showFeedTitle && post.feedType == 0
                                ? !TextUtils.isEmpty(authorSpan)
                                ? String.format("%s%s%s%s%s", feedTitleSpan, "<span> / </span>", authorSpan,
                                "<span> / </span>", dateSpan)
                                : String.format("%s%s%s", feedTitleSpan, "<span> / </span>", dateSpan)
                                : String.format("%s", dateSpan);
                        // Custom CSS is cleared before the rules below are appended and read back
                        // as fragment.customCss in the template call, so rules from a previously
                        // shown entry are not carried over.
                        EntryDetailFragment.resetCustomCss(fragment);
                        if (ConfigManager.getInstance().getBoolean("is_check_rtl")) {
                            try {
                                // Direction is judged on the plain text of content plus title, so
                                // markup does not count toward it.
                                String text = Html.parse(content + fragment.title).body().text();
                                Bidi bidi = new Bidi(text, -2);
                                // Wholly right-to-left text, or mixed text whose base is not
                                // left-to-right, gets the rtl body rule and a matching WebView
                                // layout direction.
                                if (bidi.isRightToLeft() || bidi.isMixed() && !bidi.baseIsLeftToRight()) {
                                    EntryDetailFragment.appendCustomCss(fragment,
                                            "body{direction:rtl;text-align:right;unicode-bidi:normal;}");
                                    fragment.webView.setLayoutDirection(1);
                                }
                            } catch (Exception e) {
                            }
                        }

                        if (ConfigManager.getInstance().getBoolean("is_content_img_shadowed")) {
                            EntryDetailFragment.appendCustomCss(fragment, ".content_x img{border-radius:3px !important;}");
                            EntryDetailFragment.appendCustomCss(fragment,
                                    ".content_x img{box-shadow: 0 1px 3px rgba(0, 0, 0, 0.12), 0 1px 2px rgba(0, 0, 0, 0.24) !important;}");
                        }
                        if (ConfigManager.getInstance().getBoolean("is_content_centered")) {
                            EntryDetailFragment.appendCustomCss(fragment, ".content_x{text-align:center !important;}");
                        }
                        // Hides the visit-website element that the template places inside the
                        // page.
                        if (!showVisitWebsite) {
                            EntryDetailFragment.appendCustomCss(fragment, ".bodywrap_x #visitWeb{display:none !important;}");
                        }
                        String visitWebsiteLabel = context.getString(R.string.browse_visit_website);
                        // The title is HTML-encoded before it goes into the template; a null title
                        // is passed as null.
                        String titleHtml = fragment.title == null ? null : TextUtils.htmlEncode(fragment.title);
                        String pageHtml = ArticleTemplate.build(titleHtml, header, fragment.link, content,
                                fragment.customCss, visitWebsiteLabel);
                        // The built page is parsed with jsoup so that the clean-up passes below
                        // can edit it as a tree before it is serialized again.
                        Document document = Parser.htmlParser().parseInput(pageHtml, "");

                        // the header image is shown separately, so drop it from the content
                        try {
                            if (fragment.hasHeaderImage && !TextUtils.isEmpty(fragment.imageUrl)) {
                                // The URL is placed unquoted inside the selector, so a URL that
                                // jsoup cannot parse as a selector throws, and the catch leaves
                                // the content unchanged.
                                document.body().select("img[src*=" + fragment.imageUrl + "]").remove();
                            }
                        } catch (Exception e) {
                        }

                        try {
                            String removeQueriesJson = ConfigManager.getInstance().getString("element_remove_css_query_json");
                            if (TextUtils.isEmpty(removeQueriesJson)) {
                                // When the remote config gives no queries, this built-in list of
                                // two selectors is used instead.
                                removeQueriesJson = "{\"items\":[\"[id*=wpInsertInPostAd],[class*=wpInsertInPostAd]\",\":containsOwn(The post appeared first on)\"]}";
                            }
                            if (!TextUtils.isEmpty(removeQueriesJson)) {
                                // The JSON is expected to hold an items array of selector strings;
                                // each non-empty one is trimmed and every match is removed from
                                // the body.
                                MyItems items = new Gson().fromJson(removeQueriesJson, MyItems.class);
                                if (items != null) {
                                    List<String> queries = items.items;
                                    if (queries != null && !queries.isEmpty()) {
                                        for (String query : items.items) {
                                            if (!TextUtils.isEmpty(query)) {
                                                document.body().select(query.trim()).remove();
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        try {
                            String blockedImagesJson = ActivityHelper.getBlockedImagesJson();
                            if (!TextUtils.isEmpty(blockedImagesJson)) {
                                MyItems items = new Gson().fromJson(blockedImagesJson, MyItems.class);
                                if (items != null) {
                                    List<String> sources = items.items;
                                    if (sources != null && !sources.isEmpty()) {
                                        for (String source : items.items) {
                                            if (!source.equalsIgnoreCase("file:///")) {
                                                document.body().select("img[src*=" + source + "]").remove();
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        try {
                            String endingsJson = ConfigManager.getInstance().getString("image_src_ends_with_json");
                            if (!TextUtils.isEmpty(endingsJson)) {
                                MyItems items = new Gson().fromJson(endingsJson, MyItems.class);
                                if (items != null) {
                                    List<String> endings = items.items;
                                    if (endings != null && !endings.isEmpty()) {
                                        for (String ending : items.items) {
                                            // Removes images whose src ends with each listed
                                            // suffix; entries are used as given, without trimming
                                            // or empty checks.
                                            document.body().select("img[src$=" + ending + "]").remove();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        // unwraps images linked to the site itself, leaving only the image
                        try {
                            if (baseUrl != null && !TextUtils.isEmpty(baseUrl)) {
                                String host = baseUrl.startsWith("https://") ? baseUrl.substring(8)
                                        : baseUrl.startsWith("http://") ? baseUrl.substring(7) : baseUrl;
                                Elements linkedImages = document.body().select("a[href*=" + host + "] > img");
                                if (!linkedImages.isEmpty()) {
                                    for (Object item : linkedImages) {
                                        Element image = (Element) item;
                                        String src = image.attr("src");
                                        // Local file images are left inside their links.
                                        if (!src.startsWith("file:///")) {
                                            if (image.parent() != null) {
                                                Element link = image.parent();
                                                // The replacement image keeps only src with an empty
                                                // alt, and removing the anchor also drops anything
                                                // else the link contained.
                                                String imageHtml = "<img src=\"" + src + "\" alt=\"\">";
                                                link.after(imageHtml);
                                                link.remove();
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        if (RemoteConfig.isDarkMode(context)) {
                            // In dark mode, embedded Twitter blockquotes get data-theme set to
                            // dark.
                            document.body().select("blockquote[class*=\"twitter\"]").attr("data-theme", "dark");
                        }
                        // Embedded frames and objects get a background matching the fragment, and
                        // this replaces any style attribute they already had.
                        document.body().select("iframe,object,embed").attr("style",
                                "background-color: " + fragment.backgroundColor + ";");
                        String html = document.html();
                        // The base URL resolves relative links in the page; when it is null, they
                        // have no base to resolve against.
                        fragment.webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
                        if (fragment.isAdded() && !fragment.isRemoving()) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            Runnable footerTask = new CallbackRunnable(fragment, 4, null);
                            long footerDelay = ConfigManager.getInstance().getLong("app_footer_delay_millis");
                            // A footer delay under 1 ms, including an unset 0, falls back to 2000
                            // ms; for example, a configured 1500 is used as is.
                            handler.postDelayed(footerTask, footerDelay < 1L ? 2000L : footerDelay);
                        }
                    } catch (Exception e) {
                    }
                }
                return;
            }
            case 6: {
                ContentOpener.LoadTask task = (ContentOpener.LoadTask) payload;
                // The host fragment is used only to reach the UI thread; the lookup itself goes
                // through the loader's weak reference.
                Fragment host = (ContentOpener) argument;
                StoredPostRecord storedPost = null;
                try {
                    Fragment fragment = (ContentOpener) task.fragmentRef.get();
                    if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                        // The stored post is looked up by the post_id in the loader's arguments
                        // only while that fragment is still attached; otherwise it stays null.
                        storedPost = ((MyApplication) fragment.requireContext().getApplicationContext())
                                .getAppContainer().getStoredPost(task.args.getString("post_id"));
                    }
                } catch (Exception e) {
                }
                try {
                    if (!host.requireActivity().isDestroyed() && host.isAdded()) {
                        // The result is delivered even when it is null, so the main-thread handler
                        // has to cope with both a missing post and a failed lookup.
                        host.requireActivity().runOnUiThread(new MainThreadRunnable(task, 2, storedPost));
                    }
                } catch (Exception e) {
                }
                return;
            }
            case 7: {
                MicTabsFragment.WeakFragmentRef task = (MicTabsFragment.WeakFragmentRef) payload;
                MicTabsFragment fragment = (MicTabsFragment) argument;
                try {
                    // The cached-posts check runs here, off the main thread, and only its boolean
                    // result is passed to the UI.
                    boolean hasContent = MicTabsFragment.hasCachedPosts(fragment);
                    if (!fragment.requireActivity().isDestroyed() && fragment.isAdded()) {
                        // Posts a kind-1 FlagRunnable on the UI thread, and only while the
                        // activity is alive and the fragment attached.
                        fragment.requireActivity().runOnUiThread(new FlagRunnable(1, task, hasContent));
                    }
                } catch (Exception e) {
                }
                return;
            }
            case 8: {
                FeedSync feedSync = (FeedSync) argument;
                String feedKey = (String) payload;
                AppContainer container = feedSync.appContainer;
                try {
                    // Loads every post stored for the feed key; an empty or null result ends the
                    // job without writing anything.
                    List posts = ((AppDatabase) container.database).feedPostDao().getByFeed(feedKey);
                    if (posts == null || posts.isEmpty()) {
                        return;
                    }
                    ArrayList newPosts = new ArrayList<>();
                    // A failure on one post skips only that post, so the rest of the feed is still
                    // copied.
                    for (int i = 0; i < posts.size(); i++) {
                        try {
                            EntryRecord post = (EntryRecord) posts.get(i);
                            SavedPost savedPost = new SavedPost();
                            savedPost.feedId = post.feedId;
                            savedPost.feedUrl = post.feedUrl;
                            savedPost.feedTitle = post.feedTitle;
                            savedPost.feedIcon = post.feedIcon;
                            savedPost.feedType = post.feedType;
                            savedPost.visitWebsite = post.visitWebsite;
                            savedPost.title = post.title;
                            savedPost.author = post.author;
                            savedPost.date = post.date;
                            savedPost.dateMillis = post.dateMillis;
                            savedPost.savedAt = System.currentTimeMillis();
                            // The link is the duplicate key: a post is skipped if a saved post
                            // with the same link already exists.
                            String link = savedPost.link = post.link;
                            savedPost.imageUrl = post.imageUrl;
                            savedPost.content = post.content;
                            savedPost.categories = post.categories;
                            savedPost.tags = post.tags;
                            savedPost.commentsUrl = post.commentsUrl;
                            boolean exists;
                            try {
                                // A failed lookup counts as not saved, so the post is inserted.
                                // Only rows already in the table are checked, so two posts in this
                                // batch with the same link are both added.
                                exists = ((AppDatabase) container.database).savedPostDao().getByLink(link) != null;
                            } catch (Exception e) {
                                exists = false;
                            }
                            if (!exists) {
                                newPosts.add(savedPost);
                            }
                        } catch (Exception e) {
                        }
                    }
                    // All new posts are written in one insertAll call after the loop, and nothing
                    // is written when every post was already saved.
                    if (!newPosts.isEmpty()) {
                        ((AppDatabase) container.database).savedPostDao().insertAll(newPosts);
                    }
                } catch (Exception e) {
                }
                return;
            }
            default:
                // Every kind without its own case comes here; payload must be a Consumer and
                // argument a Throwable, or the casts fail before the call.
                SmaatoSdkRepository.i((Consumer) payload, (Throwable) argument);
                return;
        }
    }

    /**
     * Builds a kind-8 task that copies the posts stored under feedKey into the saved-post table,
     * using feedSync's app container.
     */
    public TaskRunnable(FeedSync feedSync, String feedKey) {
        kind = 8;
        argument = feedSync;
        this.payload = feedKey;
    }
}
