// Stand-in for Meta Audience Network's com.facebook.ads.Ad: the members this app's ad types share.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
