/*
 * Runs raw SQL on the writable helper of the Room database, reached through the application's
 * repository, so the context's application must be MyApplication. Every public method first passes
 * the bundle through moduleOf, and a null module or a missing post_id ends the call with false or
 * with no write. Writes go through Room's runInTransaction. toggleSaved reads the current state,
 * flips it, then counts the rows to refresh a per-module preference flag. values builds the single
 * row shape that both the saved and the recent tables take.
 */
package app.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.normebex.app.MyApplication;
import com.normebex.app.db.AppDatabase;

import java.util.Locale;

/**
 * The saved and recent rows of the four modules as the player screens write them: one table pair
 * per module ({@code <module>_saved}, {@code <module>_recent}, both with the LinkedPost columns),
 * chosen by the post bundle's {@code m_module}. A post of no module (the "Post" screens) has no
 * table: it is never saved and never recorded. Call off the main thread.
 */
public final class PostStore {

    private PostStore() {}

    /** "mav", "mic", "mub" or "muv" for the bundle's module, else null. */
    public static String moduleOf(Bundle bundle) {
        // A null bundle, a missing key or any other text gives null. The text is trimmed and
        // lower-cased first, so " MAV " gives "mav". Table names are built only from the four
        // values returned here.
        if (bundle == null) return null;
        String module = bundle.getString("m_module", "");
        module = module == null ? "" : module.trim().toLowerCase(Locale.ROOT);
        switch (module) {
            case "mav":
            case "mic":
            case "mub":
            case "muv":
                return module;
            default:
                return null;
        }
    }

    private static AppDatabase database(Context context) {
        // Casts the application to MyApplication and its repository's database to AppDatabase; a
        // context from another application fails with ClassCastException.
        return (AppDatabase) ((MyApplication) context.getApplicationContext()).getRepository().database;
    }

    private static SupportSQLiteDatabase db(Context context) {
        // Queries and writes go straight to this SupportSQLiteDatabase rather than through Room
        // DAOs.
        return database(context).getOpenHelper().getWritableDatabase();
    }

    /** True when the bundle's post is in its module's saved table. */
    public static boolean isSaved(Context context, Bundle bundle) {
        String module = moduleOf(bundle);
        String id = bundle == null ? null : bundle.getString("post_id");
        if (module == null || TextUtils.isEmpty(id)) return false;
        try (Cursor cursor = db(context).query("SELECT id FROM " + module + "_saved WHERE id = ?", new Object[]{id})) {
            // The post counts as saved when at least one row with its id exists.
            return cursor.moveToFirst();
        }
    }

    /**
     * Saves the post when it is not saved, else removes it; then writes {@code has_saved_<module>}
     * as "the saved table is not empty". Returns the new saved state.
     */
    public static boolean toggleSaved(Context context, Bundle bundle) {
        String module = moduleOf(bundle);
        String id = bundle == null ? null : bundle.getString("post_id");
        if (module == null || TextUtils.isEmpty(id)) return false;
        final SupportSQLiteDatabase database = db(context);
        // Read before the write: a post not saved now means the transaction inserts it.
        final boolean saved = !isSaved(context, bundle);
        // Room's transaction tells the lists that observe the table (saved lists) of the change.
        database(context).runInTransaction(() -> {
            if (saved) {
                // CONFLICT_REPLACE turns a repeated insert of the same id into an overwrite, with
                // a fresh timestamp from values.
                database.insert(module + "_saved", SQLiteDatabase.CONFLICT_REPLACE, values(bundle));
            } else {
                database.delete(module + "_saved", "id = ?", new Object[]{id});
            }
        });
        boolean hasSaved;
        // Counted after the transaction, over every row of the table. Removing one post therefore
        // leaves the flag true while other saved posts remain.
        try (Cursor cursor = database.query("SELECT COUNT(*) FROM " + module + "_saved")) {
            hasSaved = cursor.moveToFirst() && cursor.getLong(0) > 0;
        }
        // apply writes the preference in the background, so the returned state does not wait for
        // the flag to be stored.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .putBoolean("has_saved_" + module, hasSaved).apply();
        return saved;
    }

    /** Puts the post at the top of its module's recent table (a row with the same id is replaced). */
    public static void recordRecent(Context context, Bundle bundle) {
        String module = moduleOf(bundle);
        String id = bundle == null ? null : bundle.getString("post_id");
        // A post with no module or no id leaves the recent table untouched.
        if (module == null || TextUtils.isEmpty(id)) return;
        // Written in Room's transaction, so the recent lists that observe the table are told.
        database(context).runInTransaction(() ->
                db(context).insert(module + "_recent", SQLiteDatabase.CONFLICT_REPLACE, values(bundle)));
    }

    /** The LinkedPost columns of a post bundle, stamped now. */
    static ContentValues values(Bundle bundle) {
        ContentValues values = new ContentValues();
        values.put("id", bundle.getString("post_id"));
        values.put("module", bundle.getString("m_module", ""));
        values.put("modulePlayer", bundle.getString("m_module_player", ""));
        values.put("title", bundle.getString("title", ""));
        values.put("date", bundle.getString("date", ""));
        // An absent date_millis key stores 0.
        values.put("dateMillis", bundle.getLong("date_millis"));
        values.put("content", bundle.getString("content", ""));
        // format and duration have no default, so absent keys store SQL NULL, while the other text
        // columns store empty strings.
        values.put("format", bundle.getString("format"));
        values.put("duration", bundle.getString("duration"));
        values.put("poster", bundle.getString("poster", ""));
        values.put("thumb", bundle.getString("thumb", ""));
        values.put("thumbFull", bundle.getString("thumbFull", ""));
        values.put("streamData", bundle.getString("stream_data", ""));
        values.put("bUrl", bundle.getString("b_url", ""));
        values.put("bCategories", bundle.getString("b_categories", ""));
        values.put("bTags", bundle.getString("b_tags", ""));
        values.put("badge1", bundle.getString("badge1", ""));
        values.put("badge2", bundle.getString("badge2", ""));
        values.put("badge3", bundle.getString("badge3", ""));
        // The timestamp is the time of this write, not the post's date.
        values.put("timestamp", System.currentTimeMillis());
        return values;
    }
}
