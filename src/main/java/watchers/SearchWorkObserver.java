package watchers;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import fragments.MubPostSearchFragment;

/** Observer chosen by {@code kind}. Kind 8: the Mub search follows the module's search work (see MubPostSearchFragment.onSearchWork). */
public final class SearchWorkObserver implements Observer<List<WorkInfo>> {
    public final Object target;
    public final int kind;

    public SearchWorkObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        switch (kind) {
            case 8:
                ((MubPostSearchFragment) target).onSearchWork(infos);
                break;
            default:
                break;
        }
    }
}
