// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MediaContent: the media of a native
// ad. No native ad is ever served, so no instance exists in this build.
package com.google.android.gms.ads;

public interface MediaContent {
}
