package observers;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import fragments.MubPostSearchFragment;

/** Observer chosen by {@code kind}. Kind 8: the Mub search follows the next-page work (see MubPostSearchFragment.onLoadMoreWork). */
public final class LoadMoreWorkObserver implements Observer<List<WorkInfo>> {
    public final Object target;
    public final int kind;

    public LoadMoreWorkObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        switch (kind) {
            case 8:
                ((MubPostSearchFragment) target).onLoadMoreWork(infos);
                break;
            default:
                break;
        }
    }
}
