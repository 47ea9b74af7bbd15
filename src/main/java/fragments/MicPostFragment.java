/*
 * Sends the base detail fragment's two outward actions, opening another post and retrying the
 * load, to the hosting activity. This happens only when the activity implements Listener;
 * otherwise both calls do nothing. The fragment also keeps the panel's current native ad, so it
 * can be destroyed before a new one takes its place.
 */
package fragments;

import android.os.Bundle;

import com.google.android.gms.ads.nativead.NativeAd;

import app.base.PostDetailBaseFragment;

/** The detail of a Mub post under its ExoPlayer or web player. */
public class MicPostFragment extends PostDetailBaseFragment {

    /** Kind-free marker the preference dispatcher reads (same as RelatedPostsFragment's). */
    public static final int ZERO_FLAG = 0;

    /** The native-ad slot of the panel (NativeAdLoadListener's default kind). */
    public static final int DEFAULT_SLOT = 0;

    /** The panel's one AdMob native ad, destroyed before the next one replaces it. */
    public NativeAd nativeAd;

    /** The hosting screen: loads the post again, or opens another post in place. */
    public interface Listener {
        void onRetry();

        void openPlayer(Bundle extras);
    }

    @Override
    public void openPost(Bundle bundle) {
        if (getActivity() instanceof Listener) ((Listener) getActivity()).openPlayer(bundle);
    }

    @Override
    public void retry() {
        if (getActivity() instanceof Listener) ((Listener) getActivity()).onRetry();
    }
}
