/*
 * A Glide target that posts a new-post notification when the image load ends, either way.
 * onResourceReady adds the bitmap as the large icon and the expanded picture under the cleaned
 * title. onLoadFailed posts the title and text alone. Both paths pass the same builder and tag to
 * NotificationPoster.postNotification, so each load end posts once under the push's tag.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Receives a new post's image and posts its notification: the cleaned title and text with the
 * image as large icon and big picture; when the image fails, the title and text alone.
 */
public class PostImageTarget extends CustomTarget<Bitmap> {

    private final NotificationPoster poster;
    private final NotificationCompat.Builder builder;
    private final String cleanTitle;
    private final String body;
    private final String title;
    private final String tag;

    /** item is the post's bundle; the notification needs nothing of it beyond the texts given. */
    public PostImageTarget(NotificationPoster poster, NotificationCompat.Builder builder, String cleanTitle,
                           String body, Bundle item, String title, String tag) {
        this.poster = poster;
        this.builder = builder;
        this.cleanTitle = cleanTitle;
        this.body = body;
        this.title = title;
        this.tag = tag;
    }

    @Override
    public void onResourceReady(Bitmap image, Transition<? super Bitmap> transition) {
        // bigLargeIcon(null) drops the large icon in the expanded view, so the image is not shown
        // twice. The cast picks the Bitmap overload over the Icon one.
        builder.setContentTitle(cleanTitle)
                .setContentText(body)
                .setLargeIcon(image)
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(image)
                        .bigLargeIcon((Bitmap) null)
                        .setBigContentTitle(cleanTitle)
                        .setSummaryText(body));
        poster.postNotification(builder, tag);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // No style is set here, so the notification shows as plain text, using title rather than
        // cleanTitle.
        builder.setContentTitle(title).setContentText(body);
        poster.postNotification(builder, tag);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
