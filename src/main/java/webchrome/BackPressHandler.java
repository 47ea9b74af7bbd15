/*
 * Hosts a page's full-screen video. onShowCustomView moves the video view into videoLayout and
 * hides the normal layout. onHideCustomView undoes this and tells the page. handleBackPress lets
 * the back key end full screen first. isVideoFullscreen, videoView and videoViewCallback hold the
 * shown video between these calls.
 */
package webchrome;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * The WebChromeClient of the app's web screens that shows a page's full-screen video: the video
 * view replaces the normal layout inside the video layout, and a back press first leaves full
 * screen. The full-screen listener (under either field name) hears every switch.
 */
public class BackPressHandler extends WebChromeClient {

    /** Told when the page enters (true) or leaves (false) full-screen video. */
    public interface FullscreenListener {
        void onFullscreenChanged(boolean fullscreen);
    }

    public final View nonVideoLayout;
    public final ViewGroup videoLayout;
    public FullscreenListener fullscreenListener;
    public FullscreenListener fullscreenToggleListener;
    public View videoView;
    public CustomViewCallback videoViewCallback;
    public boolean isVideoFullscreen;

    public BackPressHandler(View nonVideoLayout, ViewGroup videoLayout) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // With no video layout, the page is told at once that the view is hidden, so it does not
        // stay in full-screen mode.
        if (videoLayout == null) {
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoViewCallback = callback;
        isVideoFullscreen = true;
        // INVISIBLE rather than GONE keeps the normal layout's size while the video covers it.
        if (nonVideoLayout != null) nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        notifyFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        // A second call returns at once, for example when the page ends full screen after
        // handleBackPress already did.
        if (!isVideoFullscreen) return;
        isVideoFullscreen = false;
        if (videoLayout != null) {
            videoLayout.setVisibility(View.INVISIBLE);
            if (videoView != null) videoLayout.removeView(videoView);
        }
        if (nonVideoLayout != null) nonVideoLayout.setVisibility(View.VISIBLE);
        // The page is told after the view leaves the layout. The references are then dropped so
        // the video view is no longer held.
        if (videoViewCallback != null) videoViewCallback.onCustomViewHidden();
        videoView = null;
        videoViewCallback = null;
        notifyFullscreen(false);
    }

    private void notifyFullscreen(boolean fullscreen) {
        if (fullscreenListener != null) fullscreenListener.onFullscreenChanged(fullscreen);
        if (fullscreenToggleListener != null) fullscreenToggleListener.onFullscreenChanged(fullscreen);
    }

    /** Leaves full-screen video if shown; true when the back press was used for that. */
    public boolean handleBackPress() {
        if (isVideoFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }

    /**
     * Gives the same result as handleBackPress, under the other name.
     */
    public boolean handleBackPressed() {
        return handleBackPress();
    }
}
