/*
 * Labels each tab for TabLayoutMediator with the title at the same position in the titles list, so
 * that list must line up with the pager pages.
 */
package app.home;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public final class TabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
  public final int kind;
  public final List<String> titles;
  public final String selectedTabTitle;

  public TabConfigurator(int i, String str, ArrayList arrayList) {
    this.kind = i;
    this.selectedTabTitle = str;
    this.titles = arrayList;
  }

  @Override
  public final void onConfigureTab(TabLayout.Tab tab, int position) {
    String tabTitle = this.titles.get(position);

    // Only the tab whose title matches selectedTabTitle (ignoring case) also gets that title as
    // its tag and has its view redrawn. The kind field is not read here.
    if (tabTitle.equalsIgnoreCase(selectedTabTitle)) {
      tab.setTag(selectedTabTitle);

      tab.setText(tabTitle);
      TabLayout.TabView tabView = tab.view;
      if (tabView != null) {
        tabView.invalidate();
      }
    } else {
      tab.setText(tabTitle);
    }
  }
}
