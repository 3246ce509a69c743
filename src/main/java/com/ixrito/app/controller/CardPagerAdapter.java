/*
 * Pager adapter that builds one page fragment per TabInfo. getItem creates the tab's fragment
 * class by reflection and passes the tab's sort and type values as arguments under the SORT and
 * TYPE keys. setPrimaryItem tracks which ViewPagerCardItemFragment is showing. It tells the
 * previous page's view model that it was deselected and the new one that it is selected.
 * destroyItem calls the fragment's onDestroy after the superclass removes it.
 */
package com.ixrito.app.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.ixrito.app.fragments.BaseFragment;
import com.ixrito.app.fragments.FragmentStatePagerAdapter;
import com.ixrito.app.fragments.ViewPagerCardItemFragment;

import java.util.List;
import java.util.Vector;

public class CardPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Describes one tab: its page title, the sort and type integers handed to its fragment, and
     * the fragment class to instantiate.
     */
    public static class TabInfo {
        public TabInfo(String name, int sort, int type, Class fragment) {
            this.name = name;
            this.sort = sort;
            this.type = type;
            this.fragment = fragment;
        }
        public int sort, type;
        public String name;
        public Class fragment;
    }
    public static final String SORT="SORT";
    public static final String TYPE="TYPE";
    private List<TabInfo> mItems;
    private Vector<BaseFragment> mPool = new Vector<>();

    private ViewPagerCardItemFragment mCurrentPagerFragment;

    public CardPagerAdapter(FragmentManager fm, List<TabInfo> _items) {
        super(fm);
        mItems = _items;
    }

    /**
     * Replaces the whole tab list and refreshes the pager at once. addItems, by contrast, does not
     * refresh.
     */
    public void setItems(List<TabInfo> tabs) {
        mItems = tabs;
        notifyDataSetChanged();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return mItems.get(position).name;
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public TabInfo getTabInfo(int _position) {
        return mItems.get(_position);
    }

    /**
     * newInstance needs an accessible no-argument constructor, and the class must extend
     * BaseFragment. If either fails, the exception is printed and null is returned, because the
     * cast happens inside the try block.
     */
    @Override
    public Fragment getItem(int _position) {
        TabInfo tabInfo = mItems.get(_position);
        BaseFragment fragment = null;

        try {
            fragment = (BaseFragment) tabInfo.fragment.newInstance();
            Bundle arguments = new Bundle();
            arguments.putInt(SORT, tabInfo.sort);
            arguments.putInt(TYPE, tabInfo.type);
            fragment.setArguments(arguments);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // A null tab list gives zero pages instead of throwing.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int _position) {
        return (BaseFragment) super.instantiateItem(container, _position);
    }





    /**
     * The object must be a BaseFragment, or the cast throws after the superclass has already
     * removed the page.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        final BaseFragment fragment = (BaseFragment) object;
        fragment.onDestroy();
    }

    /**
     * Takes the first pooled fragment when the pool is non-empty and index is below the pool size.
     * For example, index 1 with 3 pooled fragments takes the first one. Otherwise it creates a new
     * instance, or returns null if reflection fails.
     */
    private BaseFragment getFragmentFromPool(int index, TabInfo tabInfo) {
        BaseFragment baseFragment = null;
        if(index < mPool.size() && mPool.size() > 0) {
            baseFragment = mPool.remove(0);
        }
        if(baseFragment == null)
            try {
                baseFragment = (BaseFragment) tabInfo.fragment.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        return baseFragment;
    }

    /**
     * Called to inform the adapter of which item is currently considered to be the "primary",
     * that is the one show to the user as the current page.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Only ViewPagerCardItemFragment pages take part. The previous page is told it is
        // deselected only when a different fragment becomes primary, so repeating setPrimaryItem
        // for the same page does not send a false notice.
        if(getCurrentPrimaryItem() != null && getCurrentPrimaryItem() instanceof ViewPagerCardItemFragment) {
            final ViewPagerCardItemFragment currentPrimaryItem = (ViewPagerCardItemFragment) getCurrentPrimaryItem();
            if(mCurrentPagerFragment != null && currentPrimaryItem != null && mCurrentPagerFragment != currentPrimaryItem && mCurrentPagerFragment != null) {
                if(mCurrentPagerFragment.getViewModel() != null) {
                    mCurrentPagerFragment.getViewModel().onPageSelected(false);
                }
            }
            mCurrentPagerFragment = (ViewPagerCardItemFragment) getCurrentPrimaryItem();
            // The selection notice goes out only when the fragment reports its view model
            // available. Nothing here stops onPageSelected(true) from repeating when the same page
            // is set primary again.
            if(mCurrentPagerFragment != null && mCurrentPagerFragment.isViewModelAvailable()) {
                if(mCurrentPagerFragment.getViewModel() != null) {
                    mCurrentPagerFragment.getViewModel().onPageSelected(true);
                }
            }
        }
    }

    /**
     * Appends to the shared list without refreshing, so the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void addItems(List<TabInfo> items) {
        mItems.addAll(items);
    }

    public List<TabInfo> getAllItems() {
        return mItems;
    }
}
