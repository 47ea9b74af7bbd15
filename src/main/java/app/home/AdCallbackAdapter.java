/*
 * Receives a loaded AdMob native ad for a RelatedPostsFragment and shows it in the given
 * placeholder inside the given activity. The fragment holds one ad in nativeAd, and a newer ad
 * destroys and replaces it.
 */
package app.home;

import app.auth.AdDisplay;
import app.dispatch.ResultDispatcher2;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AdCallbackAdapter implements NativeAd.OnNativeAdLoadedListener {
    public final Object owner;
    public final Object payload;
    public final Object extra;

    public AdCallbackAdapter(Object owner, Object payload, Object extra) {
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void onNativeAdLoaded(NativeAd ad) {
        // The fields are cast back in constructor order, so other types throw ClassCastException
        // here.
        RelatedPostsFragment adapter = (RelatedPostsFragment) owner;
        Activity activity = (Activity) payload;
        View placeholder = (View) extra;
        int i = RelatedPostsFragment.ZERO_FLAG;
        adapter.getClass();
        // The load ends asynchronously. If the activity or fragment is already going away, the ad
        // is destroyed rather than stored or shown.
        if (activity.isDestroyed() || activity.isFinishing() || adapter.isDetached() || adapter.isRemoving()) {
            ad.destroy();
            return;
        }
        NativeAd adView = adapter.nativeAd;
        if (adView != null) {
            adView.destroy();
        }
        adapter.nativeAd = ad;
        AdDisplay.populateAdmobNative(activity, placeholder, ad);
    }
}
