/*
 * Gson fills only id; the video id sits one level deeper.
 */
package com.normebex.app.api.youtube.model.search;

/** One search result. */
public class SearchItem {
    public SearchItemId id;
}
