package app.ads;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;

import java.lang.ref.WeakReference;

/**
 * Base of a list screen that loads ads with an AdRequest and may retry that load later:
 * UiTaskRunner kind 8 runs a RetryTask, which reloads the request through an AdLoader while the
 * fragment is still added and not being removed.
 */
public abstract class AdListFragment extends Fragment {

    /** The request of the last ad load; a retry loads it again. */
    public AdRequest request;

    /** Loads the list's ads with the given request. */
    protected abstract void loadAds(AdRequest request);

    /** A retry that holds its fragment weakly, so a pending retry does not keep it alive. */
    public static final class RetryTask {
        public final WeakReference<AdListFragment> fragmentRef;

        public RetryTask(AdListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
    }

    /** One ad load of a fragment with a request. */
    public static final class AdLoader {
        private final AdListFragment fragment;
        private final AdRequest request;

        public AdLoader(AdListFragment fragment, AdRequest request) {
            this.fragment = fragment;
            this.request = request;
        }

        public void load() {
            fragment.loadAds(request);
        }
    }
}
