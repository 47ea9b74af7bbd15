/*
 * Runs one deferred UI or background action on a target object, chosen by kind when the runnable
 * executes. Kinds 3 through 7, 10 and 11 have actions; any other kind returns without doing
 * anything. Several branches first check that the activity or fragment is still usable before
 * touching it.
 */
package app.dispatch;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.webkit.WebView;
import android.widget.Toast;

import com.normebex.app.R;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.ui.activities.MyMainActivity;
import com.normebex.app.ui.activities.feed.EntryDetailsActivity;
import com.normebex.app.ui.activities.modules.ModuleWebViewActivity;

import adcontrol.AdController;
import app.auth.ConnectionChecker;
import app.home.RelatedPostsFragment;
import repository.AppContainer;
import tasks.BackgroundTask;
import app.base.BaseWebActivity;
import fragments.YoutubeSearchFragment;

public final class UiTaskRunner implements Runnable {
    public final int kind;
    public final Object target;

    public UiTaskRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 3:
                ((MyMainActivity) this.target).backPressedOnce = false;
                return;
            case 4:
                EntryDetailsActivity entryDetailsActivity = (EntryDetailsActivity) this.target;
                // The banner loads only if the activity is neither destroyed nor finishing and
                // shouldSkipBanner returns false.
                if (entryDetailsActivity.isDestroyed() || entryDetailsActivity.isFinishing() || app.auth.AppHelper.shouldSkipBanner(entryDetailsActivity)) {
                    return;
                }
                entryDetailsActivity.loadTopBanner();
                return;
            case 5:
                WebView webView = ((BaseWebActivity) this.target).webView;
                if (webView != null) {
                    // Evaluates script that passes the page's full html markup to
                    // checkElementsHTML on the page-side object MyJsInterface. Nothing happens
                    // when the web view is null.
                    webView.loadUrl("javascript:window.MyJsInterface.checkElementsHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    return;
                }
                return;
            case 6:
                ModuleWebViewActivity moduleWebViewActivity = (ModuleWebViewActivity) this.target;
                try {
                    String errorText = moduleWebViewActivity.getString(R.string.error);
                    // The error toast shows only when the network is unavailable; any exception,
                    // including one from getString, is swallowed.
                    if (ConnectionChecker.isNetworkAvailable(moduleWebViewActivity)) {
                        return;
                    }
                    Toast.makeText(moduleWebViewActivity, errorText, 0).show();
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 7:
                RelatedPostsFragment relatedPostsFragment = (RelatedPostsFragment) this.target;
                if (relatedPostsFragment.isAdded()) {
                    AdController adController = relatedPostsFragment.viewModel;
                    if (adController != null) {
                        // The background task is queued on the controller's background executor
                        // only if the fragment is added and its view model exists.
                        adController.executors.background.execute(new BackgroundTask(adController, 5));
                        return;
                    }
                    return;
                }
                return;
            case 10:
                YoutubeSearchFragment youtubeSearchFragment = (YoutubeSearchFragment) this.target;
                if (!youtubeSearchFragment.isAdded() || youtubeSearchFragment.isRemoving()) {
                    return;
                }
                // pendingQuery is searched only while the fragment is added and not being removed.
                youtubeSearchFragment.search(youtubeSearchFragment.pendingQuery);
                return;
            case 11:
                ((AppDatabase) ((AppContainer) this.target).database).feedDao().cleanup();
                return;
        }
    }
}
