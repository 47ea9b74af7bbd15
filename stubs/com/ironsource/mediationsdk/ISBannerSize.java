// Stand-in for ironSource's com.ironsource.mediationsdk.ISBannerSize: the sizes this app names.
package com.ironsource.mediationsdk;

/**
 * The SDK's sizes carry a width and height; these constants carry none and differ only by
 * identity.
 */
public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
    public static final ISBannerSize LARGE = new ISBannerSize();
    public static final ISBannerSize RECTANGLE = new ISBannerSize();

    private ISBannerSize() {
    }
}
