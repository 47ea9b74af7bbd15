/*
 * Makes two synchronous API calls for each YouTube tab: a search for up to 20 videos, then one
 * details request for the ids found. The details become VideoEntity objects through
 * YoutubeSearchWorker.toVideoEntities and are inserted as youtube_items rows in one batch. A
 * failure counter kept across tabs decides the final Result.
 */
package com.normebex.app.service.modules.youtube;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.normebex.app.MyApplication;
import com.normebex.app.api.youtube.YoutubeRestClient;
import com.normebex.app.api.youtube.model.search.SearchItem;
import com.normebex.app.api.youtube.model.search.YoutubeSearch;
import com.normebex.app.api.youtube.model.videos.Video;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.db.Tables;

import java.util.ArrayList;
import java.util.List;

import app.auth.ActivityHelper;
import app.auth.RemoteConfig;
import entity.VideoEntity;
import modules.SubModule;
import retrofit2.Response;

/**
 * Fills the YouTube tabs of the Mav home (sub-modules of type sub_module_youtube): for each, the
 * videos the YouTube Data API finds for the tab's id (a channel tab's newest videos, else a search
 * for it), with their details, stored in youtube_items under the tab's module id. Enqueued once
 * per app start as unique work "kind_update_work". A tab whose request fails keeps what it had;
 * the work fails when every tab failed.
 */
public class YoutubeKindDetailWorker extends Worker {

    public YoutubeKindDetailWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // The application must be MyApplication. This cast sits outside any try, so a mismatch
        // throws out of doWork.
        AppDatabase database = (AppDatabase) ((MyApplication) context).getRepository().database;
        List<SubModule> kinds = database.subModuleDao().getByType("sub_module_youtube");
        // No YouTube tabs means there is nothing to do, which counts as success.
        if (kinds == null || kinds.isEmpty()) {
            return Result.success();
        }
        String apiKey = RemoteConfig.getApiAndroidDeveloperKey();
        String country = ActivityHelper.getCountryCode(context);
        // Only the search call uses the country, so channel tabs ignore this fallback.
        country = TextUtils.isEmpty(country) ? "US" : country;
        int failures = 0;
        for (SubModule kind : kinds) {
            try {
                // isChannel equal to 1 picks the channel listing. Any other value sends the tab id
                // to the search call.
                Response<YoutubeSearch> search = (kind.isChannel == 1
                        ? YoutubeRestClient.getYoutubeInterface().getChannelVideos(kind.id, apiKey, 20)
                        : YoutubeRestClient.getYoutubeInterface().getSearchedVideos(kind.id, apiKey, country, 20))
                        .execute();
                if (!search.isSuccessful() || search.body() == null || search.body().items == null) {
                    failures++;
                    continue;
                }
                List<String> ids = new ArrayList<>();
                for (SearchItem item : search.body().items) {
                    if (item.id != null && !TextUtils.isEmpty(item.id.videoId)) {
                        ids.add(item.id.videoId);
                    }
                }
                // A search with no usable video ids skips the tab without counting as a failure,
                // and nothing is written for it.
                if (ids.isEmpty()) {
                    continue;
                }
                Response<Video> details = YoutubeRestClient.getYoutubeInterface()
                        .getVideoDetails(TextUtils.join(",", ids), apiKey).execute();
                if (!details.isSuccessful() || details.body() == null) {
                    failures++;
                    continue;
                }
                List<Tables.YoutubeItem> rows = new ArrayList<>();
                for (VideoEntity video : YoutubeSearchWorker.toVideoEntities(details.body())) {
                    Tables.YoutubeItem row = new Tables.YoutubeItem();
                    row.id = video.id;
                    row.title = video.title;
                    row.channelTitle = video.channelTitle;
                    row.channelId = video.channelId;
                    row.publishedAt = video.publishedAt;
                    row.publishedMillis = video.publishedMillis;
                    row.isLive = video.isLive;
                    row.durationText = video.durationText;
                    row.viewCount = video.viewCount;
                    row.thumbnailUrl = video.thumbnailUrl;
                    // The stored rows are keyed to the tab by moduleId, while kind.id only drove
                    // the requests.
                    row.moduleId = kind.moduleId;
                    rows.add(row);
                }
                database.youtubeItemDao().insertAll(rows);
            } catch (Exception e) {
                // Any exception, including network errors from execute, counts as one failed tab,
                // and the loop moves on.
                failures++;
            }
        }
        // For example, three tabs with two failures give success, and three failures give failure.
        // Tabs skipped for having no ids never count, so if only those occur the result is still
        // success.
        return failures == kinds.size() ? Result.failure() : Result.success();
    }
}
