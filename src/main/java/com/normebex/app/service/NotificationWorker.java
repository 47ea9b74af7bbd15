/*
 * Turns a push handed over by MyNotificationServiceExtension into a shown notification. doWork
 * reads is_module_notification; when set, the launch URL is resolved to one post, by its path
 * through the Blogger client or by a post id taken from the fetched page through the WordPress
 * client, and the BundleConverter result goes to showPostNotification. Non-module pushes, pushes
 * matching neither flag, and pages with no WordPress post id go to showFeedNotification, built
 * from the push's own fields. Both show methods check PrefsStore and a preference switch, then
 * fill a NotificationCompat builder and finish through NotificationPoster or a Glide target.
 */
package com.normebex.app.service;

import app.auth.BundleConverter;
import util.FeedImageTarget;
import util.NotificationHelper;
import util.NotificationPoster;
import util.PostImageTarget;
import app.auth.PrefsStore;
import util.RemoteConfig;
import util.TextFormatter;
import util.VersionUtils;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.Data;

import androidx.preference.PreferenceManager;

import com.normebex.app.R;
import com.normebex.app.api.blogger.BloggerRestClient;
import com.normebex.app.api.blogger.model.Item;
import com.normebex.app.api.wordpress.WPRestClient;
import com.normebex.app.api.wordpress.model.Post;
import com.normebex.app.model.modules.mav.SubModuleMav;
import com.normebex.app.model.modules.mic.ModuleMic;
import com.normebex.app.model.modules.mub.ModuleMub;
import com.normebex.app.model.modules.muv.ModuleMuv;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;

import androidx.core.app.NotificationCompat;

import java.net.URL;
import java.util.Set;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import org.jsoup.parser.Parser;

import retrofit2.Response;

public class NotificationWorker extends Worker {

    /**
     * Context given at construction; the show methods use it, while doWork's module branch uses a
     * local application context of the same name.
     */
    public final Context context;

    /**
     * WorkManager's default factory builds workers through this (Context, WorkerParameters)
     * constructor, so the signature has to stay.
     */
    public NotificationWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    /**
     * Worker runs doWork on a background thread, which allows the blocking execute(), Jsoup get()
     * and Glide get() calls below. Every path returns success, so a failure swallowed by the outer
     * catch is never retried and just shows nothing.
     */
    @Override
    public final Result doWork() {
        try {
            // Initialised before any RemoteConfig key getter or FirebaseRemoteConfig read further
            // down.
            RemoteConfig.initRemoteConfig(context);
            Data inputData = getInputData();
            boolean isModuleNotification = inputData.getBoolean("is_module_notification", false);
            if(isModuleNotification) {
                Context context = getApplicationContext();
                boolean isModuleBlogger = inputData.getBoolean("is_module_blogger", false);
                boolean isModuleWordpress = inputData.getBoolean("is_module_wordpress", false);
                String launchURL = inputData.getString("launchURL");
                // A missing or malformed launchURL throws MalformedURLException here; the outer
                // catch swallows it and no notification of any kind is shown.
                URL url = new URL(launchURL);
                String host = url.getHost();
                Bundle result = null;
                // Blogger is tested first, so if both flags are set the WordPress branch is never
                // taken.
                if(isModuleBlogger) {
                    String postPath = url.getPath();
                    String baseUrl = "";
                    String apiKey = "";
                    String blogId = "";
                    // Same substring test and order as in the extension, so the first base URL
                    // containing the host picks the base URL, API key and module whose
                    // googleBlogId is used. With no match or a null module, the values keep their
                    // empty initial strings and are sent as they are.
                    if(PrefsStore.getBloggerMavApiBaseUrl(context).contains(host)) {
                        baseUrl = PrefsStore.getBloggerMavApiBaseUrl(context);
                        apiKey = RemoteConfig.getBloggerMavApiKey();
                        SubModuleMav mavModule = BundleConverter.getMavModule(context);
                        if(mavModule != null) {
                            blogId = mavModule.googleBlogId;
                        }
                    } else if(PrefsStore.getBloggerMicApiBaseUrl(context).contains(host)) {
                        baseUrl = PrefsStore.getBloggerMicApiBaseUrl(context);
                        apiKey = RemoteConfig.getBloggerMicApiKey();
                        ModuleMic micModule = BundleConverter.getMicModule(context);
                        if(micModule != null) {
                            blogId = micModule.googleBlogId;
                        }
                    } else if(PrefsStore.getBloggerMubApiBaseUrl(context).contains(host)) {
                        baseUrl = PrefsStore.getBloggerMubApiBaseUrl(context);
                        apiKey = RemoteConfig.getBloggerMubApiKey();
                        ModuleMub mubModule = BundleConverter.getMubModule(context);
                        if(mubModule != null) {
                            blogId = mubModule.googleBlogId;
                        }
                    } else if(PrefsStore.getBloggerMuvApiBaseUrl(context).contains(host)) {
                        baseUrl = PrefsStore.getBloggerMuvApiBaseUrl(context);
                        apiKey = RemoteConfig.getBloggerMuvApiKey();
                        ModuleMuv muvModule = BundleConverter.getMuvModule(context);
                        if(muvModule != null) {
                            blogId = muvModule.googleBlogId;
                        }
                    }
                    PrefsStore.setModuleApiBaseUrl(context, baseUrl);
                    Item item;
                    // execute() is synchronous; a network failure throws into the outer catch, not
                    // the inner one.
                    Response<Item> response = BloggerRestClient.getBloggerInterface()
                            .getPostByPath(blogId, postPath, apiKey)
                            .execute();
                    try {
                        // An unsuccessful response or a null body leaves result null, so nothing
                        // is shown.
                        if(response.isSuccessful() && (item = response.body()) != null) {
                            result = BundleConverter.convertBloggerItem(getApplicationContext(), item, true);
                            // Either flag, is_country_blocked or is_excluded, drops the post by
                            // setting result to null; then nothing is shown at all, not even the
                            // feed notification.
                            if (!result.isEmpty()) {
                                boolean isCountryBlocked = result.getBoolean("is_country_blocked", false);
                                if(isCountryBlocked) {
                                    result = null;
                                }
                            }
                            if (!result.isEmpty()) {
                                boolean isExcluded = result.getBoolean("is_excluded", false);
                                if(isExcluded) {
                                    result = null;
                                }
                            }
                        }
                    } catch (Exception ignore) {
                    }
                    // An empty Bundle from the converter passes the checks above but is still not
                    // shown.
                    if (result != null && !result.isEmpty()) {
                        showPostNotification(result, inputData.getString("notificationId"));
                    }
                } else if(isModuleWordpress) {
                    // The launch page itself is downloaded and parsed, because the post id is read
                    // from its markup; a fetch failure ends in the outer catch.
                    Document document = Jsoup.connect(launchURL).get();
                    // The post id comes from the shortlink, else from the body's "postid-" class
                    String shortLink = document.select("link[rel=shortlink]").attr("href");
                    String postId = null;
                    if (!TextUtils.isEmpty(shortLink)) {
                        if (shortLink.contains("/?p=")) {
                            String[] split = TextUtils.split(shortLink, "=");
                            if (!TextUtils.isEmpty(split[1])) {
                                postId = split[1];
                            }
                        }
                    }
                    // Example: body classes single postid-456 logged-in give 456. The loop does
                    // not stop at a match, so with several postid- classes the last one in
                    // iteration order wins.
                    if (TextUtils.isEmpty(postId)) {
                        Set<String> bodyClasses = document.body().classNames();
                        if (!bodyClasses.isEmpty()) {
                            for (String className : bodyClasses) {
                                if (className.startsWith("postid-")) {
                                    String bodyClassId = className.replace("postid-", "");
                                    if (!TextUtils.isEmpty(bodyClassId)) {
                                        postId = bodyClassId;
                                    }
                                }
                            }
                        }
                    }
                    // Without a post id the push falls back to the feed notification.
                    if (!TextUtils.isEmpty(postId)) {
                        String wpApiBaseUrl = "";
                        // Same first-match order as the extension; no match leaves the base URL
                        // empty.
                        if (PrefsStore.getWpMavApiBaseUrl(context).contains(host)) {
                            wpApiBaseUrl = PrefsStore.getWpMavApiBaseUrl(context);
                        } else if (PrefsStore.getWpMicApiBaseUrl(context).contains(host)) {
                            wpApiBaseUrl = PrefsStore.getWpMicApiBaseUrl(context);
                        } else if (PrefsStore.getWpMubApiBaseUrl(context).contains(host)) {
                            wpApiBaseUrl = PrefsStore.getWpMubApiBaseUrl(context);
                        } else if (PrefsStore.getWpMuvApiBaseUrl(context).contains(host)) {
                            wpApiBaseUrl = PrefsStore.getWpMuvApiBaseUrl(context);
                        }
                        // The base URL is stored and the client reset before
                        // getWpInterface(context) is called, so the interface is obtained only
                        // after the new URL is in PrefsStore.
                        PrefsStore.setModuleApiBaseUrl(context, wpApiBaseUrl);
                        WPRestClient.reset();
                        Post post;
                        Response<Post> response = WPRestClient.getWpInterface(context)
                                .getPostById(postId)
                                .execute();
                        try {
                            // Same filtering as the Blogger branch: failure, a null body,
                            // is_country_blocked or is_excluded all end with no notification.
                            if(response.isSuccessful() && (post = response.body()) != null) {
                                result = BundleConverter.convertWpPost(getApplicationContext(), post, true);
                                if (!result.isEmpty()) {
                                    boolean isCountryBlocked = result.getBoolean("is_country_blocked", false);
                                    if(isCountryBlocked) {
                                        result = null;
                                    }
                                }
                                if (!result.isEmpty()) {
                                    boolean isExcluded = result.getBoolean("is_excluded", false);
                                    if(isExcluded) {
                                        result = null;
                                    }
                                }
                            }
                        } catch (Exception ignore) {
                        }
                        if (result != null && !result.isEmpty()) {
                            showPostNotification(result, inputData.getString("notificationId"));
                        }
                    } else {
                        showFeedNotification(inputData);
                    }
                } else {
                    showFeedNotification(inputData);
                }
            } else {
                // Non-module pushes, including the CTA ones the extension enqueues, are shown from
                // the push's own fields.
                showFeedNotification(inputData);
            }
        } catch (Exception ignore) {
        }
        return Result.success();
    }

    /**
     * Builds a notification from the push's title, content, largeIcon and bigPicture values, with
     * no post lookup.
     */
    public final void showFeedNotification(Data inputData) {
        // Requires app notifications allowed in PrefsStore and new_feed_entry_notifications on; a
        // preference never set counts as on.
        boolean areAppNotificationsEnabled = PrefsStore.areAppNotificationsEnabled(context)
                && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("new_feed_entry_notifications", true);
        if(areAppNotificationsEnabled) {
            NotificationHelper notificationHelper = new NotificationHelper(context);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(notificationHelper.context, notificationHelper.getString(R.string.notification_channel_fcm_default));
            notificationHelper.applyChannelDefaults(notificationBuilder);
            String title = inputData.getString("title");
            String notificationBody = inputData.getString("content");
            String largeIcon = inputData.getString("largeIcon");
            String bigPicture = inputData.getString("bigPicture");
            Bitmap bitmap = null;
            try {
                // submit().get() blocks this worker thread until the icon loads; a null or
                // unreachable largeIcon throws, the catch leaves bitmap null, and the notification
                // has no large icon.
                RequestBuilder<Bitmap> iconRequest = Glide.with(notificationHelper.getApplicationContext())
                        .asBitmap()
                        .load(largeIcon);
                FutureTarget<Bitmap> iconFuture = iconRequest.submit();
                bitmap = (Bitmap) iconFuture.get();
            } catch (Exception ignore) {
            }
            notificationBuilder.setContentTitle(title);
            // Content text is set only for a non-empty body, while the title is set even when
            // null.
            if(!TextUtils.isEmpty(notificationBody)) {
                notificationBuilder.setContentText(notificationBody);
            }
            if(bitmap != null) {
                notificationBuilder.setLargeIcon(bitmap);
            }
            // The big picture loads asynchronously and FeedImageTarget receives the builder, icon
            // bitmap, body, input data and title; this method posts nothing itself, so what
            // appears is up to that target.
            RequestBuilder<Bitmap> pictureRequest = Glide
                    .with(notificationHelper.getApplicationContext())
                    .asBitmap()
                    .load(bigPicture);
            pictureRequest.into(new FeedImageTarget(notificationHelper, notificationBuilder, bitmap, notificationBody, inputData, title));
        }
    }

    /**
     * Posts a notification for one converted post Bundle, read through the keys m_module, title,
     * content and thumbFull, tagged with the push's notificationId.
     */
    public final void showPostNotification(Bundle feedItem, String notificationId) {
        if (!feedItem.isEmpty()) {
            // Matched case-insensitively, so mav reads is_enable_mav_module; a missing or unknown
            // module keeps isMModuleEnabled false and nothing is shown.
            String mModule = feedItem.getString("m_module", "");
            boolean isMModuleEnabled = false;
            if("MAV".equalsIgnoreCase(mModule)) {
                isMModuleEnabled = FirebaseRemoteConfig.getInstance().getBoolean("is_enable_mav_module");
            } else if("MIC".equalsIgnoreCase(mModule)) {
                isMModuleEnabled = FirebaseRemoteConfig.getInstance().getBoolean("is_enable_mic_module");
            } else if("MUB".equalsIgnoreCase(mModule)) {
                isMModuleEnabled = FirebaseRemoteConfig.getInstance().getBoolean("is_enable_mub_module");
            } else if("MUV".equalsIgnoreCase(mModule)) {
                isMModuleEnabled = FirebaseRemoteConfig.getInstance().getBoolean("is_enable_muv_module");
            }
            // All three must hold: app notifications allowed, new_module_post_notifications on (on
            // when never set) and the module enabled in remote config.
            boolean areAppNotificationsEnabled = PrefsStore.areAppNotificationsEnabled(context)
                    && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("new_module_post_notifications", true) && isMModuleEnabled;
            if(areAppNotificationsEnabled) {
                // Put into the Bundle before createContentIntent(feedItem) is called, and read
                // back below as the notification tag.
                feedItem.putString("notificationId", notificationId);
                NotificationPoster notificationPoster = new NotificationPoster(context);
                if (!feedItem.isEmpty()) {
                    boolean isAtLeastO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
                    NotificationCompat.Builder notificationBuilder;
                    // From Android O the channel sets importance; below O the platform ignores the
                    // channel id, so priority is set on the notification instead.
                    if (isAtLeastO) {
                        notificationBuilder = new NotificationCompat.Builder(notificationPoster.context, "new_posts_channel_high");
                    } else {
                        notificationBuilder = new NotificationCompat.Builder(notificationPoster.context, "new_posts_channel_default");
                        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                    }
                    // DEFAULT_ALL asks for the default sound, vibration and lights; setAutoCancel
                    // below removes the notification when tapped.
                    notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
                    notificationBuilder.setSmallIcon(R.drawable.ic_notification);
                    notificationBuilder.setWhen(System.currentTimeMillis());
                    notificationBuilder.setContentIntent(notificationPoster.createContentIntent(feedItem));
                    notificationBuilder.setAutoCancel(true);
                    String notificationTag = feedItem.getString("notificationId", null);
                    String originalTitle = feedItem.getString("title", "");
                    String title = originalTitle;
                    String originalBody = feedItem.getString("content", "");
                    String body = originalBody;
                    String imageUrl = feedItem.getString("thumbFull", "");
                    // The fallback string is used only for an empty raw title; a title made only
                    // of markup, such as <br>, stays as it is.
                    if(TextUtils.isEmpty(title)) {
                        title = notificationPoster.getResources().getString(R.string.notification_new_post);
                    }
                    // Both strings are parsed as HTML and reduced to text, e.g. &amp; <b>New</b>
                    // becomes & New.
                    String title1 = Parser.htmlParser().parseInput(originalTitle, "").text();
                    String body1 = Parser.htmlParser().parseInput(originalBody, "").text();
                    // The body is already plain text here; it is then passed through TextFormatter
                    // or Html.fromHtml according to VersionUtils.isNewApi().
                    body = VersionUtils.isNewApi() ?
                            String.valueOf(TextFormatter.formatText(body1)) :
                            String.valueOf(Html.fromHtml(body1));
                    // Without a parsed title or a thumbFull image, the notification is posted at
                    // once with the raw or fallback title. Otherwise the image loads
                    // asynchronously and PostImageTarget receives the parsed title1, formatted
                    // body, Bundle, raw title and tag.
                    if(TextUtils.isEmpty(title1) || TextUtils.isEmpty(imageUrl)) {
                        notificationBuilder.setContentTitle(title);
                        notificationBuilder.setContentText(body);
                        notificationPoster.postNotification(notificationBuilder, notificationTag);
                    } else {
                        RequestBuilder<Bitmap> imageRequest = Glide
                                .with(notificationPoster.getApplicationContext())
                                .asBitmap()
                                .load(imageUrl);
                        imageRequest.into(new PostImageTarget(notificationPoster, notificationBuilder, title1, body, feedItem, title, notificationTag));
                    }
                }
            }
        }
    }

}
