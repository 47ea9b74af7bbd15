/*
 * Its nextPageToken feeds the pageToken overloads of BloggerInterface for the next page.
 */
package com.normebex.app.api.blogger.model;

import java.util.List;

/** A page of posts as the Blogger API v3 returns it (posts list and posts search). */
public class BloggerPost {
    public List<Item> items;
    public String nextPageToken;
}
