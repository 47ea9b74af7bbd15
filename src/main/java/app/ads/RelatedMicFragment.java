/*
 * Related-posts screen shown under a mic post, with a single ad slot whose kind and provider come
 * from remote config. onCreateView builds the list, and onViewCreated loads the ad, wires the
 * adapter and the load-more button, starts RelatedPostsViewModel from the fragment arguments, and
 * watches its list data and its refresh and load-more work by tag. Ad objects for each provider
 * are kept in fields so that pause, resume, preference signals and view teardown can reach them,
 * and clearNativeAds and clearBanners release them and hide their placeholders. A tapped post is
 * turned into a Bundle and routed to a player or detail activity, or replayed inside a parent
 * detail fragment.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.adapters.RelatedPostAdapter;
import app.auth.ActivityHelper;
import app.auth.AdDisplay;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;
import app.base.PostDetailBaseFragment;
import app.callbacks.AdLifecycleCallback;
import app.intents.IntentFactory;
import app.listeners.LoadMoreClickListener;
import entity.PostRecord;
import app.observers.PostListObserver;
import base.BaseFragment;
import app.premium.dialog.BaseListFragment;
import app.premium.dialog.PremiumBottomSheet;
import app.tasks.PostStore;
import app.dispatch.ProgressListener;
import app.progress.RefreshProgressListener;
import w6.RelatedPostsViewModel;

import com.normebex.app.R;
import com.normebex.app.ui.activities.modules.ModuleWebViewActivity;
import com.normebex.app.ui.activities.modules.PostDetailActivity;
import com.normebex.app.ui.activities.modules.mic.MicPlayerExoActivity;
import com.normebex.app.ui.activities.modules.mic.MicPlayerWebActivity;
import com.normebex.app.ui.activities.modules.mic.MicPlayerYoutubeWebActivity;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;

import androidx.work.WorkManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import java.util.List;

/**
 * A UI Fragment that displays the posts related to a specific module item (post).
 * It shows native or rectangle ads and loads its data through a ViewModel and background work.
 */
public class RelatedMicFragment extends BaseFragment implements RelatedPostAdapter.OnPostActionListener {

    /**
     * Read by NativeAdLoadListener when it places an AdMob native ad for this fragment.
     */
    public static final int DEFAULT_SLOT = 0;
    /**
     * Handed to PrefsStore on each resume and unregistered when the view is destroyed.
     */
    public final AdLifecycleCallback connectivityReceiver = new AdLifecycleCallback(this, 2);

    // Admob component
    public AdView adMobBannerView;
    /**
     * Set by NativeAdLoadListener, which destroys the ad held here before storing the newly loaded
     * one; clearNativeAds destroys it but leaves the reference in place.
     */
    public NativeAd nativeAd;
    // Facebook component
    public com.facebook.ads.AdView facebookBannerView;
    public com.facebook.ads.NativeAd facebookNativeAd;
    // IronSource component
    public IronSourceBannerLayout ironSourceBanner;
    // StartIO component
    public Mrec mrecBanner;
    public StartAppNativeAd startAppNativeAd;

    public RelatedPostAdapter adapter;
    /**
     * Created in onCreate only on a fresh start and fetched again in onViewCreated;
     * ViewModelProvider returns the same instance for this fragment while it lives.
     */
    public RelatedPostsViewModel viewModel;

    // --- Lifecycle Methods ---

    public final void clearNativeAds() {
        // Admob
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // Facebook
        if (facebookNativeAd != null) {
            // The Facebook ad is detached from its view before it is destroyed.
            facebookNativeAd.unregisterView();
            facebookNativeAd.destroy();
        }
        // StartApp
        if (startAppNativeAd != null) {
            // The StartApp native ad gets no destroy call; dropping the reference is all the
            // release it gets.
            startAppNativeAd = null;
        }

        // getView is null before onCreateView and after the view is destroyed, so the placeholder
        // is only emptied and hidden while a view exists.
        if (getView() != null) {
            RelativeLayout placeholder = getView().findViewById(R.id.nativeAdPlaceholder);
            if (placeholder != null) {
                placeholder.removeAllViews();
                placeholder.setVisibility(View.GONE);
            }
        }
    }

    public final void clearBanners() {
        // Each banner is destroyed and its field nulled, so a repeated call skips it; any
        // exception silently ends the remaining steps.
        try {
            // Banner Admob
            if (adMobBannerView != null) {
                adMobBannerView.destroy();
                adMobBannerView = null;
            }
            // Banner Facebook
            if (facebookBannerView != null) {
                facebookBannerView.destroy();
                facebookBannerView = null;
            }
            // Banner StartIO
            if (mrecBanner != null) {
                // The StartApp MREC is only dropped, not destroyed.
                mrecBanner = null;
            }
            // Banner ironSource
            if (ironSourceBanner != null) {
                IronSource.destroyBanner(ironSourceBanner);
                ironSourceBanner = null;
            }
            // Rectangle(s)
            if (getView() != null) {

                // Rectangle banners are removed from bannerLayoutRectangle and their placeholder
                // is hidden.
                RelativeLayout rectangleContainer = getView().findViewById(R.id.bannerLayoutRectangle);
                if (rectangleContainer != null) {
                    rectangleContainer.removeAllViews();
                }

                RelativeLayout placeholder = getView().findViewById(R.id.bannerRectPlaceholder);
                if (placeholder != null) {
                    placeholder.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    // --- Data Processing and Ad Loading ---

    @Override
    public final boolean allowsAds() {
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start calls clearWork here; after a restore the existing work is left
        // running.
        if (savedInstanceState == null) {
            viewModel = new ViewModelProvider(this).get(RelatedPostsViewModel.class);
            if (viewModel != null) {
                viewModel.clearWork();
            }
        }
    }

    @Override
    public final void onDestroy() {
        if (viewModel != null) {
            // Work is cleared again when the fragment itself is destroyed, not only its view.
            viewModel.clearWork();
        }
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // Clean up all ad resources
        clearNativeAds();
        clearBanners();
        // Pairs with the registration in onResume.
        PrefsStore.unregisterPrefsListener(requireContext(), connectivityReceiver);
        // super runs last, so getView still returns the view inside both clear methods.
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        // Manage banner lifecycle for the related banners
        if (adMobBannerView != null) adMobBannerView.pause();

        // The StartApp MREC is hidden rather than paused, and onResume shows it again.
        if (mrecBanner != null) mrecBanner.hideBanner();

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Register listener and resume the banners
        PrefsStore.registerPrefsListener(requireContext(), connectivityReceiver);
        if (adMobBannerView != null) adMobBannerView.resume();

        if (mrecBanner != null) mrecBanner.showBanner();
    }

    // --- Fragment Lifecycle ---

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // loadBannerAd needs requireView, which already holds the root returned by onCreateView.
        loadBannerAd();

        // Setup load more button
        loadMoreButton = view.findViewById(R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(new LoadMoreClickListener(this, 5));

        // Setup RecyclerView Adapter
        adapter = new RelatedPostAdapter(requireActivity(), this);
        // setAdapter finds R.id.related_list through requireView; its layout manager was set in
        // onCreateView.
        setAdapter(adapter);

        // Initialize ViewModel and observe LiveData
        viewModel = new ViewModelProvider(this).get(RelatedPostsViewModel.class);
        // The fragment arguments reach the view model before prepare and start are called.
        viewModel.arguments = requireArguments();
        viewModel.prepare();
        viewModel.start();
        // Observers use the view lifecycle owner, so they stop when the view is destroyed and are
        // not stacked when it is recreated.
        viewModel.relatedLiveData.observe(getViewLifecycleOwner(), new PostListObserver(this, 5));

        WorkManager workManager = viewModel.workManager;

        // Work is tracked by tag, and the refresh work and the load-more work each feed their own
        // progress listener.
        workManager.getWorkInfosByTagLiveData("related_mic_post_refresh_work")
                .observe(getViewLifecycleOwner(), new RefreshProgressListener(this, 2));

        workManager.getWorkInfosByTagLiveData("related_mic_post_load_more_work")
                .observe(getViewLifecycleOwner(), new ProgressListener(this, 7));

    }

    // --- UI Interaction and Management ---

    /**
     * Loads the native ad of the configured provider: StartApp, AdMob or Facebook.
     * Any other provider clears the native ad slot.
     */
    public final void loadNativeAd() {
        // Conditions for displaying ad (regardless of the provider)
        // Do not load ad if the user has an active subscription or if the fragment is detached.
        if (!isAdded() || isRemoving() || PrefsStore.hasSubscription(requireContext())) {
            // For a subscriber, or a fragment no longer in use, the native slot is emptied instead
            // of loaded.
            clearNativeAds();
            return;
        }

        FragmentActivity activity = requireActivity();
        Context ctx = requireContext();
        View targetAdSlot = requireView();

        // Get the native ad provider from RemoteConfig
        String mAdProvider = RemoteConfig.getDefaultNativeAdsModuleDetailYt();

        // Provider names match exactly; any value other than startIO, admob or facebook clears the
        // slot.
        switch (mAdProvider) {
            case "startIO":
                // Initiates startApp
                startAppNativeAd = new StartAppNativeAd(activity);
                AdDisplay.loadStartAppNativeAd(activity, targetAdSlot, startAppNativeAd);
                break;
            case "admob": {
                String defaultUnitKey = RemoteConfig.getAdmobNativeModuleDetailId();

                AdLoader.Builder builder = new AdLoader.Builder(ctx, defaultUnitKey);
                // Type 0 makes NativeAdLoadListener treat this fragment as a RelatedMicFragment
                // and store the ad in nativeAd.
                builder.forNativeAd(new NativeAdLoadListener(this, activity, targetAdSlot, 0));
                AdDisplay.loadAdmobNativeAd(activity, builder);
                break;
            }
            case "facebook":

                String defaultUnitKeyFacebook = RemoteConfig.getFacebookNativeId();
                // Kept in facebookNativeAd so that clearNativeAds can unregister and destroy it.
                facebookNativeAd = new com.facebook.ads.NativeAd(requireContext(), defaultUnitKeyFacebook);
                AdDisplay.loadFacebookNativeAd(activity, targetAdSlot, facebookNativeAd);
                break;
            default:
                clearNativeAds();
                break;
        }
    }

    /**
     * Initiates loading of the Banner Ad based on the default configuration type.
     */
    public final void loadBannerAd() {
        // Determine configuration based on default ad type
        String type = RemoteConfig.getDefaultAdTypeModuleDetail();

        // If a rectangle cannot be shown, the rectangle setting falls back to a native ad.
        if (type.equals("rectangle") && !ActivityHelper.canShowRectangle(requireContext())) {
            type = "native";
        }

        switch (type) {
            case "native":
                // Switching to native first removes any banner left over from an earlier rectangle
                // load.
                clearBanners();
                loadNativeAd();
                break;
            case "rectangle":

                // Check necessary conditions
                if (!isAdded() || isRemoving() || PrefsStore.hasSubscription(requireContext())) {
                    clearBanners();
                    break;
                }
                // --- BANNER IMPLEMENTATION ---
                FragmentActivity rectActivity = requireActivity();
                Context rectCtx = requireContext();
                View targetRect = requireView();

                // Get the rectangle banner provider from RemoteConfig
                String mBannerRectangleProv = RemoteConfig.getDefaultBannerAdsRectangleModuleDetailYt();
                // Each provider creates its banner into a field that clearBanners later releases;
                // an unknown provider clears the banners instead.
                switch (mBannerRectangleProv) {
                    case "startIO":
                        mrecBanner = new Mrec(rectActivity);
                        AdDisplay.loadStartAppMrec(rectActivity, targetRect, mrecBanner);
                        break;
                    case "admob":
                        adMobBannerView = new AdView(rectCtx);
                        String mAdMobRectUnitId = RemoteConfig.getAdmobBannerRectangleModuleDetailId();
                        AdDisplay.loadAdmobBanner(rectCtx, targetRect, adMobBannerView, mAdMobRectUnitId);
                        break;
                    case "facebook":
                        String mFacebookRectUnitId = RemoteConfig.getFacebookBannerRectangleId();
                        // Initializing banner
                        facebookBannerView = new com.facebook.ads.AdView(rectCtx, mFacebookRectUnitId, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
                        AdDisplay.loadFacebookBanner(rectCtx, targetRect, facebookBannerView);
                        break;
                    case "ironSource":
                        String mIronSourceUnitId = RemoteConfig.getIronSourceBannerRectangleId();
                        //Create the banner view and set the ad unit id
                        ironSourceBanner = IronSource.createBanner(rectActivity, ISBannerSize.RECTANGLE);
                        AdDisplay.loadIronSourceBanner(rectActivity, targetRect, ironSourceBanner, mIronSourceUnitId);
                        break;
                    default:
                        clearBanners();
                        break;
                }
                break;

            default:
                // For unknown types or disabled ads, clear everything.
                clearBanners();
                break;
        }
    }

    @Override
    public final void onPostClick(int position) {
        // Open the player or the detail screen for the selected post
        PostRecord post = null;
        // Any exception from getItem is treated like a missing post, and the tap is ignored.
        try {
            post = adapter.getItem(position);
        } catch (Exception ignore) {
        }

        if (post == null) {
            return;
        }

        Bundle arguments = postToBundle(post);
        // The whole bundle travels under the i_bundle extra, together with is_go_home.
        Intent intent = IntentFactory.create("i_bundle", arguments);
        intent.putExtra("is_go_home", isGoHome);

        // Determin target Activity based on format/player
        if (post.format.equalsIgnoreCase("video")) {
            String playerType = arguments.getString("m_module_player", "");
            if ("WEB".equalsIgnoreCase(playerType)) {
                intent.setClass(requireContext(), MicPlayerWebActivity.class);
            } else if ("WEB_FS".equalsIgnoreCase(playerType)) {
                intent.setClass(requireContext(), ModuleWebViewActivity.class);
            } else if ("YT".equalsIgnoreCase(playerType)) {
                intent.setClass(requireContext(), MicPlayerYoutubeWebActivity.class);
            } else {
                intent.setClass(requireContext(), MicPlayerExoActivity.class);
            }
        } else {
            intent.setClass(requireContext(), PostDetailActivity.class);
        }

        // Stored under the MIC key with the same bundle the intent carries, before navigation.
        PostStore.remember(requireContext(), "MIC", arguments);
        openActivity(requireActivity(), intent, arguments);
    }

    /**
     * Under a Mic player's detail, a post for the Mic ExoPlayer replays in place through the detail
     * (a premium post of a user who is not premium gets the premium sheet instead).
     */
    @Override
    public void openActivity(Activity activity, Intent intent, Bundle post) {
        // Only an ExoPlayer target inside a PostDetailBaseFragment parent is handled here, and
        // everything else goes through the base navigation; onPostClick sets a class on every
        // path, so getComponent has a value for its intents.
        if (!(getParentFragment() instanceof PostDetailBaseFragment)
                || !MicPlayerExoActivity.class.getName().equals(intent.getComponent().getClassName())) {
            super.openActivity(activity, intent, post);
        } else if (BaseListFragment.isPremiumPost(post) && !PrefsStore.isPremium(requireContext())) {
            PremiumBottomSheet.newInstance(post).show(getParentFragmentManager(), "premium_sheet");
        } else {
            ((PostDetailBaseFragment) getParentFragment()).openPost(post);
        }
    }

    @Override
    public final void onPostMenuClick(int position) {
        // Show the PostMenuDialog for the selected post
        PostRecord post = null;
        try {
            post = adapter.getItem(position);
        } catch (Exception ignore) {
        }
        // Same guard as onPostClick: a failed lookup or a null item shows no menu.
        if (post == null) {
            return;
        }
        Bundle arguments = postToBundle(post);
        PostMenuDialog menuDialog = PostMenuDialog.newInstance(arguments);
        // Shown with the child fragment manager, so the dialog belongs to this fragment.
        menuDialog.show(getChildFragmentManager(), menuDialog.getTag());
    }

    /**
     * Converts a PostItem object into a Bundle for passing between activities/fragments.
     */
    public final Bundle postToBundle(PostRecord post) {
        // These keys are what onPostClick and the opened screens read, and m_module_player drives
        // the choice of player. date_millis is the only long value; the rest are strings.
        Bundle arguments = new Bundle();
        arguments.putString("post_id", post.id);
        arguments.putString("m_module", post.module);
        arguments.putString("m_module_player", post.modulePlayer);
        arguments.putString("title", post.title);
        arguments.putString("duration", post.duration);
        arguments.putString("date", post.date);
        arguments.putLong("date_millis", post.dateMillis);
        arguments.putString("content", post.content);
        arguments.putString("format", post.format);

        arguments.putString("poster", post.poster);
        arguments.putString("thumb", post.thumb);
        arguments.putString("thumbFull", post.thumbFull);
        arguments.putString("stream_data", post.streamData);

        arguments.putString("b_url", post.bUrl);
        arguments.putString("b_categories", post.bCategories);
        arguments.putString("b_tags", post.bTags);

        arguments.putString("badge1", post.badge1);
        arguments.putString("badge2", post.badge2);
        arguments.putString("badge3", post.badge3);

        return arguments;
    }

    /** The related work: the load-more button hides while a page loads and when none is left. */
    public final void onRelatedWork(List<WorkInfo> infos) {
        if (infos == null || infos.isEmpty() || loadMoreButton == null) return;
        // Only the first WorkInfo for the tag is examined.
        WorkInfo info = infos.get(0);
        // Queued, blocked or running work hides the button until it finishes.
        if (!info.getState().isFinished()) {
            loadMoreButton.setVisibility(View.GONE);
            return;
        }
        boolean failed = info.getOutputData().getBoolean("is_has_failed", false);
        // Finished work shows the button only if it did not report is_has_failed and the list
        // holds items; a success with 0 items keeps it hidden.
        loadMoreButton.setVisibility(failed || adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /** Ad signals: a temporary hide clears the ad slots, a native refresh reloads them. */
    public final void onAdPrefChanged(String key) {
        // Signals that arrive after the fragment has left its activity are ignored, since
        // loadBannerAd calls requireContext.
        if (!isAdded() || isRemoving()) return;
        if ("is_temporary_hide_ad".equals(key)) {
            clearNativeAds();
            clearBanners();
        } else if ("refresh_native_ad".equals(key)) {
            // A refresh reruns the whole ad choice, so the slot can switch between native and
            // rectangle.
            loadBannerAd();
        }
    }

    /** Sets the adapter of the related list (R.id.related_list). */
    public final void setAdapter(RecyclerView.Adapter<?> listAdapter) {
        // Requires the view to exist, because requireView throws otherwise.
        RecyclerView list = requireView().findViewById(R.id.related_list);
        list.setAdapter(listAdapter);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_related_mic, container, false);
        RecyclerView list = root.findViewById(R.id.related_list);
        // The layout manager is set once here, and setAdapter only swaps the adapter.
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return root;
    }
}
