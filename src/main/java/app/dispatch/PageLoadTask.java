/*
 * Fetches a page on a worker thread for a ModuleWebViewActivity and posts the outcome to the main
 * looper. On success it posts an ActionRunnable with the URL and the HTML. On any failure it posts
 * UiTaskRunner kind 6. Nothing is posted once the activity is finishing or destroyed.
 */
package app.dispatch;

import android.os.Handler;
import android.os.Looper;

import app.util.async.ActionRunnable;

import com.normebex.app.ui.activities.modules.ModuleWebViewActivity;

import org.jsoup.nodes.Document;

/**
 * Loads a page off the main thread; kind says for whom. Kind 5: the module web view's page is
 * fetched with the HTML parser (the server's extra headers, 120 s timeout) and its HTML goes to
 * the WebView on the main thread (ActionRunnable action 1); a failed fetch shows the error toast
 * when offline (UiTaskRunner kind 6).
 */
public final class PageLoadTask implements Runnable {

    public final Object target;
    public final int kind;
    public final Object argument;

    public PageLoadTask(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void run() {
        // kind 5
        ModuleWebViewActivity activity = (ModuleWebViewActivity) target;
        String url = (String) argument;
        Handler main = new Handler(Looper.getMainLooper());
        try {
            // This call blocks on the network, so run must not be called on the main thread.
            Document document = activity.fetchDocument(url, activity.getRequestHeaders());
            String html = document.outerHtml();
            // The check comes after the fetch because the activity may close while the request
            // waits.
            if (activity.isDestroyed() || activity.isFinishing()) return;
            main.post(new ActionRunnable(activity, url, html, 1));
        } catch (Exception e) {
            if (activity.isDestroyed() || activity.isFinishing()) return;
            // Any exception, from the network or from building the HTML, ends in the same
            // UiTaskRunner kind 6.
            main.post(new UiTaskRunner(activity, 6));
        }
    }
}
