/*
 * getVideoDetails takes these ids, joined by commas, in one call.
 */
package com.normebex.app.api.youtube.model.search;

/** What a search result points at; a video's id for video results. */
public class SearchItemId {
    public String videoId;
}
