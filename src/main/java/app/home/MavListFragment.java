/*
 * Shows the post list of one module. It builds the list view and, depending on subscription status
 * and remote config, wraps the post adapter in a rectangle-banner or native ad adapter. Loading is
 * driven through MavListViewModel and work results observed from WorkRequestManager. The module
 * Bundle comes from the fragment arguments in onCreate and must be set before onViewCreated, which
 * reads module_id from it. buildArguments turns a post entity into the Bundle that openPost reads
 * to pick a player or detail activity. A preference callback is registered in onStart and
 * unregistered in onStop, so preference-driven updates reach the fragment only while it is
 * started.
 */
package app.home;

import app.adapter.PostListAdapter;
import app.ads.AdBanner;
import app.auth.ActivityHelper;
import app.auth.AdDisplay;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;
import app.base.BaseFragment;
import app.feed.ui.UiPrefsCallback;
import app.model.MavPostEntity;
import app.nativead.NativeAdListener;
import app.nativead.NativeAdManager;
import app.premium.dialog.RewardClickListener;
import app.refresh.RefreshRunnable;
import app.dispatch.ResultDispatcher2;
import app.state.ModuleStateObserver;
import app.util.IntentFactory;
import app.viewmodel.LoadPostsTask;
import app.viewmodel.MavListViewModel;
import app.work.WorkRequestManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.normebex.app.R;
import com.normebex.app.ui.activities.modules.ModuleWebViewActivity;
import com.normebex.app.ui.activities.modules.PostDetailActivity;
import com.normebex.app.ui.activities.modules.mav.MavPlayerExoActivity;
import com.normebex.app.ui.activities.modules.mav.MavPlayerWebActivity;
import com.normebex.app.ui.activities.modules.mav.MavPlayerYoutubeWebActivity;
import com.normebex.app.ui.view.RecyclerEmptyErrorView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class MavListFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        PostListAdapter.Listener {
    public static final int NO_ID = 0;
    public MavListViewModel viewModel;
    public PostListAdapter listAdapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerEmptyErrorView listView;
    public View emptyView;
    public View errorView;
    /**
     * Bottom progress bar; LoadMoreScrollListener treats it being visible as a load already in
     * progress.
     */
    public ProgressBar loadMoreBar;
    /**
     * Module arguments, set in onCreate from getArguments and replaced in onViewStateRestored from
     * saved state; refreshData does nothing while this is null.
     */
    public Bundle moduleArgs;
    /**
     * Post held to be opened later; openPost clears it after launching an activity.
     */
    public Bundle pendingBundle = null;
    /**
     * onViewCreated builds at most one of adBanner and nativeAd; mapAdPosition checks adBanner
     * first.
     */
    public AdBanner adBanner;
    public NativeAdManager nativeAd;

    public MavListFragment() {
        // Requires empty public constructor.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
            moduleArgs = args;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mav_list, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout_mav);
        listView = view.findViewById(R.id.mav_list);
        loadMoreBar = view.findViewById(R.id.loadMoreBar);
        emptyView = view.findViewById(R.id.empty_view);
        errorView = view.findViewById(R.id.error_view);

        Button retryBtn = view.findViewById(R.id.retry_btn);
        retryBtn.setOnClickListener(new RewardClickListener(1, this));

        ImageView emptyIcon = view.findViewById(R.id.empty_icon);
        if (emptyIcon != null)
            emptyIcon.setImageDrawable(AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_tv_play_24dp));

        // Sets the colors used in the progress animation
        swipeRefreshLayout.setColorSchemeResources(ActivityHelper.getSwipeColorScheme(requireContext(), true));
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(ActivityHelper.getSwipeColorScheme(requireContext(), false));
        // Sets a callback for refreshing
        swipeRefreshLayout.setOnRefreshListener(this);

        // The adapter is created here, before onViewCreated, because the ad setup there passes it
        // to the banner builder and the native manager.
        listAdapter = new PostListAdapter(requireContext(), this);
        listAdapter.loadData();

        return view;
    }

    @Override
    public void onStop() {
        // Pausing ads and dropping the preference callback here mirrors onStart, so nothing reacts
        // while the fragment is stopped.
        if (adBanner != null) adBanner.pause();
        if (nativeAd != null) nativeAd.pause();
        PrefsStore.unregisterPrefsListener(requireContext(), uiCallback);
        super.onStop();
    }

    @Override
    public void onResume() {
        if (adBanner != null) adBanner.resume();
        super.onResume();
        // Schedules a RefreshRunnable on the next animation frame after 250 ms, but only when the
        // swipe layout exists.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.postOnAnimationDelayed(new RefreshRunnable(this, 5), 250L);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adBanner != null) adBanner.start();
        PrefsStore.registerPrefsListener(requireContext(), uiCallback);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the module Bundle and the layout manager's scroll state under the keys that
        // onViewStateRestored reads back.
        outState.putBundle("key_bundle", this.moduleArgs);
        if (listView != null && listView.getLayoutManager() != null)
            outState.putParcelable("parcelable.recycler.layout", listView.getLayoutManager().onSaveInstanceState());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        boolean isPremium = PrefsStore.hasSubscription(requireContext());
        // Subscribers get neither ad type. Otherwise the remote-config string picks the type:
        // "rectangle" takes the first branch, "native" the second, and anything else the plain
        // adapter.
        boolean isRectangleAdType = !isPremium && "rectangle".equals(RemoteConfig.getAdTypeModuleDetail());
        boolean isNativeAdType = !PrefsStore.hasSubscription(requireContext()) && "native".equals(RemoteConfig.getAdTypeModuleDetail());
        // Fallback unit id, used by either ad branch when remote config returns an empty id.
        String defaultAdUnitId = "ca-app-pub-00xxxxx00xxxxx00/00xx00xx00";

        // AdMob rectangle
        if (isRectangleAdType) {
            // Any exception while building the banner falls back to the plain adapter, so the list
            // still shows, just without ads.
            try {
                String[] devicesId = new String[]{""};
                String adUnitId = RemoteConfig.getAdmobBannerRectangleModuleListId();
                if (TextUtils.isEmpty(adUnitId))
                    adUnitId = defaultAdUnitId;

                AdBanner.Builder builder = AdBanner.create(requireActivity());
                // First ad position, spacing and limit all come from remote config; mapAdPosition
                // later relies on the same config through adBanner.config.
                builder.setFirstAdPosition(RemoteConfig.getFirstAdIndexModuleList());
                builder.setDataBetweenAds(RemoteConfig.getNumOfDataBetweenAdsModuleList());
                builder.setAdsLimit(RemoteConfig.getAdsLimitModuleList());

                builder.setAdUnitId(adUnitId);
                builder.setTestDeviceIds(devicesId);
                builder.setAdSize(AdSize.MEDIUM_RECTANGLE);
                builder.setAdListener(listAdapter);
                builder.setCustomEventListener(new AdBannerListener());

                adBanner = builder.build();
                // The banner wrapper itself becomes the RecyclerView adapter, so list positions
                // count ad rows; mapAdPosition converts them back.
                setupAdapter(adBanner);
            } catch (Exception none) {
                setupAdapter(listAdapter);
            }
        }

        // Google Native Advanced
        else if (isNativeAdType) {
            try {
                String adUnitId = RemoteConfig.getAdmobNativeModuleListId();
                if (TextUtils.isEmpty(adUnitId))
                    adUnitId = defaultAdUnitId;
                nativeAd = new NativeAdManager(requireActivity(), adUnitId);
                nativeAd.config.firstAdPosition = RemoteConfig.getFirstAdIndexModuleList();
                nativeAd.config.dataBetweenAds = RemoteConfig.getNumOfDataBetweenAdsModuleList();
                nativeAd.config.adsLimit = RemoteConfig.getAdsLimitModuleList();
                NativeAdListener adBinder = new ListNativeAdBinder();
                adBinder.layoutRes = R.layout.native_ad_admob;
                nativeAd.adViewBinder = adBinder;
                // The native manager wraps listAdapter and is itself installed as the list
                // adapter, with the same fallback on failure.
                nativeAd.setAdapter(listAdapter);
                setupAdapter(nativeAd);
            } catch (Exception none) {
                setupAdapter(listAdapter);
            }
        }

        else {
            setupAdapter(listAdapter);
        }


        // Added after setupAdapter; the listener reads the swipe layout, the load-more bar, the
        // view model and the error view from this fragment.
        listView.addOnScrollListener(new LoadMoreScrollListener(this));

        // A provider scoped to this fragment returns the same MavListViewModel instance for as
        // long as the fragment's ViewModelStore lives, while init is called again on each view
        // creation.
        viewModel = new ViewModelProvider(this).get(MavListViewModel.class);
        viewModel.init(moduleArgs);
        viewModel.refreshState.observe(getViewLifecycleOwner(), new ModuleStateObserver(this, 3));

        // The module id names this module's work. The refresh name comes from
        // IntentFactory.uniqueWorkName, and the load-more name is plain concatenation: module 7
        // gives "mav_load_more_work7".
        int moduleId = moduleArgs.getInt("module_id");
        String refreshWorkName = IntentFactory.uniqueWorkName("mav_post_refresh_work", moduleId);
        WorkRequestManager workManager = viewModel.workManager;
        workManager.reset();

        // Observer to get back the worker calculation
        workManager.getWorkInfo(refreshWorkName)
                .observe(getViewLifecycleOwner(), new ResultDispatcher2(this, 6));

        // Both work streams are observed with the view lifecycle owner, so their observers are
        // removed when the view is destroyed.
        String loadMoreWorkName = "mav_load_more_work" + moduleId;
        workManager.getWorkInfo(loadMoreWorkName)
                .observe(getViewLifecycleOwner(), new ResultDispatcher2(this, 3));

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // This runs after onViewCreated, so that method used the arguments from onCreate; the
            // saved Bundle replaces them here and is later used by refreshData.
            moduleArgs = savedInstanceState.getBundle("key_bundle");
            if (listView != null && listView.getLayoutManager() != null) {
                Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable("parcelable.recycler.layout");
                // The adapter and layout manager were already set in onViewCreated, so the saved
                // scroll position can be reapplied here.
                listView.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Installs a new vertical LinearLayoutManager each time it is called. The adapter may be the
     * plain list adapter or an ad wrapper, and the empty and error views are attached to whichever
     * is used.
     */
    public void setupAdapter(RecyclerView.Adapter adapter) {
        listView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setErrorView(errorView);
    }

    @NonNull
    public Bundle buildArguments(@NonNull MavPostEntity object) {
        // Copies the post's fields into a new Bundle. openPost reads "format" and
        // "m_module_player" from it to choose the activity, and the whole Bundle goes with the
        // intent.
        Bundle bundle = new Bundle();
        bundle.putString("post_id", object.postId);
        bundle.putInt("module_id", object.moduleId);
        bundle.putString("m_module", object.module);
        bundle.putString("m_module_player", object.modulePlayer);
        bundle.putString("title", object.title);
        bundle.putString("duration", object.duration);
        bundle.putString("date", object.date);
        bundle.putLong("date_millis", object.dateMillis);
        bundle.putString("content", object.content);
        bundle.putString("format", object.format);
        bundle.putString("poster", object.poster);
        bundle.putString("thumb", object.thumb);
        bundle.putString("thumbFull", object.thumbFull);
        bundle.putString("stream_data", object.streamData);
        bundle.putString("b_url", object.bUrl);
        bundle.putString("b_categories", object.bCategories);
        bundle.putString("b_tags", object.bTags);
        bundle.putString("badge1", object.badge1);
        bundle.putString("badge2", object.badge2);
        bundle.putString("badge3", object.badge3);
        return bundle;
    }

    /**
     * Converts an adapter position that counts ad rows into a position in the plain post list,
     * using the wrapper's ad count and item counts. With no ad wrapper, with zero native ads
     * loaded, or on any exception, the position comes back unchanged.
     */
    public int mapAdPosition(int position) {
        try {
            if (adBanner != null) {
                int su = adBanner.getAdCount();
                int noad = adBanner.noAdAdapter.getItemCount();
                position = adBanner.config.mapPosition(position, su, noad);
            } else if (nativeAd != null) {
                int adCount = nativeAd.getAdCount();
                // With no native ads loaded, no rows are shifted, so no mapping is needed.
                if (adCount == 0) return position;
                int su = nativeAd.getAdjustedCount();
                int noad = nativeAd.noAdAdapter.getItemCount();
                position = nativeAd.config.mapPosition(position, su, noad);
            }
        } catch (Exception none) {
            // no-op
        }
        return position;
    }

    public void refreshData() {
        // Reloading needs both the view model and the module arguments; without them a refresh
        // does nothing.
        if (this.viewModel != null && this.moduleArgs != null) {
            int moduleId = this.moduleArgs.getInt("module_id");
            // Resets pagination for the module: the next-page token is emptied and the page number
            // set to 1, so the next load starts from the first page.
            PrefsStore.setBloggerMavNextPageToken(requireContext(), "", moduleId);
            PrefsStore.setWpMavPageNumber(requireContext(), moduleId, 1);
            MavListViewModel viewModel = this.viewModel;
            // LoadPostsTask runs on the repository executor, off the calling thread, and loadPosts
            // is then started with the module Bundle.
            viewModel.repository.executor.execute(new LoadPostsTask(viewModel, moduleId));
            this.viewModel.loadPosts(this.moduleArgs);
        }
    }

    /**
     * Chooses the activity by format. "audio" or "video", in any case, goes to a player picked by
     * m_module_player: WEB, WEB_FS or YT, with anything else going to MavPlayerExoActivity. Every
     * other format, including a missing one, opens PostDetailActivity. For example, format "VIDEO"
     * with player "yt" opens MavPlayerYoutubeWebActivity.
     */
    public void openPost(Bundle args) {
        Intent intent = IntentFactory.createIntent("i_bundle", args);
        if (args.getString("format", "").equalsIgnoreCase("audio") ||
                args.getString("format", "").equalsIgnoreCase("video")) {

            String modulePlayer = args.getString("m_module_player", "");
            if ("WEB".equalsIgnoreCase(modulePlayer)) {
                openActivity(intent, MavPlayerWebActivity.class, args);
            } else if ("WEB_FS".equalsIgnoreCase(modulePlayer)) {
                openActivity(intent, ModuleWebViewActivity.class, args);
            } else if ("YT".equalsIgnoreCase(modulePlayer)) {
                openActivity(intent, MavPlayerYoutubeWebActivity.class, args);
            } else {
                openActivity(intent, MavPlayerExoActivity.class, args);
            }
        } else {
            openActivity(intent, PostDetailActivity.class, args);
        }
        // Clears any post held for later once a post has been opened.
        pendingBundle = null;
    }

    /**
     * Created once with the fragment, so onStart and onStop register and unregister the same
     * callback instance.
     */
    public final UiPrefsCallback uiCallback = new UiPrefsCallback(1, this);

    /** Fills a native ad row of a Mav list (NativeAdBinder's binding). */
    public static void bindNativeAd(MavListFragment fragment,
                                    NativeAdView nativeAdView,
                                    NativeAd nativeAd) {
        if (nativeAdView != null && nativeAd != null) {
            AdDisplay.populateNativeAdView(nativeAd, nativeAdView);
        }
    }


}
