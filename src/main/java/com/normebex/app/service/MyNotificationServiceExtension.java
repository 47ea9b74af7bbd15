/*
 * Receives each OneSignal remote notification, copies its fields into a map and picks what
 * follows. A launch URL whose host appears in a configured Blogger or WordPress base URL enqueues
 * NotificationWorker marked as a module notification; otherwise a first action button enqueues it
 * unmarked, and anything else only schedules FeedPeriodicSyncWorker. The event is completed with
 * null after every path.
 */
package com.normebex.app.service;

import app.auth.PrefsStore;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.work.Data;

import com.normebex.app.service.feed.FeedPeriodicSyncWorker;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;
import com.onesignal.OSNotification;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;

import androidx.work.WorkManager;

public class MyNotificationServiceExtension implements OneSignal.OSRemoteNotificationReceivedHandler {

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent event) {
        try {
            OSNotification notification = event.getNotification();
            String notificationId = notification.getNotificationId();
            String title = notification.getTitle();
            String notificationBody = notification.getBody();
            String largeIcon = notification.getLargeIcon();
            String bigPicture = notification.getBigPicture();
            String launchURL = notification.getLaunchURL();
            List<OSNotification.ActionButton> actionButtons = notification.getActionButtons();
            // These keys are the ones NotificationWorker reads back from its input data.
            HashMap<String, Object> map = new HashMap<>();
            map.put("notificationId", notificationId);
            map.put("title", title);
            map.put("content", notificationBody);
            map.put("bigPicture", bigPicture);
            map.put("largeIcon", largeIcon);
            map.put("launchURL", launchURL);
            String cta = null;
            // Only the first action button's id is kept, as CTA.
            if(actionButtons != null && actionButtons.size() > 0) {
                cta = actionButtons.get(0).getId();
                map.put("CTA", cta);
            }
            if(!TextUtils.isEmpty(launchURL)) {
                String host = Uri.parse(launchURL).getHost();
                // A URL without a host gives null, which becomes empty; every string contains the
                // empty string, so both flags below turn true, which is why the module branch also
                // requires a non-empty host.
                if (host == null) host = "";
                boolean isModuleBlogger = false;
                boolean isModuleWordpress = false;
                if(PrefsStore.getBloggerMavApiBaseUrl(context).contains(host) ||
                        PrefsStore.getBloggerMicApiBaseUrl(context).contains(host) ||
                        PrefsStore.getBloggerMubApiBaseUrl(context).contains(host) ||
                        PrefsStore.getBloggerMuvApiBaseUrl(context).contains(host)) {
                    isModuleBlogger = true;
                }
                if(PrefsStore.getWpMavApiBaseUrl(context).contains(host) ||
                        PrefsStore.getWpMicApiBaseUrl(context).contains(host) ||
                        PrefsStore.getWpMubApiBaseUrl(context).contains(host) ||
                        PrefsStore.getWpMuvApiBaseUrl(context).contains(host)) {
                    isModuleWordpress = true;
                }
                if(!host.isEmpty() && (isModuleBlogger || isModuleWordpress)) {
                    map.put("is_module_notification", true);
                    map.put("is_module_blogger", isModuleBlogger);
                    map.put("is_module_wordpress", isModuleWordpress);
                    OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(NotificationWorker.class);
                    Data inputData = new Data(map);
                    // The return value is unused; the call serializes the data and throws past
                    // Data.MAX_DATA_BYTES, and the outer catch then drops the push with no work
                    // enqueued.
                    Data.toByteArrayInternal(inputData);
                    workRequestBuilder.setInputData(inputData);
                    OneTimeWorkRequest workRequest = workRequestBuilder.build();
                    WorkManager.getInstance(context).beginWith(Collections.singletonList(workRequest)).enqueue();
                } else {
                    // A CTA without a module host still goes to the worker, where the false flag
                    // leads to the feed notification.
                    if(!TextUtils.isEmpty(cta)) {
                        map.put("is_module_notification", false);
                        OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(NotificationWorker.class);
                        Data inputData = new Data(map);
                        Data.toByteArrayInternal(inputData);
                        workRequestBuilder.setInputData(inputData);
                        OneTimeWorkRequest workRequest = workRequestBuilder.build();
                        WorkManager.getInstance(context).beginWith(Collections.singletonList(workRequest)).enqueue();
                    } else {
                        // Nothing is shown from this push; only the feed sync worker is scheduled,
                        // as also happens below for an empty launch URL.
                        FeedPeriodicSyncWorker.schedule(context);
                    }
                }
            } else {
                FeedPeriodicSyncWorker.schedule(context);
            }
        } catch (Exception ignore) {
        }
        // A separate try, so complete runs even when routing threw. Completing with null tells
        // OneSignal not to display the notification itself.
        try {
            event.complete(null);
        } catch (Exception ignore) {
        }
    }

}
