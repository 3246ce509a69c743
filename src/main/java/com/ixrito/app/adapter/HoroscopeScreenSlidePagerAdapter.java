/*
 * Supplies tab titles for a horoscope pager built on ScreenSlidePagerAdapter: positions 0 to 3 map
 * to the day, week, month and year strings, and any other position gets a fixed literal.
 */
package com.ixrito.app.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.ixrito.app.R;
import com.ixrito.app.controller.ScreenSlidePagerAdapter;
import com.ixrito.app.net.model.ImageItem;

import java.util.List;

/**
 * {@link android.support.v4.view.ViewPager} Horoscope
 */
public class HoroscopeScreenSlidePagerAdapter extends ScreenSlidePagerAdapter {

	public HoroscopeScreenSlidePagerAdapter(Context _context, FragmentManager fm, List<ImageItem> _items, int _startPosition) {
		// Items and start position go unchanged to the base adapter, which holds the pages.
		super(_context, fm, _items, _startPosition);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title;
		switch (position) {
		case 0:
			title = mContext.getResources().getString(R.string.day);
			break;
		case 1:
			title = mContext.getResources().getString(R.string.week);
			break;
		case 2:
			title = mContext.getResources().getString(R.string.month);
			break;
		case 3:
			title = mContext.getResources().getString(R.string.year);
			break;
		default:
			title = "Test";
			break;
		}

		return title;
	}
}
