/*
 * Shows a swipeable pager of horoscope items copied from the application's shared item list,
 * opening at the position passed in the launching intent. Each page selection is counted to show a
 * full-screen MoPub interstitial every N selections and to report viewed items to the server
 * through UpdateRequest. onCreate runs in a fixed order: window transition features are requested
 * before super.onCreate, and initData reads the intent before initView builds the pager from
 * mStartPosition. Sharing writes a bitmap to a JPEG in the external cache, then on the UI thread
 * sends it to one app package, to the Messenger SDK, or to the system chooser, and the results
 * come back through onActivityResult. mCurrentImageItem is shared state: page selection and view
 * tracking set it, and sharing, file naming and analytics read it.
 */
package com.ixrito.app.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.google.android.gms.analytics.HitBuilders;
import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.adapter.HoroscopeScreenSlidePagerAdapter;
import com.ixrito.app.fragments.AScreenSlidePageFragment;
import com.ixrito.app.net.SettingsResult;
import com.ixrito.app.net.UpdateRequest;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.util.LUtils;
import com.ixrito.app.util.MegaRateDialog;
import com.ixrito.app.util.MopubNativAdWrapper;
import com.ixrito.app.util.StaticUtil;
import com.ixrito.app.util.settings.Settings;
import com.ixrito.app.viewmodel.AScreenSlideViewModel;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.nativeads.MoPubNativeAdLoadedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Listens to its own interstitial through InterstitialAdListener and to native ad insertions
 * through MoPubNativeAdLoadedListener, refreshing the pager whenever ads are added or removed.
 */
public class HoroscopeActivity extends BaseActivity implements MoPubInterstitial.InterstitialAdListener, MoPubNativeAdLoadedListener {

    /**
     * Request code that onActivityResult matches to resume video playback in the current page
     * after returning from the video screen.
     */
    private static final int REQUEST_SHOW_VIDEO = 650;
    /**
     * While false, defineTransition postpones the enter transition, so the entry animation waits
     * until it is started again.
     */
    private static final boolean TRANSITION_DISABLED = false;
    /**
     * Request code passed to MessengerUtils.shareToMessenger; its result is tracked as a success
     * or a failure in onActivityResult.
     */
    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 660;

    /**
     * Package name used for the Messenger install check and for the store page shown when it is
     * missing.
     */
    public static final String FB_PACKAGE_NAME = "com.facebook.orca";
	private Toolbar mToolbar;
	private ViewPager mPager;

    /**
     * Read from the "PICKING" intent extra; when true, a Messenger share stores its parameters and
     * finishes with RESULT_OK instead of opening Messenger.
     */
    private boolean mPicking = false;
	private HoroscopeScreenSlidePagerAdapter mPagerAdapter;

	/**
	 * Latest vertical offset reported by the app bar's offset listener.
	 */
	private int mAppbarLayoutOffset;
	private UpdateRequest mUpdateRequest;
	private TabLayout mSlidingTabLayout;
	private CoordinatorLayout mCoordinatorLayout;
	private int mCurrentPosition;
	/**
	 * Page selections since initView reset it to 0; the every-N interstitial check uses it.
	 */
	private int mAdCounter;
	/**
	 * Item on the current page, updated on selection and in trackViewed; null until then, which
	 * file naming and analytics handle.
	 */
	private ImageItem mCurrentImageItem;
	/**
	 * Set when the automatic sign-in result returns, just before the Google API client reconnects.
	 */
	private boolean mSendCommentOnLogin;

	/**
	 * True once the selected page differs from the start page; supportFinishAfterTransition then
	 * closes without the shared-element return animation.
	 */
	private boolean mStopReturningTransition;


	public enum Position {
		LEFT, MIDDLE, RIGHT, TOP, Edge, BOTTOM
	}

	/**
	 * Total page selections for this screen, sent as the analytics label in onDestroy.
	 */
	private int mCountedSwipes = 0;

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
            // Recomputed on every selection, so swiping back to the start page turns the return
            // transition on again.
            mStopReturningTransition = position != mStartPosition;
			mAdCounter++;
			mCurrentPosition = position;
			boolean isAd = isPositionAd(position);
			Integer everyXad = Settings.fullscreenAdsEveryXSlides.get();
			// A missing server setting falls back to 10. A configured value of 0 shows no interstitial
			// on swipes.
			if(everyXad == null) everyXad = 10;
			// Example with everyXad = 3: selections 3, 6 and 9 try to show an interstitial, unless
			// the newly selected page is itself an ad.
			if(everyXad != 0 && mAdCounter != 0 && mAdCounter % everyXad == 0 && !isAd) {
                // The counter is not reset when no ad is shown, so after NOT_READY or FAILED the
                // next attempt comes N selections later.
                if(mInterstitial != null && mInterstitial.isReady()) {
					boolean success = mInterstitial.show();
					if(!success) {
                        trackAd("FAILED");
					}
				} else {
                    trackAd("NOT_READY");
				}
			}
			// Called on every page selection.
			showRatingDialog();

			mCountedSwipes++;
			// The bounds check guards the list lookup; getOriginalPosition returns the index
			// unchanged, so pager and list indexes match.
			if(position >= 0 && position < mPagerAdapter.getAllItems().size()) {
				mCurrentImageItem = mPagerAdapter.getAllItems().get(getOriginalPosition(position));
			}
			// Ad pages are not reported to the server as views.
			if(!isAd) {
				trackViewed(position);
			}
			checkForReload(getOriginalPosition(position));
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	private AppBarLayout mAppbarLayout;
	/**
	 * Armed by share before the file is written and consumed once in onResume to show the popup
	 * after returning from the share target; cleared again when writing fails.
	 */
	private boolean mShowPopupActivityAfterResume;
	/**
	 * From the "AUTOMATIC" intent extra; when true, the first interstitial to load is shown at
	 * once, then the flag is cleared so this happens only once.
	 */
	private boolean mAutomaticOpened;
	/**
	 * From the "POSITION" intent extra, 0 when absent.
	 */
	private int mStartPosition;
	/**
	 * Created in loadInterstitial and destroyed in onDestroy; null after that.
	 */
	private MoPubInterstitial mInterstitial;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
		// Must come before super.onCreate, because window features can only be requested before
		// content is added.
		defineTransition();

		super.onCreate(savedInstanceState);

        initScreenProtection();

		initGooglePlus();

		setContentView(R.layout.activity_horoscope);

		initActionBar();

        initData();

		initView();

		// ViewPager starts at item 0, so setCurrentItem(0) in initView fires no onPageSelected;
		// the first view is tracked here. Any other start position fires onPageSelected, which
		// tracks it.
		if(mStartPosition == 0) {
			trackViewed(getAdjustedPosition(mStartPosition));
		}

		// Loaded last, once the listener exists, so onInterstitialLoaded can show it right away
		// for automatic opens.
		loadInterstitial();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void defineTransition() {
		// Any exception from requestFeature is printed and setup goes on without these window
		// settings.
		if(StaticUtil.hasLollipop()) {
			try {
				getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
				// With overlap off, exit and enter transitions run one after the other, and shared
				// elements are drawn in the view hierarchy rather than in the overlay.
				getWindow().setAllowReturnTransitionOverlap(false);
				getWindow().setAllowEnterTransitionOverlap(false);
				getWindow().setSharedElementsUseOverlay(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LUtils.getInstance(this).setExplodeTransitionForActivity();
		if (!TRANSITION_DISABLED) {
			supportPostponeEnterTransition();
		}
	}

	private void loadInterstitial() {
        // Preloads one native ad for the popup through the wrapper.
        MopubNativAdWrapper.loadNativAdsForPopup(((Application)getApplication()), 1);
		// The ad unit is chosen by the R.bool.isTablet resource, so tablets and phones use
		// separate units.
		mInterstitial = new MoPubInterstitial(this, getResources().getBoolean(R.bool.isTablet) ? getString(R.string.mopub_interstitial_details_tablet) :getString(R.string.mopub_interstitial_details));
		mInterstitial.setInterstitialAdListener(this);
		mInterstitial.load();
	}

	private void initActionBar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		try {
			// Any throwable from setting the toolbar is ignored.
			setSupportActionBar(mToolbar);
		} catch (Throwable e) {}
		try {
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			// The title comes from the first shared item; a null or empty list throws here, is
			// printed, and leaves the title unset.
			getSupportActionBar().setTitle(mApplication.getAllItems().get(0).getTitle());
		}catch(Exception e){
			e.printStackTrace();
		}
		// These two calls are outside the try, so they need a support action bar to exist.
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// initTabs only looks up views and the offset listener; the tabs are bound to the pager
		// later in updateTabs, once the pager has an adapter.
		initTabs();
	}

	private void initView() {
		mAdCounter = 0;
		mPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter gets its own copy of the list; a null shared list gives an empty pager.
		List<ImageItem> allItems = new ArrayList<ImageItem>();
		if(mApplication.getAllItems() != null) {
			allItems.addAll(mApplication.getAllItems());
		}
		mPagerAdapter = new HoroscopeScreenSlidePagerAdapter(this, getSupportFragmentManager(), allItems, mStartPosition);
		mPager.setAdapter(mPagerAdapter);

		mPager.setPageMargin((int) getResources().getDimension(R.dimen.keyline_1));

		mPager.setPageTransformer(true, new DefaultTransformer());
		mPager.addOnPageChangeListener(mOnPageChangeListener);
		mPager.setOffscreenPageLimit(0);
		// Passing false jumps straight to the start page without a smooth scroll; the listener is
		// already attached, so a nonzero start fires onPageSelected.
		mPager.setCurrentItem(getAdjustedPosition(mStartPosition), false);
		mPager.setOffscreenPageLimit(1);
		updateTabs();
	}

	private void initTabs() {
		mSlidingTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
		mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
		mAppbarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
		CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppbarLayout.getLayoutParams();
		mAppbarLayout.addOnOffsetChangedListener( new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				mAppbarLayoutOffset = verticalOffset;
			}
		});
	}

	private void updateTabs() {
		try {
			// Tab titles come from the adapter; a failure here is printed and the tab mode is
			// still set.
			mSlidingTabLayout.setupWithViewPager(mPager);
		} catch(Exception e){
			e.printStackTrace();
		}
		mSlidingTabLayout.setTabMode(TabLayout.MODE_FIXED);
		// Moves the indicator to the start tab straight away, with no offset, and updates the
		// selected tab text.
		mSlidingTabLayout.setScrollPosition(mStartPosition, 0f, true);
		showTabbar(true);
	}


	/**
	 * Shows or hides the tab strip. Before Lollipop, 500 ms later it asks the coordinator to
	 * re-lay out views that depend on the app bar, so they follow its new height.
	 */
	public void showTabbar(boolean _shouldShowTabBar) {
		if(getSlidingTabLayout() != null){
			getSlidingTabLayout().setVisibility(_shouldShowTabBar ? View.VISIBLE : View.GONE);
			if(!StaticUtil.hasLollipop()) { // pre-Lollipop only
				mAppbarLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mCoordinatorLayout != null && mAppbarLayout != null) {
							mCoordinatorLayout.dispatchDependentViewsChanged(mAppbarLayout);
						}
					}
				}, 500);
			}
		}
	}

	private View getSlidingTabLayout() { return mSlidingTabLayout; }

	@Override
	public void supportFinishAfterTransition() {
		// The shared-element return runs only while still on the start page; otherwise a plain
		// finish() closes the screen.
		if(!mStopReturningTransition) {
			super.supportFinishAfterTransition();
		} else {
			finish();
		}
	}

	/**
	 * A null list or a position past the end counts as not an ad.
	 */
	private boolean isPositionAd(int position) {
		boolean isAd = false;
		if(mPagerAdapter.getAllItems() != null && position < mPagerAdapter.getAllItems().size()) {
			isAd = mPagerAdapter.getAllItems().get(position).isAdvertisement();
		}
		return isAd;
	}

	/**
	 * Both position mappings return the argument unchanged, so pager indexes are used directly as
	 * list indexes.
	 */
	private int getAdjustedPosition(int position) {
		return position;
	}

	private int getOriginalPosition(int position) {
		return position;
	}


	private void checkForReload(final int position) {

    }

	private void showRatingDialog() {
		MegaRateDialog.show(this, getString(R.string.app_name), MegaRateDialog.APP_STORE.PLAY, false);
	}

	/**
	 * Bounds-checks the position, makes that item current and reports a view for its id; any
	 * exception is printed so tracking never interrupts paging.
	 */
	private void trackViewed(int position){
		try {
			if (mPagerAdapter != null && mPagerAdapter.getAllItems() != null && position >= 0 && position < mPagerAdapter.getAllItems().size()) {
				mCurrentImageItem = mPagerAdapter.getAllItems().get(getOriginalPosition(position));
				if (mCurrentImageItem != null && mUpdateRequest != null) {
					mUpdateRequest.updateView(mCurrentImageItem.getId());
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null item counts nothing; otherwise it increments the local share counter and reports the
	 * share to the server for the current item's id.
	 */
	private void trackShared(ImageItem _item){
		if(_item != null){
			Settings.incShares();
			if(mUpdateRequest != null){
				mUpdateRequest.updateLOL(mCurrentImageItem.getId());
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void initData() {
		mUpdateRequest = new UpdateRequest();
		// The server request is tagged with the device language in lower case.
		mUpdateRequest.setHl(Locale.getDefault().getLanguage().toLowerCase());
		mAutomaticOpened = getIntent().getBooleanExtra("AUTOMATIC", false);
        mPicking = getIntent().getBooleanExtra("PICKING", false);
		mStartPosition = getIntent().getIntExtra("POSITION", 0);
		mApplication = (Application)getApplication();
		if(mApplication.getAllItems() == null) {
			// finish() only schedules the close; onCreate still goes on to initView, which treats
			// a null list as empty.
			finish();
		}
	}

    @Override
    public void onAdLoaded(int position) {
		// Invalidating and notifying the adapter makes the pager recount its pages after an ad is
		// inserted; onAdRemoved does the same after a removal.
		if (mPager != null) {
			mPager.invalidate();
		}
		if (mPagerAdapter != null) {
			mPagerAdapter.notifyDataSetChanged();
		}
    }

    @Override
    public void onAdRemoved(int position) {
		if (mPager != null) {
			mPager.invalidate();
		}
		if (mPagerAdapter != null) {
			mPagerAdapter.notifyDataSetChanged();
		}
    }


	@Override
	protected void onResume() {
		Log.e("DEBUG","DETAIL ACTIVITY onResume: "+mShowPopupActivityAfterResume);
		super.onResume();
		if(mShowPopupActivityAfterResume) {
			// Cleared before the popup is shown, so each share shows it at most once.
			mShowPopupActivityAfterResume = false;
			showPopupActivity();
		}
	}

	@Override
    protected void onPause() {
		super.onPause();
    }

	@Override
	protected void onDestroy() {
		if(mInterstitial != null) {
			// The listener is detached before destroy so no ad callbacks reach a finishing
			// activity.
			mInterstitial.setInterstitialAdListener(null);
			mInterstitial.destroy();
			mInterstitial = null;
		}
		super.onDestroy();
		if (mApplication != null && mApplication.getTracker() != null) {
			// Reports how many pages were selected during this visit.
			mApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("DETAILS").setAction("PAGE_CHANGES").setLabel(String.valueOf(mCountedSwipes)).build());
		}
		if(mPager != null) {
			mPager.removeOnPageChangeListener(mOnPageChangeListener);
		}
		if(mPagerAdapter != null) {
			// The adapter is released and nulled; the other methods check mPagerAdapter for null
			// before using it.
			mPagerAdapter.onDestroy();
			mPagerAdapter = null;
		}
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean defaultOptionSelected = false;

		int id = item.getItemId();
		switch (id) {
		// All three home ids act as back and are reported as handled; back is skipped while
		// already finishing.
		case R.id.homeAsUp:
		case R.id.home:
		case android.R.id.home:
			defaultOptionSelected = true;

			try {
				if(!isFinishing()) {
					onBackPressed();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}

			break;
		default:
			defaultOptionSelected = super.onOptionsItemSelected(item);
			break;
		}
		return defaultOptionSelected;
	}

	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		// REQUEST_CODE_SHARE is the request code used for the direct-share and chooser intents in
		// shareFileIntent.
		if(_requestCode == MainActivity.REQUEST_CODE_SHARE) {
			if(_resultCode == Activity.RESULT_OK) {
				Log.e("DEBUG", "SHARE SUCCESS");
			} else {
				Log.e("DEBUG", "SHARE FAILED: " + _resultCode);
			}
		} else if (_requestCode == REQUEST_CODE_SHARE_TO_MESSENGER) {
			switch (_resultCode) {
				case Activity.RESULT_OK:
					// Messenger was opened with the metadata successfully.
					Log.e("DEBUG", "FBMessenger_SUCCESS SUCCESS");
					trackAnalytics("FBMessenger_SUCCESS");
					break;
				default:
					// We were unable to open Messenger. Ensure that the metadata is valid.
					Log.e("DEBUG", "SHARE FBMessenger_FAILED: " + _resultCode);
					trackAnalytics("FBMessenger_FAILED");
					break;
			}
		} else if(_requestCode == REQUEST_SHOW_VIDEO) {
			// RESULT_VIDEO_COMPLETED from the video screen means playback is not resumed. Any other
			// result restarts it at the returned position, or at 0 when there is no data.
			if(_resultCode != VideoPlaybackActivity.RESULT_VIDEO_COMPLETED) {
				// Defaults to 0 when the video screen returns no data.
				int position = 0;
				if(_data != null) {
					position = _data.getIntExtra("POSITION", 0);
				}
				try {
					// A missing or non-matching current fragment throws here, and the exception is
					// only printed.
					AScreenSlidePageFragment fragment = (AScreenSlidePageFragment) mPagerAdapter.getCurrentPrimaryItem();
					AScreenSlideViewModel vm = fragment.getViewModel();
					vm.startVideoPlayback(position);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} else if(_requestCode == GooglePlusLogin.RC_SIGN_IN_AUTOMATIC) {
			try {
				mSendCommentOnLogin = true;
				if (mGoogleApiClient != null ) {
					mGoogleApiClient.connect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The base class gets every result, including the ones handled above.
		super.onActivityResult(_requestCode, _resultCode, _data);
	}

	/**
	 * Example: app name "My App" and item title "Daily Reading" give "My_App_daily_reading"; with
	 * no current item the result is "My_App_shared".
	 */
	public String getImageFileName() {
		String imageFileName = getString(R.string.app_name).trim().replace(" ", "_");
		if(mCurrentImageItem != null) {
			imageFileName += "_" + mCurrentImageItem.getTitle().toLowerCase().replace(" ", "_");
		} else {
			imageFileName += "_" + "shared";
		}
		return imageFileName;
	}

	public void copyBitmapToFile(Bitmap bitmap, int _type) {
		// Writes to the app's external cache under the name from getImageFileName, so each share
		// of the same item reuses one file.
		File f = new File(getExternalCacheDir() + "/" + getImageFileName() + ".jpg");
		copyFileWithWatermark(bitmap, _type, f, true);
	}

	/**
	 * Passes its arguments straight to shareImage.
	 */
	public void copyFileWithWatermark(final Bitmap bitmap, int _type, final File _storeFile, final boolean _openshare) {
		shareImage(bitmap, _type, _storeFile, _openshare);
	}

	/**
	 * Compresses at JPEG quality 100 and closes the stream before posting the UI step, so the
	 * share target or notification gets a finished file. _openShare picks a share intent (true) or
	 * a download notification (false).
	 */
	private void shareImage(Bitmap _bitmap, final int _type, File _storeFile, boolean _openShare) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(_storeFile);
			_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			final File f = _storeFile;
			final boolean openShare = _openShare;
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (openShare) {
                            shareFileIntent(f, _type, "image/*");
                        } else {
                            showDownloadNotification(f);
                        }
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
			if(_openShare) {
				// Only the share path is tracked; the download path is not.
				trackAnalyticsType("SHARE_IMAGE");
			}
			// Recycled after writing, so callers must not use the bitmap again.
			_bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			// Nothing is shared, so the user is told and no popup waits for a return from a share.
			mShowPopupActivityAfterResume = false;
			Toast.makeText(this, getString(R.string.share_failed), Toast.LENGTH_LONG).show();
		} finally {
			if (out != null) {
				try {
					// Second close after the one in the try; closing an already closed
					// FileOutputStream has no effect.
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Order matters: the share is counted and the popup flag is armed before the file is written,
	 * and a write failure clears the flag again.
	 */
	public void share(int _type, Bitmap _bitmap) {
		trackShared(mCurrentImageItem);
        mShowPopupActivityAfterResume = true;
        copyBitmapToFile(_bitmap, _type);
	}

	private void shareFileIntent(File f, int _type, String _mimeType) {
		ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
		builder.setSubject(getResources().getString(R.string.app_name));
		// A non-empty share message from the server settings replaces the bundled text.
		String shareMessage = (String) getResources().getText(R.string.share_message);
		if(mApplication != null) {
			SettingsResult serverSettings = mApplication.getServerSettings();
			if (serverSettings != null) {
				String servermessage = serverSettings.getShareMessage();
				if (servermessage != null && servermessage.length() > 0) {
					shareMessage = servermessage;
				}
			}
		}
		builder.setText(shareMessage);
		builder.setStream(Uri.fromFile(f));
		builder.setType(_mimeType);
		Intent sendIntent = builder.getIntent();

		// Type 0 and unknown types use the chooser. Types 1, 2 and 4 pin the intent to one app
		// package when it is installed and fall through to the chooser otherwise. Type 3 always
		// goes to Messenger.
		if(_type != 0) { //on default just open default share dialog
			if(_type == 1) {
				try {
					if (isWhatsAppAvailable()) {
						sendIntent.setPackage("com.whatsapp");
						startActivityForResult(sendIntent, MainActivity.REQUEST_CODE_SHARE);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(_type == 2) {
				try {
					if (isFacebookAvailable()) {
						sendIntent.setPackage("com.facebook.katana");
						startActivityForResult(sendIntent, MainActivity.REQUEST_CODE_SHARE);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(_type == 3) {
				shareWithFBMessenger(f, _type, _mimeType, mPicking);
				// Returns whether or not Messenger is installed, so type 3 never reaches the
				// chooser.
				return;
			} else {
				if(_type == 4) {
					try {
						if (isInstagramAvailable()) {
							sendIntent.setPackage("com.instagram.android");
							startActivityForResult(sendIntent, MainActivity.REQUEST_CODE_SHARE);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		try {
			// Fallback for every case that did not return above; a failure shows the share_failed
			// toast.
			startActivityForResult(builder.createChooserIntent(), MainActivity.REQUEST_CODE_SHARE);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.share_failed), Toast.LENGTH_LONG).show();
		}
	}

	private boolean isInstagramAvailable() {
		return isAppAvailable("com.instagram.android");
	}

	private boolean isWhatsAppAvailable() {
		return isAppAvailable("com.whatsapp");
	}

	private boolean isFacebookAvailable() {
		return isAppAvailable("com.facebook.katana");
	}

	private boolean isFacebookMessangerAvailable() {
		return isAppAvailable(FB_PACKAGE_NAME);
	}

	/**
	 * Any exception from the lookup, including a package that is not found, counts as not
	 * installed.
	 */
	private boolean isAppAvailable(String _packagename) {
		PackageManager pm = getPackageManager();
		boolean appInstalled;
		try
		{
			pm.getPackageInfo(_packagename, PackageManager.GET_META_DATA);
			appInstalled = true;
		}
		catch (Exception e)
		{
			appInstalled = false;
		}
		return appInstalled;
	}

	private void shareWithFBMessenger(File f, int type, String _mimeType, boolean _picking) {
		if(!hasMessengerInstalled(this)){
			openMessengerInPlayStore(this);
		}else {
			String metadata = "{ \"type\" : \"" + _mimeType + "\", \"picking\" : \""+String.valueOf(_picking)+"\" }";
			Uri contentUri = Uri.fromFile(f);
			ShareToMessengerParams shareToMessengerParams =
					ShareToMessengerParams.newBuilder(contentUri, _mimeType)
							.setMetaData(metadata)
							.build();
			mApplication.setShareMessengerParams(shareToMessengerParams);
			if(_picking) {
				//send back selected image params and finish
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				MessengerUtils.shareToMessenger(
						this,
						REQUEST_CODE_SHARE_TO_MESSENGER,
						shareToMessengerParams);
			}
		}
	}

	/**
	 * Uses notification id 0, so each new download notification replaces the last. The media
	 * scanner broadcast then makes the saved file visible to gallery apps.
	 */
	private void showDownloadNotification(File file) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

		NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setContentTitle(getString(R.string.download_started))
				.setContentText(file.toString())
				.setContentIntent(pIntent)
				.setAutoCancel(true)
				.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.launcher))
				.setSmallIcon(R.drawable.ic_news_pressed);
		notifyManager.notify(0, builder.build());
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
		// Only automatic opens show an interstitial as soon as it loads; otherwise it waits for
		// the swipe threshold.
		if(mAutomaticOpened && mInterstitial != null && mInterstitial.isReady()) {
			mInterstitial.show();
			mAutomaticOpened = false;
		}
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {

	}

	@Override
	public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
        trackAd("onInterstitialShown");
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
		if(moPubInterstitial != null) {
            // Loads a fresh ad after a click, as after a dismissal below, so a later swipe
            // threshold can show one.
            moPubInterstitial.load();
		}
        trackAd("onInterstitialClicked");
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
        if(moPubInterstitial != null) {
            moPubInterstitial.load();
        }
        trackAd("onInterstitialDismissed");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Sends a "SHARE" event whose label is the current item's id, or empty when there is none;
	 * trackAnalyticsType does the same under "SHARE_TYPE".
	 */
	private void trackAnalytics(String action) {
		String label = "";
		if(mCurrentImageItem != null) {
			label = mCurrentImageItem.getId();
		}
		if (mApplication != null && mApplication.getTracker() != null) {
			mApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("SHARE").setAction(action).setLabel(label).build());
		}
	}
	private void trackAnalyticsType(String action) {
		String label = "";
		if(mCurrentImageItem != null) {
			label = mCurrentImageItem.getId();
		}
		if (mApplication != null && mApplication.getTracker() != null) {
			mApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("SHARE_TYPE").setAction(action).setLabel(label).build());
		}
	}

	/**
	 * Every interstitial outcome is logged under one action, with the outcome as the label.
	 */
	private void trackAd(String _label) {
		if(mApplication != null && mApplication.getTracker() != null) {
			mApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("AD").setAction("INTERSTITIAL_DETAILS").setLabel(_label).build());
		}
	}

	/**
	 * Only NameNotFoundException is caught here, unlike isAppAvailable.
	 */
	public boolean hasMessengerInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(FB_PACKAGE_NAME, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	public void openMessengerInPlayStore(Context context) {
		try {
			// Tries the market scheme first and falls back to the web store page when no activity
			// handles it.
			startViewUri(context, "market://details?id=" + FB_PACKAGE_NAME);
		} catch (ActivityNotFoundException e) {
			startViewUri(context, "http://play.google.com/store/apps/details?id=" + FB_PACKAGE_NAME);
		}
	}

	private void startViewUri(Context context, String uri) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}


}
