/*
 * Runnable that casts its target according to kind and calls it; kind 3 is the only kind it
 * handles.
 */
package app.listing;

import com.normebex.app.ui.activities.MyWebViewActivity;

/**
 * A delayed banner task; kind picks the action and the target's type.
 * Kind 3: the in-app web view loads its banners again once the ad delay has passed after ads
 * stopped being temporarily hidden (app.ui.dialog.WebPrefChangeListener kind 0).
 */
public final class ShowListTask implements Runnable {
    public final Object target;
    public final int kind;

    public ShowListTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                ((MyWebViewActivity) target).loadBanners();
                return;
            default:
                // Any other kind is only rejected when run, not at construction.
                throw new IllegalArgumentException("ShowListTask kind " + kind);
        }
    }
}
