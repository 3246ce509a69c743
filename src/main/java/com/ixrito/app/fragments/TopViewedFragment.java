/*
 * Supplies three fixed tabs for the most-viewed list, with ids 0 to 2 and third argument 200, plus
 * the share icon and the drawer_top_viewed title.
 */
package com.ixrito.app.fragments;

import com.ixrito.app.R;
import com.ixrito.app.controller.CardPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopViewedFragment extends ViewPagerCardFragment {

  @Override
  protected List<CardPagerAdapter.TabInfo> getTabs() {
    List<CardPagerAdapter.TabInfo> tabs = new ArrayList<>();
    // Uses the same titles and ids as the most-shared tabs; only the third argument, 200, differs.
    tabs.add(new CardPagerAdapter.TabInfo(getString(R.string.drawer_top_shared_1), 0, 200, ViewPagerCardItemFragment.class));
    tabs.add(new CardPagerAdapter.TabInfo(getString(R.string.drawer_top_shared_2), 1, 200, ViewPagerCardItemFragment.class));
    tabs.add(new CardPagerAdapter.TabInfo(getString(R.string.drawer_top_shared_3), 2, 200, ViewPagerCardItemFragment.class));
    return tabs;
  }


  @Override
  public int getIcon() {
    return R.drawable.ic_share_pressed;
  }

  @Override
  public int getTitle() {
    return R.string.drawer_top_viewed;
  }
}
