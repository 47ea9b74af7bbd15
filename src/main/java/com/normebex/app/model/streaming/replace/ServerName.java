package com.normebex.app.model.streaming.replace;

import rd.b_2;

/**
 * One server entry. The underscore in _native is needed because native is a Java keyword.
 */
public class ServerName {

    @b_2("fb_id")
    public String fbId;
    @b_2("native")
    public String _native;
    @b_2("name")
    public String name;

}
