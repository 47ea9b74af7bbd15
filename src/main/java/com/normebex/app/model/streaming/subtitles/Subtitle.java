package com.normebex.app.model.streaming.subtitles;

import rd.b_2;

/**
 * One subtitle track. Every field is a String and stays null when unassigned.
 */
public class Subtitle {

    @b_2("url")
    public String url;

    @b_2("mime_type")
    public String mimeType;

    @b_2("kind")
    public String kind;

    @b_2("file")
    public String file;

    @b_2("label")
    public String label;

    @b_2("title")
    public String title;

    @b_2("code")
    public String code;

}
