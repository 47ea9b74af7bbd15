package com.normebex.app.model.streaming.replace;

import rd.b_2;

/**
 * A single target and replacement pair. Both are null until assigned.
 */
public class ReplaceUrl {

    @b_2("target")
    public String target;

    @b_2("replacement")
    public String replacement;

}
