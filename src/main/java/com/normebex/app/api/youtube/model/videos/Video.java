/*
 * items holds one Item for each video the answer lists.
 */
package com.normebex.app.api.youtube.model.videos;

import java.util.List;

/** The details of some videos (videos.list). */
public class Video {
    public List<Item> items;
}
