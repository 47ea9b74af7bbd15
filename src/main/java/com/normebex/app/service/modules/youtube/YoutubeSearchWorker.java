/*
 * Runs a YouTube keyword search as a background WorkManager job and stores the results in the
 * local video table. doWork calls the search endpoint for up to 20 results, using the page token
 * kept in PrefsStore when more results are being loaded. It collects the returned video ids,
 * fetches their details in one batched call and turns them with toVideoEntities into VideoEntity
 * rows for videoDao().insertAll. On a first-page search that yields nothing usable, it fails with
 * output data built by webViewInputData so the caller can search with a WebView instead.
 */
package com.normebex.app.service.modules.youtube;

import app.auth.ActivityHelper;
import app.auth.DateUtils2;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import repository.AppContainer;

import com.normebex.app.MyApplication;
import com.normebex.app.api.youtube.YoutubeRestClient;
import com.normebex.app.api.youtube.model.search.SearchItem;
import com.normebex.app.api.youtube.model.search.SearchItemId;
import com.normebex.app.api.youtube.model.search.YoutubeSearch;
import com.normebex.app.api.youtube.model.videos.ContentDetails;
import com.normebex.app.api.youtube.model.videos.High;
import com.normebex.app.api.youtube.model.videos.Item;
import com.normebex.app.api.youtube.model.videos.Maxres;
import com.normebex.app.api.youtube.model.videos.Snippet;
import com.normebex.app.api.youtube.model.videos.Standard;
import com.normebex.app.api.youtube.model.videos.Statistics;
import com.normebex.app.api.youtube.model.videos.Thumbnails;
import com.normebex.app.api.youtube.model.videos.Video;
import com.normebex.app.db.AppDatabase;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import entity.VideoEntity;
import retrofit2.Response;

/**
 * Each run handles one search request described by its input Data, so instances hold no state of
 * their own between runs.
 */
public class YoutubeSearchWorker extends Worker {
    public YoutubeSearchWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns Success when rows were inserted, and also when a load-more request produced nothing.
     * Returns Failure with the WebView flag when a first-page request produced no ids, no body or
     * no entities. Returns plain Failure when anything throws, including network errors from
     * execute().
     */
    @Override
    public final Result doWork() {
        try {

            Context context = getApplicationContext();
            AppContainer repository = ((MyApplication)context).getRepository();
            // The "search_query" value is passed straight to the search endpoint as its query
            // text.
            String keywordId = getInputData().getString("search_query");
            boolean isLoadMore = getInputData().getBoolean("is_load_more", false);
            // This token is written back after each successful search below, so a load-more
            // request continues from the page after the last stored one.
            String nextPageToken = PrefsStore.getSearchPageToken(context);
            String apiKey = RemoteConfig.getApiKey();

            String userCountry = ActivityHelper.getCountryCode(context);
            // When no country code is found, "US" is used so the region parameter is never empty.
            userCountry = TextUtils.isEmpty(userCountry) ? "US" : userCountry;

            Response<YoutubeSearch> searchResponse;

            // A load-more request with no stored token falls through to the first-page call,
            // because an empty token means there is no further page.
            if(isLoadMore && !TextUtils.isEmpty(nextPageToken)) {
                searchResponse = YoutubeRestClient.getYoutubeInterface()
                                        .getSearchedVideos(keywordId, apiKey, userCountry, nextPageToken, 20)
                                        .execute();
            } else {
                searchResponse = YoutubeRestClient.getYoutubeInterface()
                                        .getSearchedVideos(keywordId, apiKey, userCountry, 20)
                                        .execute();
            }

            // videoIds stays null when the search call fails or has no body, and the branch at the
            // end treats null and empty the same way.
            ArrayList<String> videoIds = null;
            
            if(searchResponse.isSuccessful()){
                YoutubeSearch youtubeSearch = searchResponse.body();
                if(youtubeSearch != null){
                    String nextPageToken2 = youtubeSearch.nextPageToken;
                    String nextPageToken3 = PrefsStore.getSearchPageToken(context);
                    // A new token is stored only when it differs, ignoring case, from the stored
                    // one. If the stored token were null, equalsIgnoreCase would throw and the
                    // outer catch would end the run.
                    if(!TextUtils.isEmpty(nextPageToken2)) {
                        if (!nextPageToken3.equalsIgnoreCase(nextPageToken2)) {
                            PrefsStore.setSearchPageToken(context, nextPageToken2);
                        }
                    } else {
                        // Clearing the token to "" marks the last page, so the next load-more
                        // request is sent as a first-page search.
                        PrefsStore.setSearchPageToken(context, "");
                    }

                    videoIds = new ArrayList<>();

                    List<SearchItem> items = youtubeSearch.items;

                    if(items != null && !items.isEmpty()) {

                        // Results without an id object or with an empty videoId are skipped, so
                        // videoIds can be shorter than items, or empty.
                        for (SearchItem searchItem: items){
                            SearchItemId searchItemId = searchItem.id;
                            if(searchItemId != null) {
                                String videoId = searchItemId.videoId;
                                if(!TextUtils.isEmpty(videoId)) {
                                    videoIds.add(videoId);
                                }
                            }
                        }
                        
                    }
                }
            }

            if(videoIds != null && !videoIds.isEmpty()) {
                
                Response<Video> videoResponse;
                // All ids go into one comma-separated string, so one details request covers the
                // whole page, for example "a1,b2,c3" for three hits.
                String videoIdsStr = TextUtils.join(",", videoIds);

                videoResponse = YoutubeRestClient.getYoutubeInterface()
                                        .getVideoDetails(videoIdsStr, apiKey)
                                        .execute();

                if(videoResponse.isSuccessful()){
                    Video videoData = videoResponse.body();
                    if(videoData != null){
                        ArrayList<VideoEntity> videoEntities = toVideoEntities(videoData);
                        // Rows go into the database owned by the repository. Each later branch
                        // returns the WebView fallback only for a first-page search; a load-more
                        // request that gets nothing still ends in Success.
                        if(!videoEntities.isEmpty()) {
                            
                            AppDatabase appDatabase = (AppDatabase) repository.database;
                            appDatabase.videoDao().insertAll(videoEntities);
                        } else if(!isLoadMore){
                            
                            // These Failure returns do not reset the search-in-progress flag,
                            // unlike the catch block and the Success path.
                            Data outputData = webViewInputData();
                            return new Result.Failure(outputData);
                        }
                    } else if(!isLoadMore){
                        
                        Data outputData = webViewInputData();
                        return new Result.Failure(outputData);
                    }
                } else if(!isLoadMore){
                    
                    Data outputData = webViewInputData();
                    return new Result.Failure(outputData);
                }
                
            } else {
                if(!isLoadMore) {
                    
                    Data outputData = webViewInputData();
                    return new Result.Failure(outputData);
                }
            }
        } catch (Exception e) {
            
            // Clears the in-progress flag before returning so a thrown error does not leave the
            // search marked as running.
            PrefsStore.setSearchInProgress(getApplicationContext(), false);
            return new Result.Failure();
        }

        PrefsStore.setSearchInProgress(getApplicationContext(), false);
        return new Result.Success();
    }

    // Output data telling the caller to fall back to searching with a WebView
    public static Data webViewInputData(){
        // The single boolean entry "is_search_with_webview" = true is the only output any Failure
        // from this worker carries.
        Map<String, Object> outputDataMap = new HashMap<>();
        outputDataMap.put("is_search_with_webview", true);
        Data outputData = new Data(outputDataMap);
        return outputData;
    }

    /**
     * Builds one VideoEntity per item in the details response. An item that throws while being
     * read, for example one with a null snippet, is dropped by the inner catch and the rest still
     * convert. Returns an empty list, never null, when items is null or empty.
     */
    public static ArrayList<VideoEntity> toVideoEntities(Video videoData) {
        ArrayList<VideoEntity> videoEntities = new ArrayList<>();

        // A single formatter is shared by all items to group digits in view counts, so "1234567"
        // is formatted as "1,234,567".
        DecimalFormat formatter = new DecimalFormat("#,###,###,###,###");

        List<Item> youtubeVideoItems = videoData.items;
        if(youtubeVideoItems != null && !youtubeVideoItems.isEmpty()){
            for(Item youtubeVideoItem: youtubeVideoItems) {
                try {
                    VideoEntity videoModel = new VideoEntity();

                    String videoId = youtubeVideoItem.id;

                    Snippet snippet = youtubeVideoItem.snippet;
                    String videoTitle = snippet.title;
                    String liveBroadcastContent = snippet.liveBroadcastContent;

                    String publishedAt = snippet.publishedAt;
                    // Both the raw timestamp string and its parsed millisecond value are stored,
                    // the latter being useful for sorting.
                    long publishedMillis = DateUtils2.parseDate(publishedAt, true);

                    boolean liveVideo = false;
                    // Only a liveBroadcastContent of "live", in any letter case, marks the video
                    // as live.
                    if(!TextUtils.isEmpty(liveBroadcastContent)) {
                        if (liveBroadcastContent.equalsIgnoreCase("live")) {
                            liveVideo = true;
                        }
                    }

                    String channelTitle = "";
                    String channelId = "";


                    // Channel title and id are copied only when the channel id is non-empty, so
                    // both stay "" otherwise.
                    if(!TextUtils.isEmpty(youtubeVideoItem.snippet.channelId)) {
                        Snippet youtubeVideoItemsSnippetItem = youtubeVideoItem.snippet;
                        channelTitle = youtubeVideoItemsSnippetItem.channelTitle;
                        channelId = youtubeVideoItemsSnippetItem.channelId;
                    }

                    String duration = "";
                    ContentDetails youtubeVideoItemContentDetail = youtubeVideoItem.contentDetails;
                    if(youtubeVideoItemContentDetail != null) {
                        String originalDuration = youtubeVideoItemContentDetail.duration;
                        duration = DateUtils2.formatDuration(originalDuration);
                        if(!TextUtils.isEmpty(duration)) {
                            // The duration is split on ":" so its first part can be checked for a
                            // leading zero.
                            String[] splitValues = TextUtils.split(duration, "\\:");
                            // Drop a leading zero from the first part of the duration
                            if(splitValues != null && splitValues.length > 0 && splitValues[0].startsWith("0")) {
                                // Only the first character is removed, so "05:30" becomes "5:30"
                                // and "00:45" becomes "0:45".
                                duration = duration.substring(1);
                            }
                        }
                    }

                    // A live video always shows "LIVE" instead of any formatted duration.
                    if(liveVideo) {
                        duration = "LIVE";
                    }

                    String viewCount = "";
                    Statistics youtubeVideoItemStatistic = youtubeVideoItem.statistics;
                    if(youtubeVideoItemStatistic != null) {
                        viewCount = youtubeVideoItemStatistic.viewCount;
                        // If formatting the count throws, viewCount keeps the raw string from the
                        // API and the item is still kept.
                        try {
                            if (!TextUtils.isEmpty(viewCount)) {
                                viewCount = ActivityHelper.formatNumber(formatter, viewCount);
                            }
                        } catch (Exception e) {
                            
                        }
                    }

                    String videoThumb = "";

                    // The largest thumbnail present is used, trying maxres, then standard, then
                    // high; if none is present the URL stays "".
                    Thumbnails youtubeVideoItemsSnippetThumbnails = snippet.thumbnails;
                    if(youtubeVideoItemsSnippetThumbnails != null){
                        Maxres maxres = youtubeVideoItemsSnippetThumbnails.maxres;
                        if(maxres != null){
                            videoThumb = maxres.url;
                        } else {
                            Standard standard = youtubeVideoItemsSnippetThumbnails.standard;
                            if(standard != null){
                                videoThumb = standard.url;
                            } else {
                                High high = youtubeVideoItemsSnippetThumbnails.high;
                                if(high != null){
                                    videoThumb = high.url;
                                }
                            }
                        }
                    }

                    videoModel.id = videoId;
                    videoModel.title = videoTitle;
                    videoModel.channelTitle = channelTitle;
                    videoModel.channelId = channelId;
                    videoModel.publishedAt = publishedAt;
                    videoModel.publishedMillis = publishedMillis;
                    // The live flag is stored as an int, 1 for live and 0 otherwise.
                    videoModel.isLive = liveVideo ? 1: 0;
                    videoModel.durationText = duration;
                    videoModel.viewCount = viewCount;
                    videoModel.thumbnailUrl = videoThumb;

                    // An item reaches the list only when every step above finished without
                    // throwing.
                    videoEntities.add(videoModel);
                } catch (Exception e){
                    
                }
            }
        }

        return videoEntities;
    }
}
