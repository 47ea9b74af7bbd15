/*
 * Runs one of three actions, chosen by kind. Kinds 0 and 1 look up a weakly held tabs fragment and
 * may rebuild its tabs. Any other kind passes the flag to a StateController's notifyState. Each
 * fragment branch does nothing if the fragment is gone, detached or being removed. Both fragment
 * branches swallow any exception thrown while checking or rebuilding.
 */
package app.home;

import androidx.fragment.app.Fragment;

import app.muv.ui.MuvRecentPostsFragment;
import app.muv.ui.MuvTabsFragment;
import app.state.StateController;

public final class RefreshTask implements Runnable {

  public final Object refContainer;
  /**
   * For kinds 0 and 1, this must be true for a rebuild to happen. For any other kind, it is the
   * value given to notifyState.
   */
  public final boolean needsTabReset;

  public final int kind;

  public RefreshTask(int i, Object obj, boolean z) {
    this.kind = i;
    this.refContainer = obj;
    this.needsTabReset = z;
  }

  @Override
  public final void run() {
    Object obj;
    boolean z;
    switch (kind) {
      case 0:
        TabsFragment.ResumeTaskRef fragmentRef = (TabsFragment.ResumeTaskRef) refContainer;
        z = needsTabReset;
        try {
          final TabsFragment fragment = fragmentRef.fragment.get();
          if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
            if (z) {
              TabsFragment.TabPagerAdapter tabPagerAdapter = (TabsFragment.TabPagerAdapter) fragment.viewPager.getAdapter();
              // A rebuild needs at least one page, and the first page must not be the recent tab.
              // For example, pages [list, grid] call loadTabs, while [recent, list] do not.
              if (tabPagerAdapter != null && tabPagerAdapter.f() != 0) {
                Fragment fragmentToCheck = tabPagerAdapter.pages.get(0);
                if (!(fragmentToCheck instanceof MavRecentFragment)) {
                  fragment.loadTabs();
                }
              }
            }
          }
        } catch (Exception e) {

        }
        break;
      case 1:
        MuvTabsFragment.ResumeTaskRef ref = (MuvTabsFragment.ResumeTaskRef) refContainer;
        z = needsTabReset;
        try {
          final MuvTabsFragment fragment = ref.fragmentRef.get();
          if (fragment != null && fragment.isAdded()) {
            if (!fragment.isRemoving()) {
              if (z) {
                MuvTabsFragment.MuvTabsAdapter tabPagerAdapter = (MuvTabsFragment.MuvTabsAdapter) fragment.viewPager.getAdapter();
                // Same rule as kind 0, applied to MuvTabsFragment: refreshTabs runs only when the
                // first page is not a MuvRecentPostsFragment.
                if (tabPagerAdapter != null && tabPagerAdapter.f() != 0) {
                  Fragment fragmentToCheck = (Fragment) tabPagerAdapter.fragments.get(0);
                  if (!(fragmentToCheck instanceof MuvRecentPostsFragment)) {
                    fragment.refreshTabs();
                  }
                }
              }
            }
          }
        } catch (Exception ignored) {

        }
        break;
      default:
        // The flag goes straight to notifyState, with no fragment checks and no exception
        // handling.
        StateController controller = (StateController) refContainer;
        obj = StateController.LOCK;
        controller.notifyState(needsTabReset);
        break;
    }
  }
}
