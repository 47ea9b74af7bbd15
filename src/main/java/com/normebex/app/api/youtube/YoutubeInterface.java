/*
 * Declares Retrofit requests relative to the YouTube base address, each sending the API key as
 * key. A search yields only video ids. Callers pass those ids to getVideoDetails for title,
 * duration and view count. The pageToken overload continues a search from a previous page's
 * nextPageToken.
 */
package com.normebex.app.api.youtube;

import com.normebex.app.api.youtube.model.search.YoutubeSearch;
import com.normebex.app.api.youtube.model.videos.Video;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The YouTube Data API v3 calls the app makes: a video search, a channel's newest videos, and the
 * details of found videos.
 */
public interface YoutubeInterface {
    /**
     * type=video keeps only videos in the hits, so each SearchItem carries a videoId. regionCode
     * narrows the results to one region.
     */
    @GET("search?part=snippet&type=video")
    Call<YoutubeSearch> getSearchedVideos(@Query("q") String query, @Query("key") String key,
                                          @Query("regionCode") String regionCode, @Query("maxResults") int maxResults);

    @GET("search?part=snippet&type=video")
    Call<YoutubeSearch> getSearchedVideos(@Query("q") String query, @Query("key") String key,
                                          @Query("regionCode") String regionCode, @Query("pageToken") String pageToken,
                                          @Query("maxResults") int maxResults);

    /** The newest videos of one channel. */
    @GET("search?part=snippet&type=video&order=date")
    Call<YoutubeSearch> getChannelVideos(@Query("channelId") String channelId, @Query("key") String key,
                                         @Query("maxResults") int maxResults);

    /** ids: video ids separated by commas. */
    @GET("videos?part=snippet,contentDetails,statistics")
    Call<Video> getVideoDetails(@Query("id") String ids, @Query("key") String key);
}
