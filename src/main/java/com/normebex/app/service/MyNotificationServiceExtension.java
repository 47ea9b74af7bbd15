package com.normebex.app.service;

import app.auth.PrefsStore;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.b_2;

import com.normebex.app.service.feed.FeedPeriodicSyncWorker;
import com.onesignal.j2_2;
import com.onesignal.p3_2;
import com.onesignal.y1_2;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import l4.i_2;
import l4.o_2;

import m4.b0_2;

/**
 * Routes each incoming push. Links to a module post, and pushes with a button, are queued for
 * NotificationWorker; everything else only schedules a feed sync.
 */
public class MyNotificationServiceExtension implements p3_2.v_2 {

    @Override
    public void remoteNotificationReceived(Context context, j2_2 event) {
        try {
            y1_2 notification = event.d;
            String notificationId = notification.c;
            String title = notification.f;
            String notificationBody = notification.g;
            String largeIcon = notification.j;
            String bigPicture = notification.k;
            String launchURL = notification.m;
            List<y1_2.a_2> actionButtons = notification.s;
            // NotificationWorker reads these keys back under the same names, so rename both sides
            // together.
            HashMap<String, Object> map = new HashMap<>();
            map.put("notificationId", notificationId);
            map.put("title", title);
            map.put("content", notificationBody);
            map.put("bigPicture", bigPicture);
            map.put("largeIcon", largeIcon);
            map.put("launchURL", launchURL);
            String cta = null;
            if(actionButtons != null && actionButtons.size() > 0) {
                // Only the first action button's value is kept as CTA.
                cta = actionButtons.get(0).a;
                map.put("CTA", cta);
            }
            if(!TextUtils.isEmpty(launchURL)) {
                String host = new URL(launchURL).getHost();
                boolean isModuleBlogger = false;
                boolean isModuleWordpress = false;
                // This is a substring test: the host only has to appear somewhere inside a
                // configured base URL. One host can therefore set both the Blogger and the
                // WordPress flag.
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
                if(isModuleBlogger || isModuleWordpress) {
                    map.put("is_module_notification", true);
                    map.put("is_module_blogger", isModuleBlogger);
                    map.put("is_module_wordpress", isModuleWordpress);
                    o_2.a_2 workRequestBuilder = new i_2.a_2(NotificationWorker.class);
                    b_2 inputData = new b_2(map);
                    b_2.e(inputData);
                    workRequestBuilder.b.e = inputData;
                    i_2 workRequest = (i_2) workRequestBuilder.b();
                    b0_2.h(context).c(Collections.singletonList(workRequest)).b();
                } else {
                    // A non-module link is shown only when a button is present. Otherwise just a
                    // feed sync is scheduled.
                    if(!TextUtils.isEmpty(cta)) {
                        map.put("is_module_notification", false);
                        o_2.a_2 workRequestBuilder = new i_2.a_2(NotificationWorker.class);
                        b_2 inputData = new b_2(map);
                        b_2.e(inputData);
                        workRequestBuilder.b.e = inputData;
                        i_2 workRequest = (i_2) workRequestBuilder.b();
                        b0_2.h(context).c(Collections.singletonList(workRequest)).b();
                    } else {
                        FeedPeriodicSyncWorker.schedule(context);
                    }
                }
            } else {
                FeedPeriodicSyncWorker.schedule(context);
            }
        } catch (Exception ignore) {
        }
        try {
            // Kept in its own try so it still runs when the routing above throws.
            event.a(null);
        } catch (Exception ignore) {
        }
    }

}
