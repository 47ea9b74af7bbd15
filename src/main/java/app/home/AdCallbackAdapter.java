package app.home;

import app.auth.AdDisplay;
import app.dispatch.CursorCallback;
import app.dispatch.ResultDispatcher2;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Each callback casts owner, payload and extra to its own types, so they must be passed in the
 * order and types the firing callback expects.
 */
public final class AdCallbackAdapter implements NativeAd.OnNativeAdLoadedListener, e9.q.a_2, Continuation {
    public final Object owner;
    public final Object payload;
    public final Object extra;

    public AdCallbackAdapter(Object owner, Object payload, Object extra) {
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final Object apply(Object object) {
        e9.q store = (e9.q) owner;
        String str = (String) payload;
        String str2 = (String) extra;
        SQLiteDatabase database = (SQLiteDatabase) object;
        u8.b_2 staticRef = e9.q.f;
        store.getClass();
        // The statement in payload runs before the query in extra, so the query sees its effect.
        // The cleanup delete below runs last, after the cursor has been handed on.
        database.compileStatement(str).execute();
        e9.q.O(database.rawQuery(str2, null), new CursorCallback(store, 7));
        // Drop events that have used up their attempts
        database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
        return null;
    }

    @Override
    public final void onNativeAdLoaded(NativeAd ad) {
        RelatedPostsFragment adapter = (RelatedPostsFragment) owner;
        Activity activity = (Activity) payload;
        View placeholder = (View) extra;
        int i = RelatedPostsFragment.ZERO_FLAG;
        adapter.getClass();
        // An ad that arrives after the activity is finishing or destroyed, or once A or m is set,
        // is destroyed at once instead of shown.
        if (activity.isDestroyed() || activity.isFinishing() || adapter.A || adapter.m) {
            ad.destroy();
            return;
        }
        NativeAd adView = adapter.nativeAd;
        // The previous native ad is destroyed before it is replaced, so only one is held at a
        // time.
        if (adView != null) {
            adView.destroy();
        }
        adapter.nativeAd = ad;
        AdDisplay.populateAdmobNative(activity, placeholder, ad);
    }

    @Override
    public final Object then(Task task) {
        od.e_2 binder = (od.e_2) owner;
        Task task2 = (Task) payload;
        Task task3 = (Task) extra;
        binder.getClass();
        // A failed first task or a null result gives FALSE. A failed second task does not block
        // activation.
        if (task2.isSuccessful() && task2.getResult() != null) {
            pd.e_2 maybeConfig = (pd.e_2) task2.getResult();
            if (task3.isSuccessful()) {
                pd.e_2 fetch = (pd.e_2) task3.getResult();
                // Same config on both sides: nothing to activate
                if (fetch != null && maybeConfig.c.equals(fetch.c)) {
                    return Tasks.forResult(Boolean.FALSE);
                }
            }
            Task activate = binder.e.d(maybeConfig);
            return activate.continueWith(binder.c, new ResultDispatcher2(binder, 11));
        }
        return Tasks.forResult(Boolean.FALSE);
    }
}
