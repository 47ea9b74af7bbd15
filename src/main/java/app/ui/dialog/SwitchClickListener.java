package app.ui.dialog;

import app.auth.PrefsStore;
import app.home.NativeAdFragment;
import app.premium.dialog.PremiumBottomSheet;

import android.view.View;

import com.normebex.app.ui.activities.MyMainActivity;
import com.normebex.app.ui.activities.modules.muv.MuvPlayerExoActivity;

/**
 * Click listener shared by several screens; {@code kind} selects the target type and the action.
 */
public final class SwitchClickListener implements View.OnClickListener {

    /**
     * The runtime class of target must match kind: 0 is MyMainActivity, 1 is MuvPlayerExoActivity,
     * 2 is PremiumBottomSheet, and any other value is NativeAdFragment. A mismatch throws
     * ClassCastException on click, not at construction.
     */
    public final Object target;
    public final int kind;

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                MyMainActivity mainActivity = (MyMainActivity) target;
                PrefsStore.notifyToolbarClicked(mainActivity);
                break;
            case 1:
                MuvPlayerExoActivity exoPlayerActivity = (MuvPlayerExoActivity) target;
                // Without an executor the click does nothing.
                if (exoPlayerActivity.backgroundExecutor != null) {
                    Runnable restoreTask = exoPlayerActivity::toggleSaved;
                    exoPlayerActivity.backgroundExecutor.executor.execute(restoreTask);
                }
                break;
            case 2:
                PremiumBottomSheet premiumBottomSheet = (PremiumBottomSheet) target;
                // The click only increments the counter; nothing else is triggered from here.
                premiumBottomSheet.retryCount++;
                break;
            default:
                NativeAdFragment nativeAdFragment = (NativeAdFragment) target;
                // With no controller the click does nothing.
                if (nativeAdFragment.adController != null) {
                    nativeAdFragment.adController.reload();
                }
                break;
        }
    }

    /**
     * Creates a new SwitchClickListener.
     *
     * @param target The object the click acts on.
     * @param kind   Selects the type of {@code target} and the action.
     */
    public SwitchClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
