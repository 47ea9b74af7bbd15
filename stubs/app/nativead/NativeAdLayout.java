// Stand-in, under the app's name, for the list-ad wrapper library's native ad layout context
// (admobadapter), by the name the feed list uses; the same thing as NativeAdListener.
package app.nativead;

public abstract class NativeAdLayout extends NativeAdListener {
}
