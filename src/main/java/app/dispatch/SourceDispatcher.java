/*
 * Combines three roles selected by target type and kind: an extractor factory over a media format,
 * a LiveData observer for several screens, and a listener event reporting loading changes.
 * createExtractors always returns exactly one extractor: a subtitle extractor when the default
 * parsers support the format, an unknown-format extractor otherwise. onChanged reads the first job
 * status to toggle loading views or drive a search feed's refresh and grid. It also forwards paged
 * results to an adapter or to another object. invoke reads the loading flag from a playback
 * status.
 */
package app.dispatch;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.f2_2;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.auth.ConnectionChecker;
import app.home.HomeFeedFragment;
import app.home.HomeSearchFragment;
import app.muv.ui.PostSearchFragment;

import com.normebex.app.R;
import com.normebex.app.model.modules.web.Source;
import com.normebex.app.model.modules.web.WebSearch;
import com.normebex.app.ui.view.AutoFitGridRecyclerView;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mediautil.ListenerGroup;
import fragments.MubPostSearchFragment;
import remoteconfig.RemoteConfig;

public final class SourceDispatcher implements ListenerGroup.Event, extract.ExtractorFactory, Observer {
    public final int kind;
    public final Object target;

    public SourceDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Uses target as the format. The overload taking a URI and a map delegates here, so the result
     * depends on the format alone.
     */
    public final extract.Extractor[] createExtractors() {
        mediacore.MediaFormat format = (mediacore.MediaFormat) this.target;
        subtitle.SubtitleParsers parsers = subtitle.SubtitleParsers.DEFAULT;
        // A supported format gets a parser created by the same default registry that accepted it,
        // paired with the format.
        if (parsers.supports(format)) {
            return new extract.Extractor[]{new subtitleextract.SubtitleExtractor(parsers.create(format), format)};
        }
        return new extract.Extractor[]{new progressive.SampleSource.UnknownFormatExtractor(format)};
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object result) {
        // Kinds 2 and 3 apply the same logic to different fragment types. Kind 4 drives refresh
        // and grid, kind 5 feeds an adapter, and any other kind forwards the raw paged results.
        switch (this.kind) {
            case 2:
                final HomeFeedFragment feedFragment = (HomeFeedFragment) this.target;
                List list = (List) result;
                if (list == null || list.isEmpty()) {
                    return;
                }
                // The loading view is GONE once the first job is finished and VISIBLE otherwise;
                // null or empty lists change nothing.
                if (((jobs.JobStatus) list.get(0)).state.isFinished()) {
                    View view = feedFragment.loadingView;
                    if (view != null) {
                        view.setVisibility(8);
                        return;
                    }
                    return;
                }
                View view2 = feedFragment.loadingView;
                if (view2 != null) {
                    view2.setVisibility(0);
                    return;
                }
                return;
            case 3:
                final HomeSearchFragment searchFragment = (HomeSearchFragment) this.target;
                List list2 = (List) result;
                if (list2 == null || list2.isEmpty()) {
                    return;
                }
                if (((jobs.JobStatus) list2.get(0)).state.isFinished()) {
                    View view3 = searchFragment.loadingView;
                    if (view3 != null) {
                        view3.setVisibility(8);
                        return;
                    }
                    return;
                }
                View view4 = searchFragment.loadingView;
                if (view4 != null) {
                    view4.setVisibility(0);
                    return;
                }
                return;
            case 4:
                postsearch.SearchFeedFragment searchFeedFragment = (postsearch.SearchFeedFragment) this.target;
                List list3 = (List) result;
                if (list3 == null || list3.isEmpty()) {
                    return;
                }
                jobs.JobStatus status = (jobs.JobStatus) list3.get(0);
                boolean finished = status.state.isFinished();
                boolean failed = status.outputData.getBoolean("is_has_failed", false);
                // While the job runs, a ShowBannerTask is posted after 150 ms unless the refresh
                // layout's c flag is set, and the grid keeps its list.
                if (!finished) {
                    final SwipeRefreshLayout swipeRefreshLayout = searchFeedFragment.swipeRefresh;
                    if (swipeRefreshLayout != null && !swipeRefreshLayout.c) {
                        swipeRefreshLayout.postOnAnimationDelayed(new tasks.ShowBannerTask(searchFeedFragment, 6), 150L);
                    }
                    searchFeedFragment.gridView.showList();
                    return;
                }
                final View view5 = searchFeedFragment.swipeRefresh;
                if (view5 != null) {
                    // After the job finishes, an f2_2 built from the fragment is posted after 250
                    // ms, before the grid shows its list or its error state.
                    view5.postOnAnimationDelayed(new f2_2(searchFeedFragment, 9), 250L);
                }
                AutoFitGridRecyclerView autoFitGridRecyclerView = searchFeedFragment.gridView;
                if (autoFitGridRecyclerView != null) {
                    if (!failed) {
                        autoFitGridRecyclerView.showList();
                        return;
                    }
                    autoFitGridRecyclerView.showError();
                    View view6 = searchFeedFragment.errorView;
                    if (view6 != null) {
                        TextView textView = (TextView) view6.findViewById(R.id.error_msg);
                        Context context = searchFeedFragment.e0();
                        // Being offline at delivery time selects the no-connection text; being
                        // online selects the generic error text.
                        if (!ConnectionChecker.isNetworkAvailable(context)) {
                            textView.setText(searchFeedFragment.B(R.string.error_msg_not_network_connection));
                            return;
                        } else {
                            textView.setText(searchFeedFragment.B(R.string.error));
                            return;
                        }
                    }
                    return;
                }
                return;
            case 5:
                final MubPostSearchFragment mubPostSearchFragment = (MubPostSearchFragment) this.target;
                paging.PagedResults pagedResults = (paging.PagedResults) result;
                // Null paged results, or an adapter not yet set, are skipped; otherwise the
                // adapter's differ receives the new results.
                if (pagedResults == null) {
                    return;
                } else {
                    adapters.ResultsAdapter resultsAdapter = mubPostSearchFragment.resultsAdapter;
                    if (resultsAdapter != null) {
                        resultsAdapter.differ.submit(pagedResults);
                        return;
                    }
                    return;
                }
            default:
                ((androidx.lifecycle.r_2) this.target).h((paging.PagedResults) result);
                return;
        }
    }

    @Override // mediautil.ListenerGroup.Event
    public final void invoke(Object listener) {
        // onLoadingChanged is called before onIsLoadingChanged, both on the listener supplied by
        // the listener group. Only isLoading is read from the status.
        PlaybackStatus playbackStatus = (PlaybackStatus) this.target;
        mediacore.Player.Listener playerListener = (mediacore.Player.Listener) listener;
        playerListener.onLoadingChanged();
        playerListener.onIsLoadingChanged(playbackStatus.isLoading);
    }

    @Override // extract.ExtractorFactory
    public final extract.Extractor[] createExtractors(Uri uri, Map map) {
        return createExtractors();
    }
}
