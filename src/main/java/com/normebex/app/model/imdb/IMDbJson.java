/*
 * Gson-mapped subset; any other keys in the page's JSON-LD are ignored.
 */
package com.normebex.app.model.imdb;

import com.google.gson.annotations.SerializedName;

/** The parts of a title's schema.org JSON-LD that the rating badge shows. */
public class IMDbJson {
    @SerializedName("name")
    public String name;
    /**
     * Null when the JSON-LD has no aggregateRating; inside it, missing keys read as 0.
     */
    @SerializedName("aggregateRating")
    public AggregateRating aggregateRating;

    /**
     * Static nested so Gson can build it without an outer instance.
     */
    public static class AggregateRating {
        @SerializedName("ratingValue")
        public float ratingValue;
        @SerializedName("ratingCount")
        public int ratingCount;
    }
}
