/*
 * Every click treats the target as a ModuleWebViewActivity, whatever kind was given.
 */
package listeners;

import android.view.View;

import com.normebex.app.ui.activities.modules.ModuleWebViewActivity;

/** Retry button of a web screen (kind 1: the module web view loads its page again). */
public final class RetryClickListener2 implements View.OnClickListener {

    public final Object target;
    public final int kind;

    public RetryClickListener2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // kind 1
        ModuleWebViewActivity activity = (ModuleWebViewActivity) target;
        // Clicks that arrive after the screen has closed are ignored.
        if (activity.isDestroyed() || activity.isFinishing()) return;
        view.setVisibility(View.GONE);
        // The flag is set before reloadPage(false), so the reload started here sees it.
        activity.showNetworkToast = true;
        activity.reloadPage(false);
    }
}
