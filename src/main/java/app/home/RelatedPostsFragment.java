/*
 * Shows a list of related posts, fills and tears down one ad slot, and routes taps on a post to a
 * player, a detail screen, a premium sheet or an options dialog. The view-model is set up in
 * onViewCreated, and its LiveData of posts plus two work-tag streams are observed against the view
 * lifecycle. Ads come from the provider named in AdConfig, either as a native ad or a rectangle
 * banner, and each is held in its own field so destroyNativeAd and destroyBanners can release
 * whatever is live. Preference changes arrive through a PrefChangeDispatcher of kind 0, registered
 * in onResume and removed in onDestroyView.
 */
package app.home;

import app.adapters.PostAdapter;
import app.auth.ActivityHelper;
import app.base.PostDetailBaseFragment;
import app.auth.AdConfig;
import app.auth.AdDisplay;
import app.auth.AdHelper;
import app.clicks.ClickHandler;
import app.dispatch.ProgressListener;
import app.dispatch.RefreshObserver;
import app.model.PostRecord;
import app.observers.LoadMoreObserver;
import app.premium.dialog.BaseListFragment;
import app.premium.dialog.PremiumBottomSheet;
import app.util.IntentFactory;
import app.viewmodel.AdController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.normebex.app.R;
import com.normebex.app.service.modules.PostRelatedWorker;
import com.normebex.app.ui.activities.modules.ModuleWebViewActivity;
import com.normebex.app.ui.activities.modules.PostDetailActivity;
import com.normebex.app.ui.activities.modules.mav.MavPlayerWebActivity;
import com.normebex.app.ui.activities.modules.mav.MavPlayerYoutubeWebActivity;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;

public class RelatedPostsFragment extends BaseListFragment implements PostAdapter.OnPostClickListener {
    public static final int ZERO_FLAG = 0;
    public static final int INITIAL_OFFSET = 0;
    /**
     * Kind 0 sends its events to the ad branch of the dispatcher, which handles
     * is_temporary_hide_ad and refresh_native_ad.
     */
    public final PrefChangeDispatcher prefListener = new PrefChangeDispatcher(this, 0);
    public AdController viewModel;
    public PostAdapter adapter;
    public ContentOpener opener;
    /**
     * Written by AdCallbackAdapter, which destroys the previous ad before storing a new one.
     */
    public NativeAd nativeAd;
    public com.facebook.ads.NativeAd facebookNativeAd;
    public StartAppNativeAd startAppNativeAd;

    public AdView adMobBanner;
    public com.facebook.ads.AdView facebookBanner;
    public IronSourceBannerLayout ironSourceBanner;
    public Mrec startAppMrec;

    /**
     * Receives the bundle of a post that opens in place. It is set in onAttach from the activity
     * or a parent fragment.
     */
    public interface ContentOpener {
        void openContent(Bundle post);
    }

    /**
     * Copies each PostRecord field into a Bundle under fixed keys, which onPostClick reads back
     * (m_module_player) and passes to the intent or the opener. Only dateMillis is stored as a
     * long.
     */
    public static Bundle postToBundle(PostRecord p) {
        Bundle b = new Bundle();
        b.putString("post_id", p.postId);
        b.putString("m_module", p.module);
        b.putString("m_module_player", p.modulePlayer);
        b.putString("title", p.title);
        b.putString("duration", p.duration);
        b.putString("date", p.date);
        b.putLong("date_millis", p.dateMillis);
        b.putString("content", p.content);
        b.putString("format", p.format);
        b.putString("poster", p.poster);
        b.putString("thumb", p.thumb);
        b.putString("thumbFull", p.thumbFull);
        b.putString("stream_data", p.streamData);
        b.putString("b_url", p.url);
        b.putString("b_categories", p.categories);
        b.putString("b_tags", p.tags);
        b.putString("badge1", p.badge1);
        b.putString("badge2", p.badge2);
        b.putString("badge3", p.badge3);

        return b;
    }

    /**
     * Releases each native ad that may be live: the AdMob and Facebook ads are destroyed, the
     * StartApp one is only dropped, and the placeholder is emptied and hidden. Every step is
     * null-checked, so it can run when nothing was loaded or after the view is gone.
     */
    public void destroyNativeAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (facebookNativeAd != null) {
            facebookNativeAd.unregisterView();
            facebookNativeAd.destroy();
        }
        if (startAppNativeAd != null) {
            startAppNativeAd = null;
        }
        if (getView() != null){
            RelativeLayout adPlaceholder = getView().findViewById(R.id.nativeAdPlaceholder);
            if (adPlaceholder != null)	{
                adPlaceholder.removeAllViews();
                adPlaceholder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tears down each rectangle banner provider, then empties bannerLayoutRectangle and hides
     * bannerRectPlaceholder. Any exception ends the cleanup silently instead of reaching the
     * caller.
     */
    public void destroyBanners() {
        try {
            if (adMobBanner != null)
                adMobBanner.destroy();
            if (facebookBanner != null) {
                facebookBanner.destroy();
                facebookBanner = null;
            }
            if (startAppMrec != null) {
                startAppMrec = null;
            }
            if (ironSourceBanner != null) {
                IronSource.destroyBanner(ironSourceBanner);
            }

            if (getView() != null) {
                RelativeLayout placeholder = getView().findViewById(R.id.bannerLayoutRectangle);
                if (placeholder != null) {
                    placeholder.removeAllViews();
                }
                RelativeLayout layout2 = getView().findViewById(R.id.bannerRectPlaceholder);
                if (layout2 != null) {
                    layout2.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {}
    }

    public void loadNativeAd() {
        // isAdded is tested first, so requireContext is not reached on a detached fragment. A
        // subscription also removes any ad instead of loading one.
        boolean subscription = !isAdded() || isRemoving() || AdHelper.hasSubscription(requireContext());
        if (subscription) {
            destroyNativeAd();
            return;
        }
        FragmentActivity activity = requireActivity();
        Context context = requireContext();
        View f0 = requireView();
        // AdMob delivers its ad later through AdCallbackAdapter. The Facebook and StartApp objects
        // are stored here so destroyNativeAd can release them. An unknown provider name clears the
        // slot.
        switch (AdConfig.getDefaultNativeAdsModuleDetail()) {
            case "admob":
                String admobNativeModuleDetailId = AdConfig.getAdmobNativeModuleDetailId();
                AdLoader.Builder builder = new AdLoader.Builder(context, admobNativeModuleDetailId);
                builder.forNativeAd(new AdCallbackAdapter(this, activity, f0));
                AdDisplay.loadAdmobNative(activity, builder);
                break;
            case "facebook":
                String fbNativeModuleDetailId = AdConfig.getFacebookNativeId();
                facebookNativeAd = new com.facebook.ads.NativeAd(requireContext(), fbNativeModuleDetailId);
                AdDisplay.loadFacebookNative(activity, f0, facebookNativeAd);
                break;
            case "startIO":
                startAppNativeAd = new StartAppNativeAd(activity);
                AdDisplay.loadStartAppNative(activity, f0, startAppNativeAd);
                break;
            default:
                destroyNativeAd();
                break;
        }
    }

    public void loadBannerOrNative() {
        String bannerAdTypeDetails = AdConfig.getDefaultAdTypeModuleDetail();
        // Fall back to a native ad where a rectangle banner can't be shown
        if (bannerAdTypeDetails.equals("rectangle") && !ActivityHelper.canShowRectangle(requireContext())) {
            bannerAdTypeDetails = "native";
        }
        // Example: if the config says rectangle but canShowRectangle is false, the native branch
        // runs, removing banners and then calling loadNativeAd. Any value other than native or
        // rectangle only removes banners.
        switch (bannerAdTypeDetails) {
            case "native":
                destroyBanners();
                loadNativeAd();
                return;
            case "rectangle":
                // Only the rectangle branch checks lifecycle and subscription here. The native
                // branch relies on the same check inside loadNativeAd.
                boolean shouldBeRemoved = !isAdded() || isRemoving() || AdHelper.hasSubscription(requireContext());
                if (shouldBeRemoved) {
                    destroyBanners();
                    return;
                }
                String defaultBannerAdsRectangleModuleDetail = AdConfig.getDefaultBannerAdsRectangleModuleDetail();
                FragmentActivity activity = requireActivity();
                Context context = requireContext();
                View f0 = requireView();
                // Each provider's banner is kept in its field for onPause, onResume and
                // destroyBanners. An unknown provider clears the slot.
                switch (defaultBannerAdsRectangleModuleDetail) {
                    case "admob":
                        adMobBanner = new AdView(context);
                        String admobBannerRectangleModuleDetailId = AdConfig.getAdmobBannerRectangleModuleDetailId();
                        AdDisplay.loadAdmobBanner(context, f0, adMobBanner, admobBannerRectangleModuleDetailId);
                        break;
                    case "facebook":
                        String fbBannerRectId = AdConfig.getFacebookBannerRectangleId();
                        AdSize size = AdSize.RECTANGLE_HEIGHT_250;
                        facebookBanner = new com.facebook.ads.AdView(context, fbBannerRectId, size);
                        AdDisplay.loadFacebookBanner(context, f0, facebookBanner);
                        break;
                    case "ironSource":
                        String ironSourceBannerRectangleId = AdConfig.getIronSourceBannerRectangleId();
                        ironSourceBanner = IronSource.createBanner(activity, ISBannerSize.RECTANGLE);
                        AdDisplay.loadIronSourceBanner(activity, f0, ironSourceBanner, ironSourceBannerRectangleId);
                        break;
                    case "startIO":
                        startAppMrec = new Mrec(activity);
                        AdDisplay.loadStartAppMrec(activity, f0, startAppMrec);
                        break;
                    default:
                        destroyBanners();
                        break;
                }
                return;
            default:
                destroyBanners();
                return;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // A context that doesn't implement ContentOpener throws ClassCastException, which is
            // swallowed and leaves opener unchanged.
            opener = (ContentOpener) context;
        } catch (Exception ignored) {}
        // Under a player's detail (a Mub, Muv, Post or YouTube player) the detail opens the post.
        if (getParentFragment() instanceof ContentOpener) {
            opener = (ContentOpener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Within this class, viewModel is assigned only in onViewCreated. This therefore cancels
        // only when the same instance is created again, without saved state, after a view existed.
        if (savedInstanceState == null && viewModel != null) {
            viewModel.cancelWork();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the view-model's work when the fragment itself ends, not just its view.
        if (viewModel != null) {
            viewModel.cancelWork();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Runs before super, so the view is still there for the placeholders to be emptied. It
        // also undoes the registration made in onResume.
        destroyNativeAd();
        destroyBanners();
        AdHelper.unregisterPrefsListener(requireContext(), prefListener);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the AdMob and StartApp banners get a pause or hide call here.
        if (adMobBanner != null)
            adMobBanner.pause();
        if (startAppMrec != null) {
            startAppMrec.hideBanner();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on each resume and is removed only in onDestroyView.
        AdHelper.registerPrefsListener(requireContext(), prefListener);
        if (adMobBanner != null)
            adMobBanner.resume();
        if (startAppMrec != null) {
            startAppMrec.showBanner();
        }
    }

    @Override
    public boolean isRootList() {
        return false;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Called after super, so the requireView calls inside the ad loaders have a view to fill.
        loadBannerOrNative();

        retryView.setOnClickListener(new ClickHandler(this, 4));

        adapter = new PostAdapter(requireContext(), this);
        setAdapter(adapter);

        // The ViewModel is scoped to this fragment, so the same AdController instance is returned
        // for as long as the fragment's ViewModel store lives.
        viewModel = new ViewModelProvider(this).get(AdController.class);
        viewModel.args = requireArguments();
        viewModel.context = requireContext().getApplicationContext();
        // The worker is overridden only when this fragment is nested under a
        // PostDetailBaseFragment.
        if (getParentFragment() instanceof PostDetailBaseFragment) {
            viewModel.worker = PostRelatedWorker.class;
        }
        viewModel.prepare();
        viewModel.start();
        // These observers are bound to the view lifecycle, so they stop when the view is destroyed
        // and are not doubled when it is recreated.
        viewModel.relatedPosts.observe(getViewLifecycleOwner(), new ProgressListener(this, 6));
        viewModel.workManager.getWorkInfosByTagLiveData("related_post_mav_refresh_work").observe(getViewLifecycleOwner(), new RefreshObserver(this));
        viewModel.workManager.getWorkInfosByTagLiveData("related_mav_post_load_more_work").observe(getViewLifecycleOwner(), new LoadMoreObserver(this, 2));
    }

    @Override
    public void onPostClick(int position) {
        PostRecord p = null;
        try {
            // An out-of-range position or a missing adapter throws and is caught, leaving p null
            // so the tap is ignored.
            p = adapter.differ.getItem(position);
        } catch (Exception ignored) {}
        if (p == null) {
            return;
        }
        Bundle b = postToBundle(p);
        Intent i = IntentFactory.create("i_bundle", b);
        i.putExtra("is_go_home", goHome);
        String format = p.format;
        String m_module_player = "";
        // Audio and video, in any letter case, pick a player. Every other format opens
        // PostDetailActivity.
        if (format.equalsIgnoreCase("audio") || format.equalsIgnoreCase("video")) {
            // getString with a default turns a missing or null player into an empty string, which
            // matches none of WEB, WEB_FS or YT and falls through to the in-place open. Example:
            // format Video with player yt opens MavPlayerYoutubeWebActivity.
            m_module_player = b.getString("m_module_player", "");
            if ("WEB".equalsIgnoreCase(m_module_player)) {
                i.setClass(requireContext(), MavPlayerWebActivity.class);
                openActivity(requireActivity(), i, b);
            } else if ("WEB_FS".equalsIgnoreCase(m_module_player)) {
                i.setClass(requireContext(), ModuleWebViewActivity.class);
                openActivity(requireActivity(), i, b);
            } else if ("YT".equalsIgnoreCase(m_module_player)) {
                i.setClass(requireContext(), MavPlayerYoutubeWebActivity.class);
                openActivity(requireActivity(), i, b);
            } else {
                // Premium content opens in place only for premium users. Others get the premium
                // bottom sheet holding the post bundle.
                if (isPremiumContent(b)) {
                    if (AdHelper.isPremium(requireContext())) {
                        opener.openContent(b);
                    } else {
                        PremiumBottomSheet sheet = PremiumBottomSheet.newInstance(b);
                        sheet.show(getParentFragmentManager(), "premium_sheet");
                    }
                } else {
                    opener.openContent(b);
                }
            }
        } else {
            i.setClass(requireContext(), PostDetailActivity.class);
            openActivity(requireActivity(), i, b);
        }
    }

    /** Under a player's detail, a post opens in the screens of that detail (not Mav's). */
    @Override
    public void openActivity(Activity activity, Intent intent, Bundle post) {
        // The class set in onPostClick is replaced here, when nested, by the screen the parent
        // picks from the post bundle.
        if (getParentFragment() instanceof PostDetailBaseFragment) {
            intent.setClass(activity, ((PostDetailBaseFragment) getParentFragment()).screenFor(post));
        }
        super.openActivity(activity, intent, post);
    }

    @Override
    public void onPostOptionsClick(int position) {
        PostRecord p = null;
        try {
            // Same lookup as in onPostClick: a failed lookup ignores the tap, otherwise the
            // options dialog gets the same bundle.
            p = adapter.differ.getItem(position);
        } catch (Exception ignored) {}
        if (p == null) {
            return;
        }
        Bundle b = postToBundle(p);
        PostOptionsDialog dialog_fragment = PostOptionsDialog.newInstance(b);
        dialog_fragment.show(getParentFragmentManager(), "post_options");
    }
}
