/*
 * One page of the detail slider. Whoever builds the page passes the item through setItem and the
 * transition flag through setStartTransaction, and the position through the arguments bundle.
 * onCreate gives the position and flag to a ScreenSlideViewModel, which is built lazily around
 * mItem, so setItem must be called before onCreate.
 */
package com.ixrito.app.fragments;

import android.os.Bundle;

import com.ixrito.app.R;
import com.ixrito.app.activities.DetailActivity;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.util.settings.Settings;
import com.ixrito.app.viewmodel.AScreenSlideViewModel;
import com.ixrito.app.viewmodel.ScreenSlideViewModel;

public class ScreenSlidePageFragment extends AScreenSlidePageFragment {

  private int mPosition;
  private ImageItem mItem;
  private ScreenSlideViewModel mViewModel;
  private boolean mTransaction;

  public ScreenSlidePageFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    if (arguments != null) {
      // The creator of the arguments must use exactly the key "POSTITION"; without arguments the
      // position stays 0.
      mPosition = arguments.getInt("POSTITION");
    }
    getViewModel().setPosition(mPosition);
    getViewModel().setStartTransaction(mTransaction);
  }

  @Override
  public AScreenSlideViewModel getViewModel() {
    if (mViewModel == null) {
      // The host must be a DetailActivity when the model is first built.
      mViewModel = new ScreenSlideViewModel((DetailActivity) getActivity(), mItem);
    }
    return mViewModel;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Dropped on destroy, so a new instance builds a fresh model around its own item.
    mViewModel = null;
  }


  @Override
  protected int getFragmentLayout() {
    return (Settings.isUporn(getActivity()) ? R.layout.fragment_slide_p : R.layout.fragment_slide);
  }

  @Override
  public int getIcon() {
    return R.drawable.ic_news_pressed;
  }

  @Override
  public int getTitle() {
    return R.string.drawer_pictures;
  }

  @Override public void setItem(ImageItem item) {
    mItem = item;
  }

  @Override public void setStartTransaction(boolean startTransaction) {
    mTransaction = startTransaction;
  }
}
