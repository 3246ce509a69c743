/*
 * Card page fragment that builds its view model lazily from the host MainActivity, its arguments
 * and itself on the first request, then drops it in onDestroy. isViewModelAvailable reports
 * whether one exists without creating it.
 */
package com.ixrito.app.fragments;

import com.ixrito.app.R;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.viewmodel.ViewPagerCardItemViewModel;

public class ViewPagerCardItemFragment extends BaseFragment {

   private ViewPagerCardItemViewModel mViewModel;

   @Override
   public ViewPagerCardItemViewModel getViewModel() {
      if (mViewModel == null) {
         mViewModel = new ViewPagerCardItemViewModel((MainActivity) getActivity(),getArguments(),this);
      }
      return mViewModel;
   }

   @Override
   public boolean isViewModelAvailable() {
      return mViewModel != null;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // After this, the next getViewModel call builds a new view model.
      mViewModel = null;
   }

   @Override
   protected int getFragmentLayout() {
      return R.layout.fragment_card;
   }

   @Override
   public int getIcon() {
      return 0;
   }

   @Override
   public int getTitle() {
      return 0;
   }
}
