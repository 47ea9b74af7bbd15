package app.ads;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.auth.AdDisplay;
import fragments.MicPostFragment;
import app.base.BaseFragment;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * A callback for AdLoader that places a loaded native ad. The ad is only shown while the activity is
 * still alive and the fragment is still in use.
 */
public final class NativeAdLoadListener implements NativeAd.OnNativeAdLoadedListener {

    public final Activity activity;
    public final View bannerContainer;
    public final BaseFragment fragment;
    /**
     * Selects the cast in onNativeAdLoaded: 0 treats the fragment as a RelatedMicFragment and any
     * other value as a MicPostFragment. A fragment of the other class throws ClassCastException
     * when the ad arrives.
     */
    public final int type; // 0 related, otherwise mic

    public NativeAdLoadListener(BaseFragment fragment, FragmentActivity activity, View container, int type) {
        this.fragment = fragment;
        this.activity = activity;
        this.bannerContainer = container;
        this.type = type;
    }

    /**
     * Triggered when the native ad has been loaded.
     * <p>
     * Conditions for proceeding:
     * - The activity must not be destroyed or finishing
     * - The fragment flags {@code A} and {@code m} must not be set
     * <p>
     * If any of the above conditions are not met, the ad is immediately destroyed to free resources.
     * </p>
     */
    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
        switch (this.type) {
            case 0:
                RelatedMicFragment relatedFragment = (RelatedMicFragment) fragment;
                int slot = RelatedMicFragment.DEFAULT_SLOT;
                // An ad that arrives after the activity is finishing or destroyed, or while A or m
                // is set, is destroyed right away and never stored.
                if (activity.isDestroyed() || activity.isFinishing() || fragment.isDetached() || relatedFragment.isRemoving()) {
                    nativeAd.destroy();
                    return;
                }
                // Release previous ad resources if any
                if (relatedFragment.nativeAd != null) {
                    // The fragment holds one AdMob native ad at a time. The previous one is
                    // destroyed before its only reference is overwritten.
                    relatedFragment.nativeAd.destroy();
                }
                // The ad is stored before it is shown, so clearNativeAds can destroy it later.
                relatedFragment.nativeAd = nativeAd;

                AdDisplay.showAdmobNativeAd(activity, bannerContainer, nativeAd);
                break;
            default:
                MicPostFragment micFragment = (MicPostFragment) fragment;
                int slot1 = MicPostFragment.DEFAULT_SLOT;
                if (activity.isDestroyed() || activity.isFinishing() || fragment.isDetached() || micFragment.isRemoving()) {
                    nativeAd.destroy();
                    return;
                }
                // Release previous ad resources if any
                if (micFragment.nativeAd != null) {
                    micFragment.nativeAd.destroy();
                }
                micFragment.nativeAd = nativeAd;

                AdDisplay.showAdmobNativeAd(activity, bannerContainer, nativeAd);
                break;
        }

    }
}
