/*
 * Supplies one IntroductionFragment per view model to the pager, so the page count is the size of
 * the list it was given, which it keeps by reference.
 */
package com.ixrito.app.intro;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class IntroductionAdapter extends FragmentPagerAdapter {
    private final ArrayList<IntroductionViewModel>   mViewModels;
	
	public IntroductionAdapter(FragmentManager fm, Activity activity, ArrayList<IntroductionViewModel> viewModels) {
		super(fm);
		mViewModels = viewModels;
	}

	@Override
	public Fragment getItem(int pos) {    		
		// FragmentPagerAdapter calls this only when a page is first needed; each fragment receives
		// its model through its arguments.
		return IntroductionFragment.newInstance(mViewModels.get(pos));
	}
	
	@Override
	public int getCount() {
		return mViewModels.size();
	}
}
