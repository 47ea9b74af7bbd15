/*
 * Records posts opened or saved from the Mic and Mub lists in the app database, away from the UI
 * thread. open picks the screen intent, calls remember, then starts the activity. remember and
 * save copy the bundle and pass the insert to one shared background thread, so writes run one at a
 * time in the order they were queued. fill copies the bundle into a row, keys it by "post_id" and
 * stamps it with the current time. Any module other than "MUB" (case-insensitive) counts as Mic.
 */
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

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.IntentFactory;
import entity.LinkedPost;

/**
 * The Mic and Mub "recent" and "saved" rows as the lists write them (the players write theirs
 * through app.base.PostStore). Opening a post from a list (in the screen IntentFactory.screenFor
 * picks) writes it to the module's recent table; saving it from the post menu writes the saved
 * table and sets "has_saved_mic" / "has_saved_mub", which shows the saved item of the module's menu.
 */
public final class PostStore {
    /**
     * One worker thread is shared by remember and save, so inserts run one after another in
     * submission order and never on the caller's thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private PostStore() {}

    /** True for the Mub module ("MUB"), false for Mic. */
    private static boolean isMub(String module) {
        return "MUB".equalsIgnoreCase(module);
    }

    private static AppDatabase db(Context context) {
        return (AppDatabase) ((MyApplication) context.getApplicationContext()).getRepository().database;
    }

    /**
     * The row's own fill copies the bundle's fields first, and the id and timestamp set here
     * overwrite anything it wrote. A missing "post_id" would give an empty id, but both callers
     * already reject that case.
     */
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
        // A shallow copy of the bundle is taken before queuing, so the caller can change or reuse
        // its bundle without touching the background insert.
        Bundle copy = new Bundle(post);
        EXECUTOR.execute(() -> {
            // Any failure of the insert is swallowed, and the post is simply not recorded.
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
        EXECUTOR.execute(() -> {
            try {
                if (isMub(module)) db(app).mubSavedDao().insert(fill(new Tables.MubSavedPost(), copy));
                else db(app).micStoredDao().insertSaved(fill(new Tables.MicSavedPost(), copy));
                // The flag is written only after the insert returned without throwing. It is
                // rewritten on every save, even when it is already true.
                PreferenceManager.getDefaultSharedPreferences(app).edit()
                        .putBoolean(isMub(module) ? "has_saved_mub" : "has_saved_mic", true).apply();
            } catch (Exception ignored) {}
        });
    }

    /** Opens the post from a fragment and records it as recent. */
    public static void open(Fragment fragment, String module, Bundle post) {
        if (fragment == null || post == null || !fragment.isAdded()) return;
        // The target screen depends on the post's format and player for this module, and the
        // original bundle travels under "i_bundle".
        Intent intent = new Intent(fragment.requireContext(), IntentFactory.screenFor(post, module));
        intent.putExtra("i_bundle", post);
        // The post is recorded before the activity starts, but the insert runs later on the
        // executor, so the new screen can open before the row exists.
        remember(fragment.requireContext(), module, post);
        fragment.startActivity(intent);
    }
}
