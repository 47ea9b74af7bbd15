/*
 * Connects the related_posts table to a paged list and to the WorkManager requests that fill it.
 * prepare must run first, since it sets workManager and relatedPosts, and until then enqueue and
 * cancelWork do nothing. The list loads ten rows per page, and when the last row has been loaded
 * the boundary callback schedules loadMore on a background executor, which enqueues a KEEP
 * request. start resets the stored page cursors in PrefsStore and enqueues a REPLACE request.
 */
package app.viewmodel;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;

import com.normebex.app.db.AppDatabase;
import com.normebex.app.service.modules.PostRelatedWorker;
import com.normebex.app.service.modules.mav.MavPostRelatedWorker;

import app.auth.PrefsStore;
import app.model.PostRecord;
import app.util.PageWork;

/**
 * The posts related to the post being played (args = the post's bundle): worker (MavPostRelatedWorker
 * under the Mav Exo and web players, PostRelatedWorker under the Mub, Muv and Post players and the
 * YouTube players) fills related_posts with the posts sharing its categories or tags; the list pages
 * through them (the post itself left out) and asks for the next page at its end.
 * Refresh work is tagged "related_post_mav_refresh_work", a next page
 * "related_mav_post_load_more_work", whichever the worker (one related table). The screen sets
 * context (the application) and worker before prepare().
 */
public class AdController extends adcontrol.AdController {

    /**
     * Every worker and every screen uses the same two tags. So cancelWork stops related work of
     * any module, and one screen's refresh replaces another's pending refresh.
     */
    public static final String REFRESH_TAG = "related_post_mav_refresh_work";
    public static final String LOAD_MORE_TAG = "related_mav_post_load_more_work";

    /** The application, for the database and WorkManager. */
    public Context context;
    /** WorkManager, from prepare() on. */
    public WorkManager workManager;
    /** The post whose related posts are listed (its bundle). */
    public Bundle args;
    /** The worker that fetches the related posts. */
    public Class<? extends ListenableWorker> worker = MavPostRelatedWorker.class;
    /** The related posts, paged; null until prepare(). */
    public LiveData<PagedList<PostRecord>> relatedPosts;

    /** Builds the paged list of the related rows for args' post. */
    public void prepare() {
        // A missing post id queries with an empty id.
        String postId = args == null ? "" : args.getString("post_id", "");
        workManager = WorkManager.getInstance(context);
        AppDatabase database = AppDatabase.getInstance(context, null);
        // With page size 10 and placeholders off, the list holds only loaded rows and grows as
        // pages arrive.
        PagedList.Config config = new PagedList.Config.Builder().setPageSize(10).setEnablePlaceholders(false).build();
        // Each database row is mapped to a PostRecord before paging, and the boundary callback
        // sees those mapped records.
        relatedPosts = new LivePagedListBuilder<>(database.relatedPostDao().getByPostId(postId).map(PostRecord::from), config)
                .setBoundaryCallback(new PagedList.BoundaryCallback<PostRecord>() {
                    @Override
                    public void onItemAtEndLoaded(@NonNull PostRecord itemAtEnd) {
                        // The callback fires only when the list's end has been loaded, so a next
                        // page follows scrolling rather than a timer.
                        executors.background.execute(AdController.this::loadMore);
                    }
                })
                .build();
    }

    /** Asks for the first page of related posts (a refresh under way is replaced). */
    public void start() {
        // The Mav worker has its cursors reset under the Mav keys, and any other worker under the
        // generic ones. For example, a Muv screen using PostRelatedWorker clears the generic
        // Blogger token and sets the generic WordPress page to 1.
        if (worker == MavPostRelatedWorker.class) {
            PrefsStore.setBloggerMavNextPageTokenRelated(context, "");
            PrefsStore.setWpMavPageNumberRelated(context, 1);
        } else {
            PrefsStore.setBloggerNextPageTokenRelated(context, "");
            PrefsStore.setWordpressPageNumberRelated(context, 1);
        }
        // The cursors are reset before enqueueing so the new request starts from the first page.
        enqueue(false);
    }

    /** Asks for the next page (one already under way is kept). */
    @Override
    public void loadMore() {
        enqueue(true);
    }

    private void enqueue(boolean isLoadMore) {
        // Before prepare, or without a post, nothing is enqueued, so start then only resets the
        // cursors.
        if (args == null || workManager == null) {
            return;
        }
        String tag = isLoadMore ? LOAD_MORE_TAG : REFRESH_TAG;
        // Categories and tags are passed as the strings stored under "b_categories" and "b_tags",
        // and missing ones become empty strings.
        Data input = new Data.Builder()
                .putString("post_id", args.getString("post_id", ""))
                .putString("is_post_categories", args.getString("b_categories", ""))
                .putString("is_post_tags", args.getString("b_tags", ""))
                .putBoolean("is_load_more", isLoadMore)
                .build();
        // The base URL is written to shared preferences before enqueueing, so it is in place when
        // the request is queued. Since it is one shared preference, the last screen to enqueue
        // decides its value.
        if (worker == PostRelatedWorker.class) {
            // PostRelatedWorker takes the module whose base URL this is.
            PrefsStore.setModuleApiBaseUrl(context, moduleApiBaseUrl(context, args.getString("m_module", "")));
        }
        PageWork.enqueue(context, worker, tag, input, isLoadMore);
    }

    /** The module's base URL: its Blogger one, else (a WordPress module) its WordPress one. */
    private static String moduleApiBaseUrl(Context context, String module) {
        // An unknown or empty module falls back to the Mav URLs.
        String blogger, wordpress;
        if ("MIC".equalsIgnoreCase(module)) {
            blogger = PrefsStore.getBloggerMicApiBaseUrl(context);
            wordpress = PrefsStore.getWpMicApiBaseUrl(context);
        } else if ("MUB".equalsIgnoreCase(module)) {
            blogger = PrefsStore.getBloggerMubApiBaseUrl(context);
            wordpress = PrefsStore.getWpMubApiBaseUrl(context);
        } else if ("MUV".equalsIgnoreCase(module)) {
            blogger = PrefsStore.getBloggerMuvApiBaseUrl(context);
            wordpress = PrefsStore.getWpMuvApiBaseUrl(context);
        } else {
            blogger = PrefsStore.getBloggerMavApiBaseUrl(context);
            wordpress = PrefsStore.getWpMavApiBaseUrl(context);
        }
        // For example, an empty Blogger URL with a set WordPress one returns the WordPress URL. If
        // both are empty, the empty WordPress value is returned.
        return TextUtils.isEmpty(blogger) ? wordpress : blogger;
    }

    /** Stops the related work of this screen. */
    public void cancelWork() {
        // Before prepare there is no WorkManager, so nothing is cancelled.
        if (workManager == null) {
            return;
        }
        // Cancelling by tag also stops work that other screens enqueued under the same tags.
        workManager.cancelAllWorkByTag(REFRESH_TAG);
        workManager.cancelAllWorkByTag(LOAD_MORE_TAG);
    }
}
