/*
 * Gson stores the duration unparsed, exactly as the API's string.
 */
package com.normebex.app.api.youtube.model.videos;

/** How long a video plays, as an ISO 8601 duration ("PT4M13S"). */
public class ContentDetails {
    public String duration;
}
