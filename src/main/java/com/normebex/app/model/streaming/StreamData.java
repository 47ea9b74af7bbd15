/*
 * Plain fields matched by name, except the four snake_case keys (thumb_alt, blocked_countries,
 * base_url, is_media_requires_user_gesture), which need @SerializedName.
 */
package com.normebex.app.model.streaming;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * What a post or feed entry plays: its titles and images and the servers it streams from. Carried as
 * JSON in the "stream data" of posts and entries.
 */
public class StreamData {
    public String title;
    public String module;
    public String format;
    public String poster;
    public String thumb;
    /**
     * The only snake_case image key; poster and thumb match their field names directly.
     */
    @SerializedName("thumb_alt")
    public String thumbAlt;
    /**
     * Null when the JSON lists no servers, otherwise in JSON order.
     */
    public List<Server> servers;
    /** How long the post plays, as shown on its card. */
    public String duration;
    /** Up to three labels shown on the post's card. */
    public List<String> badges;
    /** Countries (ISO codes) in which the post is not shown. */
    @SerializedName("blocked_countries")
    public List<String> blockedCountries;
    /** Per-post switches of the app's screens. */
    public Misc misc;
    /** Base URL the post's page loads its relative links against (http or https). */
    @SerializedName("base_url")
    public String baseUrl;
    /** True when media in the post's page may only play after a tap. */
    @SerializedName("is_media_requires_user_gesture")
    public boolean isMediaRequiresUserGesture;

    /** Per-post switches of the app's screens. */
    public static class Misc {
        /** Hides the premium sheet's rewarded-ad button for this post. */
        public boolean hideRewardedButton;
    }
}
