/*
 * Card-list screen for the pictures feed. It supplies the fragment_card layout, icon and title to
 * BaseFragment, and builds its NewsViewModel on first request from the host, which must be a
 * MainActivity.
 */
package com.ixrito.app.fragments;

import com.ixrito.app.R;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.viewmodel.NewsViewModel;

public class NewsFragment extends BaseFragment {

  private NewsViewModel mViewModel;
  private MainActivity mMainActivity;

  @Override
  public NewsViewModel getViewModel() {
    if (mViewModel == null) {
      mViewModel = new NewsViewModel((MainActivity) getActivity(), this);
    }
    return mViewModel;
  }

  @Override
  protected int getFragmentLayout() {
    return R.layout.fragment_card;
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
