/*
 * Hosts a swipeable pager of card pages and keeps it in step with the tab bar owned by the host
 * activity. onCreate caches the activity, Picasso and the application. onCreateView builds the
 * adapter from the subclass's getTabs, attaches it to the pager, fills the activity's TabLayout
 * and registers this fragment as a listener on both; onDestroyView removes those listeners. Tab
 * taps move the pager, pager movement moves the tab indicator, and the pager's scroll state pauses
 * or resumes card image loading. View-model queries go to the page the adapter reports as its
 * current primary item.
 */
package com.ixrito.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.SmoothViewPager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.controller.CardPagerAdapter;
import com.ixrito.app.util.settings.Settings;
import com.ixrito.app.viewmodel.CardViewModel;
import com.ixrito.app.viewmodel.ViewPagerCardItemViewModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public abstract class ViewPagerCardFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

   /**
    * Created in onCreateView, so before that the view-model getters return false or null and
    * refreshTabs does nothing.
    */
   private CardPagerAdapter mPagerAdapter;
   private SmoothViewPager mViewPager;
   private TabLayout mSlidingTabLayout;
   private Application mApplication;
   private Picasso mPicasso;
   private MainActivity mMainActivity;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mPicasso = Picasso.with(getActivity());
      // The cast requires the host to be a MainActivity, otherwise it throws; onCreateView later
      // dereferences this field without a check.
      mMainActivity = (MainActivity) getActivity();
      if (getActivity() != null) {
         mApplication = (Application) getActivity().getApplication();
      }
   }

   @Override
   public boolean isViewModelAvailable() {
      try {
         // Any exception, such as a ClassCastException when the primary page is not a
         // ViewPagerCardItemFragment, is printed and answered with false.
         if (mPagerAdapter != null && mPagerAdapter.getCurrentPrimaryItem() != null) {
            ViewPagerCardItemFragment currentPrimaryItem = (ViewPagerCardItemFragment) mPagerAdapter.getCurrentPrimaryItem();
            return currentPrimaryItem.isViewModelAvailable();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return false;
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // Keeps the activity for showActionBarTabBar, so the tab bar is shown as soon as the
      // fragment attaches.
      mActivity = activity;
      showActionBarTabBar(true);
   }

   protected void showActionBarTabBar(boolean _show) {
      // The instanceof test limits this to MainActivity hosts; any other host is left untouched.
      if (mActivity != null && mActivity instanceof MainActivity) {
         ((MainActivity) mActivity).showTabbar(_show);
      }
   }

   @Override
   public ViewPagerCardItemViewModel getViewModel() {
      try {
         if (mPagerAdapter != null && mPagerAdapter.getCurrentPrimaryItem() != null) {
            ViewPagerCardItemFragment currentPrimaryItem = (ViewPagerCardItemFragment) mPagerAdapter.getCurrentPrimaryItem();
            return currentPrimaryItem.getViewModel();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return null;
   }

   /**
    * Goes through the adapter's getItem for an index instead of the current primary page; any
    * exception there or in the cast is printed and yields null.
    */
   public ViewPagerCardItemViewModel getViewModel(int _pageId) {
      try {
         if (mPagerAdapter != null) {
            ViewPagerCardItemFragment page = (ViewPagerCardItemFragment) mPagerAdapter.getItem(_pageId);
            return page.getViewModel();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return null;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = super.onCreateView(inflater, container, savedInstanceState);

      List<CardPagerAdapter.TabInfo> tabs = getTabs();
      // Pages are managed by the activity's fragment manager rather than a child manager of this
      // fragment.
      mPagerAdapter = new CardPagerAdapter(mMainActivity.getSupportFragmentManager(), tabs);

      mViewPager = (SmoothViewPager) v.findViewById(R.id.viewpager);
      mViewPager.setAdapter(mPagerAdapter);

      // The tab layout belongs to the activity and is shared, which is why onDestroyView
      // unregisters this fragment from it.
      mSlidingTabLayout = mMainActivity.getSlidingTabLayout();
      // Must run after mPagerAdapter is assigned, because updateTabs reads it.
      updateTabs();
      mSlidingTabLayout.setOnTabSelectedListener(this);

      mViewPager.addOnPageChangeListener(this);

      return v;
   }

   @Override
   public void onDestroyView(){
      super.onDestroyView();
      if(mViewPager != null){
         mViewPager.removeOnPageChangeListener(this);
      }
      if(mSlidingTabLayout != null){
         // The activity's tab layout outlives this view, so its taps no longer reach this pager.
         mSlidingTabLayout.removeOnTabSelectedListener(this);
      }
   }

   private void updateTabs() {
      if (mSlidingTabLayout != null) {
         mSlidingTabLayout.setTabsFromPagerAdapter(mPagerAdapter);

         // The horoscope setting always forces fixed tabs; otherwise, for example, 4 tabs make the
         // strip scrollable and 3 keep it fixed.
         if(Settings.isHoroscope(getActivity())){
            mSlidingTabLayout.setTabMode(TabLayout.MODE_FIXED);
         } else if (mPagerAdapter.getCount() > 3) {
            mSlidingTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
         } else {
            mSlidingTabLayout.setTabMode(TabLayout.MODE_FIXED);
         }
      }
   }

   protected abstract List<CardPagerAdapter.TabInfo> getTabs();

   @Override
   public void onDetach() {
      super.onDetach();
   }

   /**
    * Reloads the tab list from the subclass and rebuilds the tab strip; it has no effect before
    * the view has been created.
    */
   public void refreshTabs() {
      if (mPagerAdapter != null) {
         mPagerAdapter.setItems(getTabs());
         updateTabs();
      }
   }

   @Override
   protected int getFragmentLayout() {
      return R.layout.fragment_tabs_main;
   }

   @Override
   public int getIcon() {
      return R.drawable.ic_share_pressed;
   }

   @Override
   public int getTitle() {
      return R.string.drawer_top_shared;
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onTabSelected(TabLayout.Tab tab) {
      // Smooth-scrolls the pager; the pager's onPageSelected then moves the tab indicator.
      if (mViewPager != null) mViewPager.setCurrentItem(tab.getPosition(), true);
      try {
         // Sends an analytics event labelled with the tab text; the string concatenation turns
         // null text into "null".
         if (mPagerAdapter != null && mApplication != null && mApplication.getTracker() != null) {
            mApplication.getTracker().send(new HitBuilders.EventBuilder()
               .setCategory("CATEGORIES")
               .setAction("SELECTED")
               .setLabel("" + tab.getText())
               .build());
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void onTabUnselected(TabLayout.Tab tab) {

   }

   @Override
   public void onTabReselected(TabLayout.Tab tab) {
      if (mViewPager != null) mViewPager.setCurrentItem(tab.getPosition(), true);
   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // Passing the offset makes the indicator follow a drag; false leaves the selected-text state
      // unchanged until a page is actually selected.
      if (mSlidingTabLayout != null) mSlidingTabLayout.setScrollPosition(position, positionOffset, false);
   }

   @Override
   public void onPageSelected(int position) {
      if (mSlidingTabLayout != null) mSlidingTabLayout.setScrollPosition(position, 0f, true);
   }

   /**
    * Starts at 0, which equals ViewPager.SCROLL_STATE_IDLE.
    */
   private int mLastViewPagerPageScrollState;

   @Override
   public void onPageScrollStateChanged(int state) {
      // mPicasso is set in onCreate, which runs before the pager can report any scroll state.
      mLastViewPagerPageScrollState = state;
      // Card images only load while the pager is idle
      if(state == ViewPager.SCROLL_STATE_IDLE){
         mPicasso.resumeTag(CardViewModel.STATIC_CARD_LOAD_TAG);
      } else {
         mPicasso.pauseTag(CardViewModel.STATIC_CARD_LOAD_TAG);
      }
   }

   public int getLastViewPagerPageScrollState() {
      return mLastViewPagerPageScrollState;
   }
}
