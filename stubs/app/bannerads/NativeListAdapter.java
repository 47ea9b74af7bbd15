// Part of the list-ad wrapper stand-in (see AdPositions): native ads among list rows. Each fetch
// is one AdLoader load; with the SDK stand-in every load reports no fill, so no ad row appears.
package app.bannerads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public abstract class NativeListAdapter extends ListAdAdapter {
    protected final Context context;
    protected final String adUnitId;

    protected NativeListAdapter(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    /** Layout of an ad row; its root is a NativeAdView. */
    protected abstract int adLayoutId();

    /** Fills the ad row from the ad. */
    protected abstract void bind(NativeAd ad, NativeAdView view);

    @Override
    protected void requestAd() {
        AdLoader loader = new AdLoader.Builder(context, adUnitId)
                .forNativeAd(this::onAdFetched)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        onAdFailed();
                    }
                })
                .build();
        loader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected View createAdView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(adLayoutId(), parent, false);
    }

    @Override
    protected void bindAdView(View adRow, Object ad) {
        bind((NativeAd) ad, (NativeAdView) adRow);
    }

    @Override
    protected void releaseAd(Object ad) {
        ((NativeAd) ad).destroy();
    }

    public void pause() {
    }
}
