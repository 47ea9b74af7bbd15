/*
 * Gson model of one subtitle entry with seven string fields, url, mime_type, kind, file, label,
 * title and code, each null when its key is missing.
 */
package com.normebex.app.model.streaming.subtitles;

import com.google.gson.annotations.SerializedName;

public class Subtitle {

    @SerializedName("url")
    public String url;

    @SerializedName("mime_type")
    public String mimeType;

    @SerializedName("kind")
    public String kind;

    @SerializedName("file")
    public String file;

    @SerializedName("label")
    public String label;

    @SerializedName("title")
    public String title;

    @SerializedName("code")
    public String code;

}
