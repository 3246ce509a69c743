/*
 * Full-screen pager with one page per ImageItem. The page class comes from BuildFlavor, and each
 * page gets its item, a POSITION argument, and a flag marking whether it is the page the pager
 * opened on. setPrimaryItem tracks the visible AScreenSlidePageFragment, tells the previous page's
 * view model it was deselected and the new one it is selected. onDestroy drops the reference to
 * the current page.
 */
package com.ixrito.app.controller;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.ixrito.app.flavor.BuildFlavor;
import com.ixrito.app.fragments.AScreenSlidePageFragment;
import com.ixrito.app.fragments.FragmentStatePagerAdapter;
import com.ixrito.app.net.model.ImageItem;

import java.util.HashMap;
import java.util.List;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

	protected AScreenSlidePageFragment mCurrentPagerFragment;
	protected List<ImageItem> mItems;
	public static final String POSITION = "POSTITION";
	protected final int mStartPosition;
	protected final HashMap<Integer,AScreenSlidePageFragment> mObjects = new HashMap<>();
	public final Context mContext;
	public ScreenSlidePagerAdapter(Context _context, FragmentManager fm, List<ImageItem> _items, int _startPosition) {
		super(fm);
		mContext = _context;
		mItems = _items;
		mStartPosition = _startPosition;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Returns null if the flavor's fragment class cannot be created. Only the page matching
	 * mStartPosition gets the start-transaction flag. For example, opening at 3 flags page 3
	 * alone.
	 */
	private Fragment getItemOriginal(int position) {
			Class screenSlideFragment = BuildFlavor.getInstance().getScreenSlideFragment();
		AScreenSlidePageFragment screenSlidePageFragment = null;
		try {
			screenSlidePageFragment = (AScreenSlidePageFragment) screenSlideFragment.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		screenSlidePageFragment.setItem(mItems.get(position));
		screenSlidePageFragment.setStartTransaction(position == mStartPosition);
		Bundle arguments = new Bundle();
		arguments.putInt(POSITION, position);
		screenSlidePageFragment.setArguments(arguments);
		return screenSlidePageFragment;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Fragment getItem(int _position) {
		return getItemOriginal(_position);
	}

	@Override
	public int getCount() {
			return getCountOriginal();
	}

	/**
	 * A null item list gives zero pages.
	 */
	public int getCountOriginal() {
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return super.getPageTitle(position);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);

	}

	/**
	 * Called to inform the adapter of which item is currently considered to be the "primary",
	 * that is the one show to the user as the current page.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The previous page is told it is deselected only when a different fragment becomes
		// primary. Unlike CardPagerAdapter, the new page is notified whenever its view model is
		// non-null, with no availability check.
		if(getCurrentPrimaryItem() != null && getCurrentPrimaryItem() instanceof AScreenSlidePageFragment) {
			final AScreenSlidePageFragment currentPrimaryItem = (AScreenSlidePageFragment) getCurrentPrimaryItem();
			if(mCurrentPagerFragment != null && currentPrimaryItem != null && mCurrentPagerFragment != currentPrimaryItem && mCurrentPagerFragment != null) {
				if(mCurrentPagerFragment.getViewModel() != null) {
					mCurrentPagerFragment.getViewModel().onPageSelected(false);
				}
			}
			mCurrentPagerFragment = (AScreenSlidePageFragment) getCurrentPrimaryItem();
			if(mCurrentPagerFragment != null && mCurrentPagerFragment.getViewModel() != null) {
					mCurrentPagerFragment.getViewModel().onPageSelected(true);
			}
		}
	}

	public List<ImageItem> getAllItems() {
		return mItems;
	}

	/**
	 * Releases the current page so the adapter no longer holds a reference to it.
	 */
	public void onDestroy() {
		mCurrentPagerFragment = null;
	}
}
