/*
 * Runs one of three actions, picked by actionId, on three captured Object arguments that each
 * action casts to its own types. Id 0 passes a container and a retrofit Response to
 * handleResponse. Id 1 loads HTML into a ModuleWebViewActivity's web view. Any other id chains a
 * Callable's Task into a TaskCompletionSource.
 */
package app.util.async;

import repository.AppContainer;

import com.normebex.app.service.modules.mub.MubPostSavedWorker;
import com.normebex.app.ui.activities.modules.ModuleWebViewActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import app.dispatch.ResultDispatcher2;

import retrofit2.Response;

/** Runs one of several small actions, chosen by {@link #actionId}, on the captured arguments. */
public final class ActionRunnable implements Runnable {
    public final int actionId;
    public final Object first;
    public final Object second;
    public final Object third;

    @Override
    public final void run() {
        int actionId = this.actionId;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (actionId) {
            case 0: {
                MubPostSavedWorker.ResponseCallback callback = (MubPostSavedWorker.ResponseCallback) first;
                AppContainer appContainer = (AppContainer) second;
                Response response = (Response) third;
                callback.this$0.handleResponse(appContainer, response);
                return;
            }
            case 1: {
                ModuleWebViewActivity activity = (ModuleWebViewActivity) first;
                String url = (String) second;
                String html = (String) third;
                String lastLoadedUrl = ModuleWebViewActivity.lastLoadedUrl;
                activity.getClass();
                String baseUrl = null;
                try {
                    URL parsedUrl = new URL(url);
                    // Only the scheme and host are kept, so any port, path or query is dropped. A
                    // malformed URL leaves baseUrl null, and the HTML then loads with no base.
                    baseUrl = parsedUrl.getProtocol() + "://" + parsedUrl.getHost();
                } catch (Exception e) {
                }
                // Exceptions from the load are caught, so run returns normally either way.
                try {
                    activity.webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
                } catch (Exception e) {
                }
                return;
            }
            default: {
                Callable callable = (Callable) first;
                Executor executor = (Executor) second;
                TaskCompletionSource source = (TaskCompletionSource) third;
                // If the Callable throws, returns something that is not a Task, or continueWith
                // fails, the source ends with that exception instead of staying pending.
                try {
                    ((Task) callable.call()).continueWith(executor, new ResultDispatcher2(source, 9));
                } catch (Exception e) {
                    source.setException(e);
                }
                return;
            }
        }
    }

    /**
     * Values are stored unchecked. They must match the casts of the chosen action, or run throws
     * ClassCastException.
     */
    public ActionRunnable(Object first, Object second, Object third, int actionId) {
        this.actionId = actionId;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
