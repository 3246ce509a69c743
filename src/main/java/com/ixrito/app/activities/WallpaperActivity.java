/*
 * Shows one wallpaper screen. It puts a WallpaperFragment, built from the launching intent's
 * extras, into the layout container, and sets up a bottom toolbar whose menu holds a set-wallpaper
 * button and a mode spinner that both forward to that fragment. A full-screen interstitial ad is
 * created and loaded in onCreate, shown after the set button is pressed if one is ready, reloaded
 * after each click or dismissal, and destroyed in onDestroy. Shown and clicked ads are sent as
 * analytics events when the application exposes a tracker.
 */
package com.ixrito.app.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.google.android.gms.analytics.HitBuilders;
import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.fragments.WallpaperFragment;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class WallpaperActivity extends BaseActivity {

	/**
	 * Created in onCreate and kept so the toolbar's button and spinner can reach it; the menu
	 * handlers check it for null before use.
	 */
	private WallpaperFragment	fragment;
	private FragmentManager		mFragmentManager;

	private Toolbar				mToolbar;

	private Application			mApplication;
	/**
	 * Null when creation threw or after onDestroy, which showInterstitial checks for.
	 */
	private MoPubInterstitial	mInterstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wallpaper);

		// Kept for the ad listener, which reports events through the application's tracker.
		mApplication = (Application) getApplication();

		// Makes the bottom toolbar the support action bar, so onCreateOptionsMenu inflates the
		// wallpaper menu into it.
		initActionBar();

		initInterstitial();

		fragment = new WallpaperFragment();
		// The intent's extras become the fragment's arguments as they are, so whatever the
		// launcher put there reaches the fragment.
		fragment.setArguments(this.getIntent().getExtras());

		mFragmentManager = this.getSupportFragmentManager();
		try {
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			// commitAllowingStateLoss lets the commit go ahead even after state has been saved; an
			// exception is only printed, and the activity then runs without its fragment.
			fragmentTransaction.replace(R.id.container, fragment).commitAllowingStateLoss();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showInterstitial() {
		// Does nothing while no ad is loaded, so pressing the set button before loading finishes
		// just skips the ad.
		if (mInterstitial != null && mInterstitial.isReady()) mInterstitial.show();
	}

	private void initInterstitial() {
		try {
			// The ad unit is picked by the isTablet boolean resource: tablets get their own unit,
			// other devices the default one.
			mInterstitial =
			                new MoPubInterstitial(this, getResources().getBoolean(R.bool.isTablet) ? getString(R.string.mopub_interstitial_details_tablet)
							                : getString(R.string.mopub_interstitial_details));

			mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
				public void onInterstitialLoaded(MoPubInterstitial interstitial) {}

				public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {}

				public void onInterstitialShown(MoPubInterstitial interstitial) {
					if (mApplication != null && mApplication.getTracker() != null) {
						mApplication.getTracker().send(new HitBuilders.EventBuilder().
						                setCategory("AD").
						                setAction("INTERSTITIAL_WALLPAPER").
						                setLabel("onInterstitialShown").
						                build());
					}
				}

				public void onInterstitialClicked(MoPubInterstitial interstitial) {
					// A clicked ad is loaded again at once so a later showInterstitial has a fresh
					// one ready.
					mInterstitial.load();
					if (mApplication != null && mApplication.getTracker() != null) {
						mApplication.getTracker().send(new HitBuilders.EventBuilder().
						                setCategory("AD").
						                setAction("INTERSTITIAL_WALLPAPER").
						                setLabel("onInterstitialClicked").
						                build());
					}
				}

				public void onInterstitialDismissed(MoPubInterstitial interstitial) {
					// Reloading after dismissal keeps an ad coming for the next set-wallpaper
					// press.
					mInterstitial.load();
				}
			});

			// First load; until a load completes, isReady stays false and showInterstitial skips
			// the ad.
			mInterstitial.load();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mInterstitial != null) {
			// Releases the ad; nulling the field turns any later showInterstitial call into a
			// no-op.
			mInterstitial.destroy();
			mInterstitial = null;
		}
	}

	private void initActionBar() {
		mToolbar = (Toolbar) findViewById(R.id.bottom_actionbar);
		setSupportActionBar(mToolbar);

		// Title hidden and up arrow shown; pressing the arrow arrives in onOptionsItemSelected as
		// android.R.id.home.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_wallpaper, menu);

		MenuItem item = menu.findItem(R.id.action_wappaper);
		if (item != null) {
			item.setVisible(true);
			// The button sits inside the menu item's action view rather than being a plain menu
			// entry, so its click is wired here and not through onOptionsItemSelected.
			Button btnAd = ((Button) MenuItemCompat.getActionView(item).findViewById(R.id.btnAd));
			btnAd.setText(getString(R.string.wallpaper_set_full));
			if (btnAd != null) {
				btnAd.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sets the current image as wallpaper first, then tries to show the
						// interstitial.
						if (fragment != null) fragment.setImageAlsWallpaper();
						showInterstitial();
					}
				});
			}
		}

		final MenuItem wallpaperItem = menu.findItem(R.id.action_wallpaper_mode);
		if (wallpaperItem != null) {
			wallpaperItem.setVisible(true);
			Spinner spinner = (Spinner) MenuItemCompat.getActionView(wallpaperItem).findViewById(R.id.spinner);
			if (spinner != null) {
				spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
						// The spinner's selected index goes straight to the fragment as its mode,
						// so the spinner's entries must stay in the order the fragment expects.
						if (fragment != null) fragment.setMode(pos);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.homeAsUp:
		case android.R.id.home:
		case R.id.home:
			try {
				// All three home ids act as back; the isFinishing check avoids a second back while
				// the activity is already closing, and the item is still passed to super
				// afterwards.
				if (!this.isFinishing()) this.onBackPressed();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

}
