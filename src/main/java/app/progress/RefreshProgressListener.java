/*
 * Forwards each WorkInfo list from the observed LiveData to the target's handler picked by kind;
 * the target is cast only inside its case.
 */
package app.progress;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import app.ads.RelatedMicFragment;

/** Observer chosen by {@code kind}. Kind 2: the Mic related list follows its refresh work (see RelatedMicFragment.onRelatedWork). */
public final class RefreshProgressListener implements Observer<List<WorkInfo>> {
    public final Object target;
    public final int kind;

    public RefreshProgressListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        switch (kind) {
            case 2:
                ((RelatedMicFragment) target).onRelatedWork(infos);
                break;
            // Any other kind ignores the update instead of failing, whereas the posted Runnable
            // tasks throw on an unknown kind.
            default:
                break;
        }
    }
}
