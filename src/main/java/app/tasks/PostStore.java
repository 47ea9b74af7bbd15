package app.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.normebex.app.MyApplication;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.db.Tables;
import com.normebex.app.ui.activities.modules.ModuleWebViewActivity;
import com.normebex.app.ui.activities.modules.PostDetailActivity;
import com.normebex.app.ui.activities.modules.mic.MicPlayerExoActivity;
import com.normebex.app.ui.activities.modules.mic.MicPlayerWebActivity;
import com.normebex.app.ui.activities.modules.mic.MicPlayerYoutubeWebActivity;
import com.normebex.app.ui.activities.modules.mub.MubPlayerExoActivity;
import com.normebex.app.ui.activities.modules.mub.MubPlayerWebActivity;
import com.normebex.app.ui.activities.modules.mub.MubPlayerYoutubeWebActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import entity.LinkedPost;

/**
 * The Mic and Mub "recent" and "saved" rows, and the screen a post opens in. Opening a post writes
 * it to the module's recent table; saving it (post menu, player) writes the saved table and sets
 * "has_saved_mic" / "has_saved_mub", which shows the saved item of the module's menu.
 */
public final class PostStore {
    private static final ExecutorService DB = Executors.newSingleThreadExecutor();

    private PostStore() {}

    /** True for the Mub module ("MUB"), false for Mic. */
    private static boolean isMub(String module) {
        return "MUB".equalsIgnoreCase(module);
    }

    private static AppDatabase db(Context context) {
        return (AppDatabase) ((MyApplication) context.getApplicationContext()).getRepository().database;
    }

    private static <T extends LinkedPost> T fill(T row, BaseBundle post) {
        row.fill(post);
        String id = post.getString("post_id");
        row.id = id != null ? id : "";
        row.timestamp = System.currentTimeMillis();
        return row;
    }

    /** Writes the post to the module's recent table, off the calling thread. */
    public static void remember(Context context, String module, Bundle post) {
        if (context == null || post == null || post.getString("post_id") == null) return;
        Context app = context.getApplicationContext();
        Bundle copy = new Bundle(post);
        DB.execute(() -> {
            try {
                if (isMub(module)) db(app).mubRecentPostDao().insert(fill(new Tables.MubRecentPost(), copy));
                else db(app).micStoredDao().insertRecent(fill(new Tables.MicRecentPost(), copy));
            } catch (Exception ignored) {}
        });
    }

    /** Writes the post to the module's saved table and marks that the module has saved posts. */
    public static void save(Context context, String module, Bundle post) {
        if (context == null || post == null || post.getString("post_id") == null) return;
        Context app = context.getApplicationContext();
        Bundle copy = new Bundle(post);
        DB.execute(() -> {
            try {
                if (isMub(module)) db(app).mubSavedDao().insert(fill(new Tables.MubSavedPost(), copy));
                else db(app).micStoredDao().insertSaved(fill(new Tables.MicSavedPost(), copy));
                PreferenceManager.getDefaultSharedPreferences(app).edit()
                        .putBoolean(isMub(module) ? "has_saved_mub" : "has_saved_mic", true).apply();
            } catch (Exception ignored) {}
        });
    }

    /** Removes a saved post. */
    public static void unsave(Context context, String module, String postId) {
        if (context == null || postId == null) return;
        Context app = context.getApplicationContext();
        DB.execute(() -> {
            try {
                if (isMub(module)) db(app).mubSavedDao().deleteById(postId);
                else db(app).micStoredDao().deleteSaved(postId);
            } catch (Exception ignored) {}
        });
    }

    /**
     * The screen of a post: a video opens the module's player named by "m_module_player" (WEB, WEB_FS,
     * YT, else Exo), anything else the detail screen.
     */
    public static Class<?> screenFor(String module, Bundle post) {
        String format = post.getString("format", "");
        if (!"video".equalsIgnoreCase(format)) return PostDetailActivity.class;
        String player = post.getString("m_module_player", "");
        boolean mub = isMub(module);
        if ("WEB".equalsIgnoreCase(player)) return mub ? MubPlayerWebActivity.class : MicPlayerWebActivity.class;
        if ("WEB_FS".equalsIgnoreCase(player)) return ModuleWebViewActivity.class;
        if ("YT".equalsIgnoreCase(player)) return mub ? MubPlayerYoutubeWebActivity.class : MicPlayerYoutubeWebActivity.class;
        return mub ? MubPlayerExoActivity.class : MicPlayerExoActivity.class;
    }

    /** Opens the post from a fragment and records it as recent. */
    public static void open(Fragment fragment, String module, Bundle post) {
        if (fragment == null || post == null || !fragment.isAdded()) return;
        Intent intent = new Intent(fragment.requireContext(), screenFor(module, post));
        intent.putExtra("i_bundle", post);
        remember(fragment.requireContext(), module, post);
        fragment.startActivity(intent);
    }
}
