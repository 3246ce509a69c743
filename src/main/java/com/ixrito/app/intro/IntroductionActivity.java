/*
 * Runs a paged introduction and then moves on to a follow-up screen. createIntent packs the view
 * models, an optional follow-up class name, a title and a start page into Intent extras. onCreate
 * reads them back, builds an IntroductionAdapter over the models, attaches it to the parallax
 * pager and drives a progress bar from scroll offsets. Every way out (a menu item, back, or a
 * failed setup) goes through startNextActivity, which launches the resolved class if there is one
 * and always finishes this activity.
 */
package com.ixrito.app.intro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.ixrito.app.R;
import com.ixrito.app.activities.BaseActivity;

import java.util.ArrayList;
import java.util.Vector;

public class IntroductionActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private IntroductionAdapter                mAdapter;
	private ArrayList<IntroductionViewModel>   mAllViewModels;
	private IntroParallaxViewPager mPager;
	private ProgressBar            mProgressBar;
	private int                    mProgressMax;

	public static final String	VIEWMODELS = "VIEWMODELS";
	public static final String	NEXTCLASS = "NEXTCLASS";
	public static final String	ICON_FOR_DESKTOP = "ICON_FOR_DESKTOP";
	public static final String	ACTIONBAR_ICON = "ACTIONBAR_ICON";
	public static final String	POSITION = "POSITION";
	public static final String	TITLE = "TITLE";

	/**
	 * Same as the full overload, with the pager opening on page 0.
	 */
	public static Intent createIntent(Context _context, Vector<IntroductionViewModel> whatsNewViewModels, Class<?> showNextActivity, boolean _useShortIcon, String _title, int _iconResource) {
		return createIntent(_context, whatsNewViewModels, showNextActivity, _useShortIcon, _title, _iconResource, 0);
	}

	/**
	 * The follow-up class travels as its canonical name and is resolved again with Class.forName
	 * in onCreate; when it is null, no NEXTCLASS extra is written and the intro only finishes on
	 * exit.
	 */
	public static Intent createIntent(Context _context, Vector<IntroductionViewModel> whatsNewViewModels, Class<?> showNextActivity, boolean _useShortIcon, String _title, int _iconResource, int position) {
		Intent intent = new Intent(_context.getApplicationContext(), IntroductionActivity.class);
		intent.putParcelableArrayListExtra(VIEWMODELS, new ArrayList<IntroductionViewModel>(whatsNewViewModels));
		if(showNextActivity != null) {
			intent.putExtra(NEXTCLASS, showNextActivity.getCanonicalName());
		}
		intent.putExtra(ICON_FOR_DESKTOP, _useShortIcon);
		intent.putExtra(ACTIONBAR_ICON, _iconResource);
		intent.putExtra(POSITION, position);
		intent.putExtra(TITLE, _title);
		return intent;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Selecting any menu item ends the intro.
		startNextActivity();
        return super.onOptionsItemSelected(item);
	}

	/**
	 * Stays null when no NEXTCLASS extra was given or the name failed to resolve.
	 */
	private Class<?> mStartNext;
	private int mPosition;

	private String mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		
		// Any exception during setup, such as a missing models extra or a view that is not in the
		// layout, is printed and the intro is skipped at once through startNextActivity.
		try {
			Intent intent = getIntent();
			
			mAllViewModels = intent.getParcelableArrayListExtra(VIEWMODELS);
			mTitle = intent.getStringExtra(TITLE);
			mPosition = intent.getIntExtra(POSITION, 0);
			// Without a TITLE extra, the app name is used.
			if(mTitle == null) {
				mTitle = getString(R.string.app_name);
			}
			setTitle(mTitle);
			
			String nextClass = intent.getStringExtra(NEXTCLASS);
			if(nextClass != null) {
				try {
					// A class name that does not resolve only leaves mStartNext null; setup
					// carries on.
					mStartNext = Class.forName(nextClass);
				} catch(Exception exc) {
					mStartNext = null;
				}
			}
	
			mAdapter = new IntroductionAdapter(getSupportFragmentManager(), this, mAllViewModels);
			
            mPager = (IntroParallaxViewPager) findViewById(R.id.intro_pager);
            mProgressBar = (ProgressBar) findViewById(R.id.line);
            
            // Each page is worth 100 progress units, so three pages give a maximum of 300.
            mProgressMax = mAdapter.getCount() * 100;
            mProgressBar.setMax(mProgressMax);
            mPager.setAdapter(mAdapter);
            mPager.setBackgroundResource(R.drawable.intro_bg);
            mPager.setOverlapPercentage(0.80f);
            // The listener is registered before setCurrentItem, so scrolling to mPosition also
            // reaches onPageScrolled.
            mPager.addOnPageChangeListener(this);
            mPager.setCurrentItem(mPosition, true);
		} catch(Exception exc) {
			exc.printStackTrace();
			startNextActivity();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mPager is still null if onCreate threw before findViewById.
		if (mPager != null) {
			mPager.removeOnPageChangeListener(this);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The current page counts as complete, plus the fraction scrolled toward the next one:
		// halfway from page 1 to page 2 of three gives 100*2 + 100*0.5 = 250 of 300, and the last
		// page reaches the full count*100.
		int progress = (int) (100F * (position+1) + 100.0f * positionOffset);
		mProgressBar.setProgress(progress);
	}
	
	
	@Override
	public void onPageSelected(int position) {
	}

	/**
	 * Shared exit path: finish() runs whether or not a follow-up activity was started.
	 */
	public void startNextActivity()	{
		trackExitPosition();
		if(mStartNext != null) {
			startActivity(new Intent(getApplicationContext(), mStartNext));
		} else {
			Log.e("DEBUG", "start activity is null");
		}
		finish();
	}
	
	private void trackExitPosition() {
		// setup may have failed before the view models or the pager were available
		if (mAllViewModels == null || mPager == null) {
			return;
		}
		// Worked example: with 4 models on item 1, this gives round(25.0 * 2) = 50.
		int progress = Math.round(100.0f / mAllViewModels.size() * (mPager.getCurrentItem()+1));
	}
	
	@Override
	public void onBackPressed() {
		// startNextActivity has already called finish() before the default back handling runs.
		startNextActivity();
		super.onBackPressed();
	}
}
