/*
 * Shows the post list of one mic module, with optional banner or native ads mixed into its rows,
 * pull-to-refresh and paged loading. onCreateView builds the views and the post adapter.
 * onViewCreated wraps that adapter in an ad wrapper when the user has no subscription, attaches
 * the view model and observes the WorkManager jobs tagged with this module's id. A tap maps the
 * list position back to a post, copies the post into a Bundle and routes it by format and player
 * type to a player or detail screen. reloadPosts resets the module's paging preferences and stored
 * posts, then fetches again.
 */
package app.ads;

import app.adapter.MicPostAdapter;
import app.auth.ActivityHelper;
import app.auth.AdDisplay;
import app.auth.ConnectionChecker;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;
import app.bannerads.BannerAdWrapper;
import app.base.BaseFragment;
import app.dispatch.FailureDispatcher;
import app.dispatch.ResultDispatcher;
import app.dispatch.TaskDispatcher;
import app.home.PrefChangeDispatcher;
import entity.MicPostEntity;
import app.nativeads.NativeAdBinder;
import app.nativeads.NativeAdWrapper;
import app.res.DrawableLoader;
import app.tasks.PostStore;
import app.util.IntentFactory;
import androidx.work.WorkManager;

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
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;

import com.normebex.app.R;
import com.normebex.app.ui.activities.modules.ModuleWebViewActivity;
import com.normebex.app.ui.activities.modules.PostDetailActivity;
import com.normebex.app.ui.activities.modules.mic.MicPlayerExoActivity;
import com.normebex.app.ui.activities.modules.mic.MicPlayerWebActivity;
import com.normebex.app.ui.activities.modules.mic.MicPlayerYoutubeWebActivity;
import com.normebex.app.ui.view.RecyclerEmptyErrorView;
import com.normebex.app.viewmodel.modules.mic.MicPostsClearTask;
import w6.MicPostsViewModel;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import java.util.List;

public class MicPostListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, MicPostAdapter.OnPostClickListener {
    public static final int INITIAL_OFFSET = 0;
    /**
     * Arguments of this module, taken from getArguments and restored from saved state; its
     * "module_id" keys the work tags, the paging preferences and the stored posts, and
     * onViewCreated reads it.
     */
    public Bundle moduleArgs;
    public MicPostsViewModel viewModel;
    public ProgressBar loadMoreProgress;

    public SwipeRefreshLayout swipeRefresh;
    public RecyclerEmptyErrorView recyclerView;
    public MicPostAdapter adapter;
    public View emptyView;
    public View errorView;
    /**
     * Each onViewCreated call creates at most one of these two wrappers; when neither exists, the
     * bare adapter is in the list and mapAdPosition returns positions unchanged.
     */
    public BannerAdWrapper bannerAdManager;
    public NativeAdWrapper nativeAdManager;
    /**
     * The tapped post's Bundle, set by onPostClick and cleared by openPost once the screen is
     * launched.
     */
    public Bundle pendingArgs = null;

    /**
     * Registered in onResume and unregistered in onDestroyView.
     */
    public final PrefChangeDispatcher prefListener = new PrefChangeDispatcher(this, 3);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, moduleArgs keeps its current value, and onViewCreated then reads
        // "module_id" from it.
        if (args != null) moduleArgs = args;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mav_list, container, false);
        swipeRefresh = root.findViewById(R.id.swipe_refresh_layout_mav);
        recyclerView = root.findViewById(R.id.mav_list);
        loadMoreProgress = root.findViewById(R.id.loadMoreBar);
        emptyView = root.findViewById(R.id.empty_view);
        errorView = root.findViewById(R.id.error_view);

        Button retryBtn = root.findViewById(R.id.retry_btn);
        // Retry from the error view runs the same reset and reload as pull-to-refresh.
        retryBtn.setOnClickListener(v -> reloadPosts());

        ImageView emptyIcon = root.findViewById(R.id.empty_icon);
        // The layout may lack the icon, so it is only set when found.
        if (emptyIcon != null) {
            emptyIcon.setImageDrawable(DrawableLoader.getDrawable(requireActivity(), R.drawable.ic_mic_96dp));
        }

        // Color setup
        swipeRefresh.setColorSchemeResources(ActivityHelper.resolveRefreshColors(requireContext(), true));
        swipeRefresh.setProgressBackgroundColorSchemeResource(ActivityHelper.resolveRefreshColors(requireContext(), false));
        swipeRefresh.setOnRefreshListener(this);

        // The adapter is built here, before onViewCreated, because the ad wrappers created there
        // take it as their inner adapter.
        adapter = new MicPostAdapter(requireActivity(), this);
        adapter.initialize();

        return root;
    }

    @Override
    public final void onDestroyView() {
        // Ad wrappers are released together with the view.
        if (bannerAdManager != null) bannerAdManager.destroy();
        if (nativeAdManager != null) nativeAdManager.destroy();
        PrefsStore.unregisterPrefsListener(requireContext(), prefListener);
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        if (bannerAdManager != null) bannerAdManager.pause();
        super.onPause();
        // The spinner is cleared 250 ms later on the animation timeline instead of at once.
        if (swipeRefresh != null)
            swipeRefresh.postOnAnimationDelayed(() -> swipeRefresh.setRefreshing(false), 250L);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (bannerAdManager != null) bannerAdManager.resume();
        PrefsStore.registerPrefsListener(requireContext(), prefListener);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The module arguments and the scroll position are saved here and read back in
        // onViewStateRestored.
        outState.putBundle("key_bundle", moduleArgs);
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            outState.putParcelable("parcelable.recycler.layout", recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        boolean hasSubscription = PrefsStore.hasSubscription(requireContext());

        // Subscribers get no ads; for everyone else, the remote ad type picks rectangle banners,
        // native ads or neither.
        boolean useBanner = !hasSubscription
                && "rectangle".equals(RemoteConfig.getDefaultAdmobAdTypeModuleList());

        if (useBanner) {
            FragmentActivity ctx = requireActivity();
            try {
                // The built-in unit id is used unless remote config supplies a non-empty one; the
                // native branch below follows the same rule.
                String bannerId = "ca-app-pub-00xxxxx00xxxxx00/00xx00xx00";
                String[] testDevs = {""};
                String moduleId = RemoteConfig.getAdmobBannerRectangleModuleListId();
                if (!TextUtils.isEmpty(moduleId)) bannerId = moduleId;

                BannerAdWrapper.Builder bannerBuilder = BannerAdWrapper.builder(ctx);
                // The builder configures the wrapper instance that encloses it
                BannerAdWrapper wrapper = bannerBuilder.this$0;

                // Ad placement in the list (first ad index, rows between ads, ad limit) comes from
                // remote config and is set on the wrapper before build.
                wrapper.adCalculator.firstAdIndex = RemoteConfig.getFirstAdIndexModuleList();
                wrapper.adCalculator.itemsBetweenAds = RemoteConfig.getNumOfDataBetweenAdsModuleList();
                wrapper.adCalculator.adsLimit = RemoteConfig.getAdsLimitModuleList();
                bannerBuilder.setAdUnitId(bannerId);
                bannerBuilder.setTestDeviceIds(testDevs);
                bannerBuilder.setAdSize(AdSize.MEDIUM_RECTANGLE);
                bannerBuilder.setAdapter(adapter);
                wrapper.bannerLayoutHandler = new RectangleBannerAdAdapter();

                // The built wrapper becomes the list adapter; any exception in this block falls
                // back to the plain adapter, so the list still shows without ads.
                bannerAdManager = bannerBuilder.build();
                applyAdapter(bannerAdManager);
            } catch (Exception ex) {
                applyAdapter(adapter);
            }
        } else if (!PrefsStore.hasSubscription(requireContext())
                && "native".equals(RemoteConfig.getDefaultAdmobAdTypeModuleList())) {
            FragmentActivity ctx = requireActivity();
            try {
                String nativeId = "ca-app-pub-00xxxxx00xxxxx00/00xx00xx00";
                String moduleId = RemoteConfig.getAdmobNativeModuleListId();
                if (!TextUtils.isEmpty(moduleId)) nativeId = moduleId;

                // The native wrapper is constructed directly and gets the same remote placement
                // settings as the banner path.
                nativeAdManager = new NativeAdWrapper(ctx, nativeId);
                nativeAdManager.adCalculator.firstAdIndex = RemoteConfig.getFirstAdIndexModuleList();
                nativeAdManager.adCalculator.itemsBetweenAds = RemoteConfig.getNumOfDataBetweenAdsModuleList();
                nativeAdManager.adCalculator.adsLimit = RemoteConfig.getAdsLimitModuleList();

                // The binder is given the native ad row layout before the wrapper takes it.
                NativeAdBinder renderListener = new NativeAdRenderListener();
                renderListener.layoutId = R.layout.native_ad_admob;
                nativeAdManager.adBinder = renderListener;
                nativeAdManager.setAdapter(adapter);

                applyAdapter(nativeAdManager);
            } catch (Exception ex) {
                applyAdapter(adapter);
            }
        } else {
            applyAdapter(adapter);
        }

        recyclerView.addOnScrollListener(new MicListLoadMoreListener(this));

        viewModel = new ViewModelProvider(this).get(MicPostsViewModel.class);
        // init reads moduleArgs, so it runs before any refresh; posts are observed only for the
        // view's lifetime.
        viewModel.init(moduleArgs);
        viewModel.postsLiveData.observe(getViewLifecycleOwner(), new ResultDispatcher(this, 5));

        int moduleId = moduleArgs.getInt("module_id");

        String refreshWorkName = IntentFactory.joinWithId("mic_post_refresh_work", moduleId);
        WorkManager wm = viewModel.workManager;
        // Finished work records are pruned before the observers attach; onRefreshWork reads only
        // the first WorkInfo in its list.
        wm.pruneWork();
        wm.getWorkInfosByTagLiveData(refreshWorkName).observe(getViewLifecycleOwner(), new FailureDispatcher(this, 4));

        // The load-more tag is plain concatenation: module 7 gives "mic_load_more_work7".
        String loadMoreWorkName = "mic_load_more_work" + moduleId;
        wm.getWorkInfosByTagLiveData(loadMoreWorkName).observe(getViewLifecycleOwner(), new TaskDispatcher(this, 6));
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring replaces moduleArgs from the saved bundle; the layout manager exists by
            // now because onViewCreated, which runs first, called applyAdapter.
            moduleArgs = savedInstanceState.getBundle("key_bundle");
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                Parcelable state = savedInstanceState.getParcelable("parcelable.recycler.layout");
                recyclerView.getLayoutManager().onRestoreInstanceState(state);
            }
        }
    }

    @Override
    public final void onRefresh() {
        reloadPosts();
    }

    /**
     * Copies every post field into a Bundle; openPost reads "format" and "m_module_player" to pick
     * the target screen, and the whole Bundle goes into the launched intent.
     */
    public final Bundle createPostBundle(MicPostEntity post) {
        Bundle args = new Bundle();
        args.putString("post_id", post.postId);
        args.putInt("module_id", post.moduleId);
        args.putString("m_module", post.module);
        args.putString("m_module_player", post.modulePlayer);
        args.putString("title", post.title);
        args.putString("duration", post.duration);
        args.putString("date", post.date);
        args.putLong("date_millis", post.dateMillis);
        args.putString("content", post.content);
        args.putString("format", post.format);
        args.putString("poster", post.poster);
        args.putString("thumb", post.thumb);
        args.putString("thumbFull", post.thumbFull);
        args.putString("stream_data", post.streamData);
        args.putString("b_url", post.url);
        args.putString("b_categories", post.categories);
        args.putString("b_tags", post.tags);
        args.putString("badge1", post.badge1);
        args.putString("badge2", post.badge2);
        args.putString("badge3", post.badge3);
        return args;
    }

    public final void reloadPosts() {
        // Nothing happens before onViewCreated has set the view model.
        if (viewModel == null || moduleArgs == null) return;

        int modId = moduleArgs.getInt("module_id");
        // A next page under way is dropped, so the refresh below is not skipped for it.
        WorkManager.getInstance(requireContext()).cancelUniqueWork("name_mic_load_more_work" + modId);
        // The page-loading flag is cleared and paging restarts: the Blogger next-page token is
        // emptied and the Wp page number goes back to 1.
        PrefsStore.setCurrentMicPageLoading(requireContext(), modId, false);

        PrefsStore.setBloggerMicNextPageToken(requireContext(), "", modId);
        PrefsStore.setWpMicPageNumber(requireContext(), modId, 1);

        // The module's stored posts are cleared on the background executor, and refreshPosts is
        // called right after queuing that task, without waiting for it.
        viewModel.appExecutors.backgroundExecutor.execute(new MicPostsClearTask(viewModel, modId));
        viewModel.refreshPosts(moduleArgs);
    }

    /**
     * Each call installs a fresh LinearLayoutManager, so a saved scroll state has to be restored
     * after it.
     */
    public final void applyAdapter(RecyclerView.Adapter adapterInstance) {
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapterInstance);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setErrorView(errorView);
    }

    /**
     * Turns a row position that counts ad rows into a position of the wrapped post adapter, via
     * the wrapper's ad calculator with the fetched ad count and the wrapped item count. The native
     * wrapper maps only while it holds ads; with no wrapper, or on any exception, the position
     * comes back as is.
     */
    public final int mapAdPosition(int index) {
        try {
            if (bannerAdManager != null) {
                return bannerAdManager.adCalculator.getOriginalPosition(index, bannerAdManager.getFetchedAdsCount(), bannerAdManager.wrappedAdapter.getItemCount());
            }
            if (nativeAdManager != null) {
                if (nativeAdManager.getAdsCount() != 0)
                    return nativeAdManager.adCalculator.getOriginalPosition(index, nativeAdManager.getFetchedAdsCount(), nativeAdManager.wrappedAdapter.getItemCount());
                else return index;
            }
        } catch (Exception ignored) {}
        return index;
    }

    public final void openPost(Bundle passed) {
        // The post Bundle travels in the intent under "i_bundle".
        Intent intent = IntentFactory.createBundleIntent("i_bundle", passed);
        // A missing "format" reads as "", so the post opens the detail screen.
        if (passed.getString("format", "").equalsIgnoreCase("video")) {
            // For videos, the player type picks the screen, ignoring case: "yt" opens the YouTube
            // web player, and an empty or unknown type opens the Exo player.
            String player = passed.getString("m_module_player", "");
            if ("WEB".equalsIgnoreCase(player)) launchActivity(intent, MicPlayerWebActivity.class, passed);
            else if ("WEB_FS".equalsIgnoreCase(player)) launchActivity(intent, ModuleWebViewActivity.class, passed);
            else if ("YT".equalsIgnoreCase(player)) launchActivity(intent, MicPlayerYoutubeWebActivity.class, passed);
            else launchActivity(intent, MicPlayerExoActivity.class, passed);
        } else {
            launchActivity(intent, PostDetailActivity.class, passed);
        }

        pendingArgs = null;
    }

    /**
     * Observes the refresh work of this module: the spinner stops once it has finished, and a
     * failed refresh shows the error view (its text says whether the device is offline).
     */
    public final void onRefreshWork(List<WorkInfo> infos) {
        if (infos == null || infos.isEmpty() || !isAdded()) return;
        WorkInfo info = infos.get(0);
        // While the work runs, the spinner is turned on only over an empty list, so a refresh
        // under rows already shown adds no spinner.
        if (!info.getState().isFinished()) {
            if (swipeRefresh != null && !swipeRefresh.isRefreshing() && adapter.getItemCount() == 0) {
                swipeRefresh.setRefreshing(true);
            }
            return;
        }
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
        // Failure is either a flag in the work's output data or the FAILED state; a cancelled run
        // takes the stopLoading path like a success.
        boolean failed = info.getOutputData().getBoolean("is_has_failed", false)
                || info.getState() == WorkInfo.State.FAILED;
        if (recyclerView == null) return;
        if (failed) {
            recyclerView.loading = true;
            if (errorView != null) {
                TextView message = errorView.findViewById(R.id.error_msg);
                if (message != null) {
                    message.setText(getString(ConnectionChecker.isConnected(requireContext())
                            ? R.string.error : R.string.error_msg_not_network_connection));
                }
            }
            recyclerView.updateErrorView();
            recyclerView.updateEmptyView();
        } else {
            recyclerView.stopLoading();
        }
    }

    /** A tap on a post: the post is kept until it opens, after the interstitial when one shows. */
    @Override
    public final void onPostClick(int position) {
        // The tapped position counts ad rows, so it is mapped back before the lookup; a position
        // with no post does nothing.
        MicPostEntity post = adapter.getPost(mapAdPosition(position));
        if (post == null) return;
        pendingArgs = createPostBundle(post);
        // The Bundle is stored under "MIC" before the screen opens.
        PostStore.remember(requireContext(), "MIC", pendingArgs);
        openPost(pendingArgs);
    }

    /** Binds a loaded native ad into its list row. */
    public static void bindNativeAd(MicPostListFragment fragment, NativeAdView view,
                                    NativeAd ad) {
        AdDisplay.populateNativeAdView(ad, view);
    }
}
