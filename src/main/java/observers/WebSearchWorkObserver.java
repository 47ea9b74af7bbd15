package observers;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import fragments.MubPostSearchFragment;

/** Observer chosen by {@code kind}. Kind 3: the Mub search follows the web-search work (see MubPostSearchFragment.onWebSearchWork). */
public final class WebSearchWorkObserver implements Observer<List<WorkInfo>> {
    public final Object target;
    public final int kind;

    public WebSearchWorkObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        switch (kind) {
            case 3:
                ((MubPostSearchFragment) target).onWebSearchWork(infos);
                break;
            default:
                break;
        }
    }
}
