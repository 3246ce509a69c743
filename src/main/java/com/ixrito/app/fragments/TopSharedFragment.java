/*
 * Supplies three fixed tabs for the most-shared list, with ids 0 to 2 and third argument 300, plus
 * the share icon and the drawer_top_shared title.
 */
package com.ixrito.app.fragments;

import com.ixrito.app.R;
import com.ixrito.app.controller.CardPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopSharedFragment extends ViewPagerCardFragment {

  @Override
  protected List<CardPagerAdapter.TabInfo> getTabs() {
    List<CardPagerAdapter.TabInfo> tabs = new ArrayList<>();
    // Uses the same three tab titles as the most-viewed list; the third argument, 300 here, is
    // what sets the two apart.
    tabs.add(new CardPagerAdapter.TabInfo(getString(R.string.drawer_top_shared_1), 0, 300, ViewPagerCardItemFragment.class));
    tabs.add(new CardPagerAdapter.TabInfo(getString(R.string.drawer_top_shared_2), 1, 300, ViewPagerCardItemFragment.class));
    tabs.add(new CardPagerAdapter.TabInfo(getString(R.string.drawer_top_shared_3), 2, 300, ViewPagerCardItemFragment.class));
    return tabs;
  }


  @Override
  public int getIcon() {
    return R.drawable.ic_share_pressed;
  }

  @Override
  public int getTitle() {
    return R.string.drawer_top_shared;
  }
}
