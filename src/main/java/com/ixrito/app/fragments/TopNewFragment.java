/*
 * Builds the category tabs for the card pager: an optional leading tab, then one tab per category
 * from the server settings. When Application holds no server settings, it parses the JSON stored
 * in Settings.categories.
 */
package com.ixrito.app.fragments;

import com.google.gson.Gson;
import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.controller.CardPagerAdapter;
import com.ixrito.app.net.Category;
import com.ixrito.app.net.SettingsResult;
import com.ixrito.app.util.settings.Settings;

import java.util.ArrayList;
import java.util.List;

public class TopNewFragment extends ViewPagerCardFragment {

  @Override
  protected List<CardPagerAdapter.TabInfo> getTabs() {
    List<CardPagerAdapter.TabInfo> tabs = new ArrayList<>();
    if (Settings.useCategoryAll(getActivity())) {
      // This tab gets id -1 and the third argument 100, the same value the per-category tabs below
      // use.
      tabs.add(new CardPagerAdapter.TabInfo(getString(R.string.drawer_top_shared_3), -1, 100,
          ViewPagerCardItemFragment.class));
    }


    try {
      // mActivity, inherited from the base class, is checked here; while it is null, only the
      // optional leading tab is returned.
      if (mActivity != null) {
        Application app = (Application) mActivity.getApplication();
        SettingsResult serverSettings = app.getServerSettings();
        if (serverSettings == null) {
          String s = Settings.categories.get();
          if (s != null) {
            Gson g = new Gson();
            serverSettings = g.fromJson(s, SettingsResult.class);
          }
        }

        if (serverSettings != null) {
          List<Category> categories = serverSettings.getCategories();
          // If getCategories returns null, the exception is caught below, and the list keeps only
          // the tabs already added.
          for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            tabs.add(new CardPagerAdapter.TabInfo(category.getName(), category.getId(), 100, ViewPagerCardItemFragment.class));
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return tabs;
  }


  @Override
  public int getIcon() {
    return R.drawable.ic_news_pressed;
  }

  @Override
  public int getTitle() {
    return R.string.drawer_pictures;
  }
}
