/*
 * Shows the entries of one feed or category in a pull-to-refresh list and, when remote config
 * allows, places banner or native ads among them. onCreateView builds the views and the entry
 * adapter. onViewCreated then may wrap that adapter in an ad manager, wires the view model's
 * refresh and background-work observers, and triggers the first refresh. toOriginalPosition and
 * toAdapterPosition convert between list rows and data indexes through the active ad manager, and
 * onActivityResult uses the latter to restore scroll. openEntry launches an entry in a browser,
 * web view or detail screen, and request code 101 links the detail screen back to
 * onActivityResult.
 */
package app.feed.ui;

import app.auth.ActivityHelper;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;
import app.dispatch.FailureDispatcher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.normebex.app.R;
import com.normebex.app.ui.activities.feed.EntryDetailActivity;
import com.normebex.app.ui.activities.feed.EntryDetailsActivity;
import com.normebex.app.ui.view.RecyclerEmptyErrorView;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.analytics.EventTracker;
import app.nativead.NativeAdLayout;
import app.nativead.NativeAdManager;
import app.banner.AdBannerManager;
import app.adapter.EntryListAdapter;
import app.viewmodel.EntryViewModel;
import app.tasks.RefreshAdTask;

@SuppressWarnings("unused")
public class EntryListFragment extends androidx.fragment.app.Fragment implements SwipeRefreshLayout.OnRefreshListener , EntryListAdapter.Listener {
    /**
     * Passed to CategoryRefreshObserver in onViewCreated.
     */
    public static final int DEFAULT_ROW = 0;
    public EntryViewModel viewModel;

    public EntryListAdapter listAdapter;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerEmptyErrorView entryList;
    public View emptyView;

    /**
     * At most one of the two ad managers is assigned by onViewCreated, because its ad-type
     * branches exclude each other; null means that kind of ad is not in use.
     */
    public AdBannerManager bannerAds;
    public NativeAdManager nativeAds;
    /**
     * Read and then reset to false by openEntry, so a shown interstitial affects only the next
     * entry opened.
     */
    public boolean interstitialShown;
    public Bundle pendingBundle = null;

    /**
     * Runs when a screen started by openEntry with request 101 returns, whatever its result code,
     * and scrolls the list back to the row the user had reached. It acts only under the same test
     * openEntry uses to pick the multi-entry screen.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Objects.equals boxes both ints to Integer, so this is a plain value comparison.
        if (Objects.equals(requestCode, 101)) {
            int catPos = requireArguments().getInt("position");
            if (!RemoteConfig.isUseSingleEntryActivity() &&
                    !Objects.equals(catPos, 2)){
                int feedId = requireArguments().getInt("feed_id", -1);
                int catId = requireArguments().getInt("cat_id", -1);
                // A feed id takes precedence over a category id; when neither is above zero,
                // nothing is restored.
                if (feedId > 0){
                    // get current list position of feedId
                    int originalPosition = PrefsStore.getCurrentListPositionFeed(requireContext(), feedId);
                    // The stored value is a data index, converted with the active ad manager's
                    // mapper; it is used unchanged when no manager is set or the mapping throws.
                    int scrollPosition = toAdapterPosition(originalPosition);
                    // set recyclerview position
                    if (entryList != null) entryList.scrollToPosition(scrollPosition);
                    // reset list position
                    PrefsStore.setCurrentListPositionFeed(requireContext(), feedId, 0);
                }else if (catId > 0){
                    // get current list position of catId
                    int originalPosition = PrefsStore.getCurrentListPositionCat(requireContext(), catId);
                    final int scrollPosition = toAdapterPosition(originalPosition);
                    // set recyclerview position
                    if (entryList != null) entryList.scrollToPosition(scrollPosition);
                    // reset list position
                    PrefsStore.setCurrentListPositionCat(requireContext(), catId, 0);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_entry_list, container, false);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        entryList = (RecyclerEmptyErrorView) rootView.findViewById(R.id.entry_list);
        emptyView = rootView.findViewById(R.id.empty_view);
        swipeRefresh.setColorSchemeResources(ActivityHelper.getSwipeColor(requireActivity(), true));
        swipeRefresh.setProgressBackgroundColorSchemeResource(ActivityHelper.getSwipeColor(requireActivity(), false));
        // The fragment itself handles the pull gesture through onRefresh.
        swipeRefresh.setOnRefreshListener(this);

        // The adapter is created and loaded here but attached only in onViewCreated, where it may
        // first be wrapped by an ad manager; the fragment is passed as its Listener.
        listAdapter = new EntryListAdapter(requireActivity(), this);
        listAdapter.load();

        int catPos = requireArguments().getInt("position");
        // Pull-to-refresh is off when the position argument is 2, which matches refreshData never
        // refreshing that list.
        swipeRefresh.setEnabled(!Objects.equals(catPos, 2));

        return rootView;
    }

    @Override
    public final void onDestroyView () {
        // Ad managers are released together with the view.
        if (bannerAds != null) bannerAds.destroy();
        if (nativeAds != null) nativeAds.destroy();
        // Drops the preference listener that onPause registers; the fragment is still attached
        // during onDestroyView, so requireContext does not throw here.
        PrefsStore.unregisterPrefsListener(requireContext(), refreshObserver);
        super.onDestroyView();
    }

    @Override
    public final void onResume () {
        // Banner ads resume before the rest of the resume work. RefreshAdTask runs about 250 ms
        // later on the swipe layout's animation timing, and is skipped if no view was ever
        // created.
        if (bannerAds != null) bannerAds.resume();
        super.onResume();
        if (swipeRefresh != null) swipeRefresh.postOnAnimationDelayed(new RefreshAdTask(this, 4), 250);
    }

    @Override
    public final void onPause () {
        super.onPause();
        // Registration happens on pause and is undone only in onDestroyView, so preference changes
        // keep being observed while the fragment is in the background.
        if (bannerAds != null) bannerAds.pause();
        // register pref listener
        PrefsStore.registerPrefsListener(requireContext(), refreshObserver);
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // initialize admob ad view if any
        boolean isAdsEnabled = !PrefsStore.hasSubscription(requireContext());

        int catPos = requireArguments().getInt("position");
        int feedId = requireArguments().getInt("feed_id", -1);
        boolean isRefreshCategory = requireArguments().getBoolean("is_refresh_category");

        boolean isRectAd = false;
        boolean isNativeAd = false;
        // When the position is 2, a single feed is shown, or is_refresh_category is set, the
        // remote ad type alone decides. Other lists also need show_ads_entry_list_categories. For
        // example, type native with that flag false on a plain category list leaves both flags
        // false, and the bare adapter is used.
        if (isAdsEnabled) {
            if (Objects.equals(catPos, 2) || feedId > 0 ||
                    isRefreshCategory) {
                if ("rectangle".equals(
                        FirebaseRemoteConfig.getInstance().getString("default_admob_ad_type_entry_list"))){
                    isRectAd = true;
                }else if ("native".equals(
                        FirebaseRemoteConfig.getInstance().getString("default_admob_ad_type_entry_list"))){
                    isNativeAd = true;
                }
            } else if ("rectangle".equals(
                    FirebaseRemoteConfig.getInstance().getString("default_admob_ad_type_entry_list")) &&
                    FirebaseRemoteConfig.getInstance().getBoolean("show_ads_entry_list_categories")) {
                isRectAd = true;
            } else if ("native".equals(
                    FirebaseRemoteConfig.getInstance().getString("default_admob_ad_type_entry_list")) &&
                    FirebaseRemoteConfig.getInstance().getBoolean("show_ads_entry_list_categories")) {
                isNativeAd = true;
            }
        }

        if (isRectAd) {
            FragmentActivity activity = requireActivity();

            EntryListAdapter adapter = listAdapter;

            // Any exception while building the banner falls back to the bare adapter, so the list
            // still appears without ads.
            try {
                String[] deviceIds = new String[]{""};
                String adUnitId = FirebaseRemoteConfig.getInstance().getString("admob_banner_id_rectangle_entry_list");
                // The unit id falls back in order: the remote key, then RemoteConfig's rectangle
                // banner id, then the fixed string below.
                adUnitId = TextUtils.isEmpty(adUnitId) ? RemoteConfig.getAdmobBannerRectangleId() : adUnitId;
                adUnitId = TextUtils.isEmpty(adUnitId) ? "ca-app-pub-00xxxxx00xxxxx00/" +
                        "00xx00xx00" : adUnitId;

                AdBannerManager.AdBannerBuilder adBuilder = AdBannerManager.newBuilder(activity);
                // The position mapper and callback are set on the builder's handler before build()
                // is called.
                AdBannerManager manager = adBuilder.getAdViewHandler();
                // Remote longs are narrowed to int before the checks, and a value of 0 or less
                // gives the defaults 2, 10 and 3. For example, a missing first index reads as 0
                // and becomes 2.
                int firstAdIndex = (int) FirebaseRemoteConfig.getInstance().getLong("first_ad_index_entry_list");
                manager.posMapper.firstAdIndex = firstAdIndex <= 0 ? 2 : firstAdIndex;
                int numOfDataBetweenAds = (int) FirebaseRemoteConfig.getInstance().getLong("num_of_data_between_ads_entry_list");
                manager.posMapper.numOfDataBetweenAds = numOfDataBetweenAds > 0 ? numOfDataBetweenAds : 10;
                int adsLimit = (int) FirebaseRemoteConfig.getInstance().getLong("ads_limit_entry_list");
                manager.posMapper.adsLimit = adsLimit > 0 ? adsLimit : 3;
                adBuilder.setAdUnitId(adUnitId);
                adBuilder.setTestDevices(deviceIds);
                adBuilder.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adBuilder.setListener(adapter);
                manager.adCallback = new BannerAdCallback();
                bannerAds = adBuilder.build();
                // The ad manager, not the entry adapter, becomes the RecyclerView's adapter.
                applyAdapter(bannerAds);
            }catch (Exception e) {
                applyAdapter(listAdapter);
            }

        } else if (isNativeAd) {
            FragmentActivity activity = requireActivity();
            EntryListAdapter adapter = listAdapter;
            try {
                // Unlike the banner path, there is no fixed id after RemoteConfig's native id.
                String adUnitId = FirebaseRemoteConfig.getInstance().getString("admob_native_id_entry_list");
                // check if admob native id is provided, if not use default native id
                adUnitId = TextUtils.isEmpty(adUnitId) ? RemoteConfig.getAdmobNativeId() : adUnitId;

                nativeAds = new NativeAdManager(activity, adUnitId);
                int firstAdIndex = (int) FirebaseRemoteConfig.getInstance().getLong("first_ad_index_entry_list");
                // Uses the same defaults as the banner path: 2, 10 and 3 whenever the remote value
                // is 0 or less.
                nativeAds.posMapper.firstAdIndex = firstAdIndex > 0 ? firstAdIndex : 2;
                int numOfDataBetweenAds = (int) FirebaseRemoteConfig.getInstance().getLong("num_of_data_between_ads_entry_list");
                nativeAds.posMapper.numOfDataBetweenAds = numOfDataBetweenAds > 0 ? numOfDataBetweenAds : 10;
                int adsLimit = (int) FirebaseRemoteConfig.getInstance().getLong("ads_limit_entry_list");
                nativeAds.posMapper.adsLimit = adsLimit > 0 ? adsLimit : 3;
                NativeAdLayout adLayout = new AdmobNativeLayout();
                adLayout.layoutRes = R.layout.native_ad_admob;
                nativeAds.adLayout = adLayout;
                nativeAds.setListener(adapter);
                applyAdapter(nativeAds);

            }catch (Exception e){
                applyAdapter(listAdapter);
            }
        } else {
            applyAdapter(listAdapter);
        }

        // The view model is scoped to this fragment and initialised from its arguments before any
        // observer is attached.
        viewModel = new ViewModelProvider(this).get(EntryViewModel.class);
        viewModel.init(requireArguments());
        // observe work refresh
        viewModel.refreshState.observe(getViewLifecycleOwner(), new FailureDispatcher(this, 1));
        // observe category feeds background sync work
        int catId = requireArguments().getInt("cat_id");
        viewModel.observeWorkByTag("tag_cat_feeds_refresh_work" + catId).observe(getViewLifecycleOwner(),
                new CategoryRefreshObserver(this, catId, DEFAULT_ROW));
        int workFeedId = requireArguments().getInt("feed_id");
        // observer feed background sync work
        viewModel.observeWorkByTag("tag_feed_refresh_work" + workFeedId).observe(getViewLifecycleOwner(),
                new FeedRefreshObserver(this, workFeedId));

        // Runs last because refreshData does nothing while viewModel is null.
        refreshData(true); // refresh data for feed or category
    }

    /**
     * Installs a new LinearLayoutManager and item animator on each call and ties the empty view to
     * the list, whichever adapter is passed.
     */
    public final void applyAdapter(RecyclerView.Adapter<?> adapter) {
        entryList.setLayoutManager(new LinearLayoutManager(requireContext()));

        // set item view animation
        entryList.setItemAnimator(new DefaultItemAnimator());
        entryList.setAdapter(adapter);
        entryList.setEmptyView(emptyView);
    }

    @Override
    public final void onRefresh() {
        if (bannerAds != null) bannerAds.destroy();
        if (nativeAds != null) nativeAds.destroy();
        refreshData(false); // refresh content
    }

    /**
     * With appStart true, a feed or refresh-category list refreshes only while PrefsStore reports
     * it as not yet refreshed, and a plain category list is left alone. With appStart false, every
     * list except position 2 refreshes: the feed when feedId > 0, otherwise the category, even if
     * catId is -1. Example: feed_id 7 refreshes on first load only if isFeedRefreshed is false,
     * but a later pull always refreshes it.
     */
    public final void refreshData(boolean appStart) {
        if (viewModel != null) {
            int catPos = requireArguments().getInt("position");
            int feedId = requireArguments().getInt("feed_id", -1);
            int catId = requireArguments().getInt("cat_id", -1);
            boolean isCatFeedsRefresh = requireArguments().getBoolean("is_category");
            boolean isRefreshCategory = requireArguments().getBoolean("is_refresh_category");

            if (appStart) {
                if (!Objects.equals(catPos, 2)) {
                    if (feedId > 0) {
                        if (!PrefsStore.isFeedRefreshed(requireContext(), feedId)) {
                            viewModel.refreshFeed(feedId);
                        }
                    } else if (isRefreshCategory) { // check if feeds under the category is valid for refresh
                        if (!PrefsStore.isCategoryRefreshed(requireContext(), catId)) {
                            viewModel.refreshCategory(catId, isCatFeedsRefresh);
                        }
                    }
                }
            } else {
                if (!Objects.equals(catPos, 2)) {
                    if (feedId > 0) {
                        viewModel.refreshFeed(feedId);
                    } else {
                        viewModel.refreshCategory(catId, isCatFeedsRefresh);
                    }
                }
            }
        }
    }

    /**
     * Created with the fragment, so the same instance is registered in onPause and unregistered in
     * onDestroyView.
     */
    public final EntryListPrefListener refreshObserver = new EntryListPrefListener(0, this);

    /**
     * Maps a list row back to a data index. The banner manager wins when both are set, a native
     * manager with no fetched ads returns the row unchanged, and any exception returns the input.
     */
    public final int toOriginalPosition(int position) {
        try {
            // calculate original position if admob banner is used
            if (bannerAds != null) {
                return bannerAds.posMapper.toOriginalPosition(position,
                        bannerAds.getDataSize(), bannerAds.adCounter.getCount());
            }
            // calculate original position if admob native ad is used
            if (nativeAds != null) {
                if (nativeAds.getFetchedAdCount() == 0) return position;

                position = nativeAds.posMapper.toOriginalPosition(position,
                        nativeAds.getDataSize(), nativeAds.adCounter.getCount());
            }
        }catch (Exception ignored) {}
        return position;
    }

    /**
     * Inverse of toOriginalPosition, used by onActivityResult. Unlike that method it has no
     * fetched-ad check, so the native mapping applies even before any ad arrives.
     */
    public final int toAdapterPosition(int position) {
        try {
            if (bannerAds != null) return bannerAds.posMapper.toAdapterPosition(position,
                    bannerAds.getDataSize());
            if (nativeAds != null) position = nativeAds.posMapper.toAdapterPosition(position,
                    nativeAds.getDataSize());
        }catch (Exception ignored) {}
        return position;
    }

    /**
     * Reads position, entry_id, title, b_url and is_open_in_browser from the bundle; a missing int
     * reads as 0 and a missing string as null.
     */
    public final void openEntry(Bundle bundle) {
        Intent intent = new Intent();
        int catPos = bundle.getInt("position");
        int entryId = bundle.getInt("entry_id");
        String entryTitle = bundle.getString("title");
        String uri = bundle.getString("b_url");
        boolean isOpenInBrowser = bundle.getBoolean("is_open_in_browser");
        // An interstitial counts as loaded if one was just shown and remote config asks to check
        // that, or if the arguments say so; interstitialShown is then cleared so it applies to one
        // opening only.
        boolean isInterstitialLoaded = (RemoteConfig.isCheckInterstitialJustShown() &&
                interstitialShown) ||
                requireArguments().getBoolean("is_interstitial_loaded");
        interstitialShown = false;
        if (isOpenInBrowser) {
            if (RemoteConfig.isUseCustomWebview()) {
                // show webview activity
                Bundle b = new Bundle();
                b.putInt("entry_id", entryId);
                b.putString("b_url", uri);
                b.putBoolean("is_interstitial_loaded", isInterstitialLoaded);
                ActivityHelper.openEntryWithInterstitial(requireActivity(), b);
            }else {
                // open link in external browser
                ActivityHelper.openUrlInBrowser(requireActivity(), uri);
            }
            // Called after both browser routes, whether the web view or the external browser was
            // used.
            openEntryInExternalBrowser(entryId);
        } else {
            // The multi-entry screen is used unless remote config asks for a single activity or
            // the entry's position is 2; its result comes back to onActivityResult under code 101.
            if (!RemoteConfig.isUseSingleEntryActivity() &&
                    !Objects.equals(catPos, 2)) {
                intent.setClass(requireContext(), EntryDetailsActivity.class);
            }else {
                intent.setClass(requireContext(), EntryDetailActivity.class);
                // set single layout
                intent.putExtra("is_single_layout", true);
            }
            intent.putExtra("i_bundle", bundle);
            intent.putExtra("is_interstitial_loaded", isInterstitialLoaded);
            // start entry details activity
            startActivityForResult(intent, 101);
        }
        pendingBundle = null;
        EventTracker.trackEntryClick(requireContext(), entryTitle, uri, "t");
    }

    /**
     * Hands OpenEntryTask to a new single-thread executor; calling shutdown right after submitting
     * lets that task finish and then ends the thread.
     */
    private void openEntryInExternalBrowser(int entryId) {
        Executor singleExecutor = Executors.newSingleThreadExecutor();
        ExecutorService fixedPoolExecutor = Executors.newFixedThreadPool(3);
        Handler mainHandler = new Handler(Looper.getMainLooper());

        singleExecutor.execute(new OpenEntryTask(this, entryId, 0));
        ((ExecutorService) singleExecutor).shutdown();
    }
}
