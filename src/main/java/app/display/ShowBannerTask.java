/*
 * A main-thread task picked by kind. Kind 9 opens the post held in a PostSearchFragment's
 * searchArgs, and any other kind throws.
 */
package app.display;

import app.muv.ui.PostSearchFragment;

/**
 * A task posted to the main thread; kind picks the action and the target's type.
 * Kind 9: the Muv search list opens the post that waited for the interstitial to close
 * (app.home.FragmentPrefListener's default kind).
 */
public final class ShowBannerTask implements Runnable {
    public final Object target;
    public final int kind;

    public ShowBannerTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 9: {
                PostSearchFragment fragment = (PostSearchFragment) target;
                // The post comes from searchArgs as the fragment holds it when the task runs, not
                // when it was created.
                fragment.openPost(fragment.searchArgs);
                return;
            }
            default:
                // An unknown kind throws so that a wrong kind fails at once.
                throw new IllegalArgumentException("ShowBannerTask kind " + kind);
        }
    }
}
