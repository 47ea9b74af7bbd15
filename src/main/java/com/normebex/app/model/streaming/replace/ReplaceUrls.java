package com.normebex.app.model.streaming.replace;

import java.util.List;

import rd.b_2;

/**
 * Holds a list of ReplaceUrl pairs. The list is null, not empty, until assigned.
 */
public class ReplaceUrls {

    @b_2("replace_urls")
    public List<ReplaceUrl> replaceUrls;

}
