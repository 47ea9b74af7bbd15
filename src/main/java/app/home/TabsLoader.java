/*
 * Builds pager pages and matching tab titles for one of two tabs fragments, chosen by kind. Kind 0
 * uses TabsFragment with SubModule items, and any other kind uses MuvTabsFragment with MuvModule
 * items. Each branch resolves the weak reference and skips a gone or removing fragment. It fills
 * the pages and names in lockstep and falls back to one empty page, then attaches a
 * TabLayoutMediator with TabConfigurator and sets tab visibility and the start page. It sets an
 * adapter and changes views, so it must run on the main thread. Exceptions are swallowed.
 */
package app.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.common.EmptyStateFragment;
import modules.SubModule;
import modules.MuvModule;
import app.muv.MuvFragment;
import app.muv.ui.MuvRecentPostsFragment;
import app.muv.ui.MuvTabsFragment;
import app.youtube.YoutubeListFragment;

import com.normebex.app.R;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public final class TabsLoader implements Runnable {

  public final int kind;
  public final Object refContainer;
  public final List items;
  /**
   * When true, the recent page goes first. Its recent_watched label is also the title that
   * TabConfigurator tags.
   */
  public final boolean isRecentTabRequired;

  public TabsLoader(Object refContainer, List items, boolean isRecentTabRequired, int kind) {
    this.kind = kind;
    this.refContainer = refContainer;
    this.items = items;
    this.isRecentTabRequired = isRecentTabRequired;
  }

  @Override
  public void run() {
    List items = this.items;
    boolean isRecentTabRequired = this.isRecentTabRequired;

    switch (kind) {
      case 0: {
        TabsFragment.TabsLoadRef refContainer = (TabsFragment.TabsLoadRef) this.refContainer;

        try {
          final TabsFragment fragment = refContainer.fragment.get();

          if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
            ArrayList<String> tabNames = new ArrayList<>();
            TabsFragment.TabPagerAdapter tabPagerAdapter = new TabsFragment.TabPagerAdapter(fragment);

            String mavOutLabel = fragment.getString(R.string.recent_watched);

            if (isRecentTabRequired) {
              tabPagerAdapter.addPage(new MavRecentFragment());
              tabNames.add(mavOutLabel);
            }

            YoutubeListFragment youtubeTabListingFragment = null;

            // Items with an empty title are skipped entirely, so pages and names stay aligned. A
            // few known titles are replaced with localized strings, ignoring case, and other
            // titles stay as they are. For example, "most wanted" shows title_most_popular.
            if (items != null && !items.isEmpty()) {
              for (SubModule item : (List<SubModule>) items) {
                String tabTitle = item.title;

                if (TextUtils.isEmpty(tabTitle)) {
                  continue;
                } else if (tabTitle.equalsIgnoreCase("For You")) {
                  tabTitle = fragment.getString(R.string.title_for_you);
                } else if (tabTitle.equalsIgnoreCase("Latest")) {
                  tabTitle = fragment.getString(R.string.title_latest);
                } else if (tabTitle.equalsIgnoreCase("Movies")) {
                  tabTitle = fragment.getString(R.string.title_muv);
                } else if (tabTitle.equalsIgnoreCase("TV Shows")) {
                  tabTitle = fragment.getString(R.string.title_tam);
                } else if (tabTitle.equalsIgnoreCase("Most Popular") || tabTitle.equalsIgnoreCase("Most Wanted")) {
                  tabTitle = fragment.getString(R.string.title_most_popular);
                }

                // Each sub_module_mav item gets a page with module_id and cat_id. LINEAR, GRID and
                // STAGGERED_GRID choose the page type, and any other layoutType, null included,
                // falls back to the staggered grid.
                if (item.subModuleType.equalsIgnoreCase("sub_module_mav")) {
                  int moduleId = item.moduleId;
                  String catId = item.id;

                  Bundle args = new Bundle();
                  args.putInt("module_id", moduleId);
                  args.putString("cat_id", catId);

                  if ("LINEAR".equals(item.layoutType)) {
                    MavListFragment newPage = new MavListFragment();
                    newPage.setArguments(args);
                    tabPagerAdapter.addPage(newPage);
                  } else if ("GRID".equals(item.layoutType)) {
                    MavGridFragment newPage = new MavGridFragment();
                    newPage.setArguments(args);
                    tabPagerAdapter.addPage(newPage);
                  } else if ("STAGGERED_GRID".equals(item.layoutType)) {
                    MavStaggeredGridFragment newPage = new MavStaggeredGridFragment();
                    newPage.setArguments(args);
                    tabPagerAdapter.addPage(newPage);
                  } else {
                    MavStaggeredGridFragment newPage = new MavStaggeredGridFragment();
                    newPage.setArguments(args);
                    tabPagerAdapter.addPage(newPage);
                  }

                } else if (item.subModuleType.equalsIgnoreCase("sub_module_youtube")) {

                  // Only the last such page stays in this variable. It is read later only to
                  // decide whether the tab bar stays visible.
                  youtubeTabListingFragment = new YoutubeListFragment();

                  int kindId = item.moduleId;
                  String pageToken = item.id;
                  int isChannel = item.isChannel;

                  Bundle args = new Bundle();
                  // The item's moduleId goes under kind_id and its id under unique_id, next to
                  // is_channel.
                  args.putInt("kind_id", kindId);
                  args.putString("unique_id", pageToken);
                  args.putInt("is_channel", isChannel);

                  youtubeTabListingFragment.setArguments(args);
                  tabPagerAdapter.addPage(youtubeTabListingFragment);
                } else {
                  // Any other type gets neither a page nor a name, as with an empty title.
                  continue;
                }

                tabNames.add(tabTitle);
              }
            }

            // When there is no recent tab and no usable item, one EmptyStateFragment with a blank
            // title keeps the pager from being empty.
            if (tabPagerAdapter.f() == 0) {
              tabPagerAdapter.addPage(new EmptyStateFragment());
              tabNames.add("");
            }

            fragment.viewPager.setAdapter(tabPagerAdapter);

            if (!tabNames.isEmpty()) {
              TabLayoutMediator mediator = new TabLayoutMediator(fragment.tabLayout, fragment.viewPager, new TabConfigurator(
                  0,
                  mavOutLabel,
                  tabNames));

              mediator.attach();
            }

            // The tab count is read after attach has built the tabs. With two or more tabs the bar
            // shows, and a leading recent page makes the pager open on page 1. For example,
            // [recent, Latest, Movies] opens on Latest.
            if (fragment.tabLayout.getTabCount() > 1) {
              fragment.tabLayout.setVisibility(View.VISIBLE);

              Fragment fragmentToCheck = tabPagerAdapter.pages.get(0);
              if (fragmentToCheck instanceof MavRecentFragment) {
                fragment.viewPager.setCurrentItem(1);
              }
            } else {
              // With one tab, the bar stays visible only if a YoutubeListFragment page was built.
              // For example, a lone empty page hides it.
              if (youtubeTabListingFragment != null) {
                fragment.tabLayout.setVisibility(View.VISIBLE);
              } else {
                fragment.tabLayout.setVisibility(View.GONE);
              }
            }
          }
        } catch (Exception ignored) {

        }
        return;
      }
      // Same flow for MuvTabsFragment, except every item with a title becomes a MuvFragment
      // whatever its type. Pages are added straight to the adapter's fragments list.
      default: {
        MuvTabsFragment.LoadTaskRef refContainer = (MuvTabsFragment.LoadTaskRef) this.refContainer;

        try {
          final MuvTabsFragment fragment = refContainer.fragmentRef.get();

          if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
            ArrayList<String> tabNames = new ArrayList<>();
            MuvTabsFragment.MuvTabsAdapter tabsAdapter = new MuvTabsFragment.MuvTabsAdapter(fragment);
            ArrayList pages = tabsAdapter.fragments;

            String recentLabel = fragment.getString(R.string.recent_watched);

            if (isRecentTabRequired) {
              pages.add(new MuvRecentPostsFragment());
              tabNames.add(recentLabel);
            }

            if (items != null && !items.isEmpty()) {
              for (MuvModule item : (List<MuvModule>) items) {
                String tabTitle = item.title;

                if (TextUtils.isEmpty(tabTitle)) {
                  continue;
                } else if (tabTitle.equalsIgnoreCase("For You")) {
                  tabTitle = fragment.getString(R.string.title_for_you);
                } else if (tabTitle.equalsIgnoreCase("Latest")) {
                  tabTitle = fragment.getString(R.string.title_latest);
                } else if (tabTitle.equalsIgnoreCase("Movies")) {
                  tabTitle = fragment.getString(R.string.title_muv);
                } else if (tabTitle.equalsIgnoreCase("TV Shows")) {
                  tabTitle = fragment.getString(R.string.title_tam);
                } else if (tabTitle.equalsIgnoreCase("Most Popular") || tabTitle.equalsIgnoreCase("Most Wanted")) {
                  tabTitle = fragment.getString(R.string.title_most_popular);
                }

                Bundle args = new Bundle();
                args.putInt("module_id", item.moduleId);
                args.putString("cat_id", item.id);

                MuvFragment newPage = new MuvFragment();
                newPage.setArguments(args);
                pages.add(newPage);

                tabNames.add(tabTitle);
              }
            }

            // Same empty fallback as kind 0. The check counts through the adapter, while pages
            // were added to its list directly.
            if (tabsAdapter.f() == 0) {
              pages.add(new EmptyStateFragment());
              tabNames.add("");
            }

            fragment.viewPager.setAdapter(tabsAdapter);

            if (!tabNames.isEmpty()) {
              TabLayoutMediator mediator = new TabLayoutMediator(fragment.tabLayout, fragment.viewPager, new TabConfigurator(
                  1,
                  recentLabel,
                  tabNames));

              mediator.attach();
            }

            // With two or more tabs, a leading MuvRecentPostsFragment makes the pager open on page
            // 1.
            if (fragment.tabLayout.getTabCount() > 1) {
              fragment.tabLayout.setVisibility(View.VISIBLE);

              Fragment fragmentToCheck = (Fragment) pages.get(0);
              if (fragmentToCheck instanceof MuvRecentPostsFragment) {
                fragment.viewPager.setCurrentItem(1);
              }
            } else {
              // Unlike kind 0, a single tab always hides the bar here.
              fragment.tabLayout.setVisibility(View.GONE);
            }
          }
        } catch (Exception ignored) {

        }
        return;
      }
    }
  }

}
