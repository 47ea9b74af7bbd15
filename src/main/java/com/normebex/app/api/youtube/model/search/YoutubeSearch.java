/*
 * Pass nextPageToken to the pageToken overload to fetch the following page.
 */
package com.normebex.app.api.youtube.model.search;

import java.util.List;

/** One page of a YouTube search (search.list). */
public class YoutubeSearch {
    public String nextPageToken;
    public List<SearchItem> items;
}
