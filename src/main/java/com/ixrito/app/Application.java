/*
 * Holds process-wide state for the app: onCreate starts the crash reporting, ad, attribution,
 * social and push SDKs one after another, then restores cached settings from Settings and fetches
 * app and ad settings from the server only when no app settings could be restored. Server ad
 * settings, Appnext ads and MoPub native ads are merged into one shuffled AdItem list inside
 * mServerAdSettings, and the registered ISettingsUdated listener is told after each change to that
 * list. A watermark image named by the app settings is downloaded on a background thread into the
 * cache directory and decoded lazily by getWatermark.
 */
package com.ixrito.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.android.volley.Response;
import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.messenger.ShareToMessengerParams;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.ixrito.app.model.dao.DatabaseHelper;
import com.ixrito.app.net.AdItem;
import com.ixrito.app.net.AdSettingsResult;
import com.ixrito.app.net.ContentHandler;
import com.ixrito.app.net.SettingsResult;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.util.MopubNativAdWrapper;
import com.ixrito.app.util.settings.Settings;
import com.ixrito.app.util.settings.binding.SettingsBinder;
import com.mopub.common.MoPub;
import com.mopub.nativeads.NativeResponse;
import com.parse.Parse;
import com.parse.ParsePush;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Application extends MultiDexApplication{

	public static final boolean DEBUG = BuildConfig.DEBUG;
	/**
	 * NOADS and TEST_NOTIFICATIONS are false in every build, since each is ANDed with false.
	 */
	public static final boolean NOADS = DEBUG && false;
	public static final boolean BUILD_FOR_AMAZON = false;
	public static final boolean TEST_NOTIFICATIONS = DEBUG && false;
	private AppnextAPI appNextAPI;

	/**
	 * Guards loadNativAds so the Appnext start and the first MoPub load run at most once per
	 * process.
	 */
	private boolean mAppnextNativAdsloaded;
	private ShareToMessengerParams shareMessengerParams;
	/**
	 * Kept so initAdSettingsFromServer can merge these ads again when the server ad list arrives
	 * after them.
	 */
	private ArrayList<AppnextAd> mLastLoadedAppnextAds;
	/**
	 * Grows with every MoPub load callback and is never reassigned, so the null checks on it
	 * always pass.
	 */
	private ArrayList<NativeResponse> mLoadedMopubNativAds = new ArrayList<NativeResponse>();
	private DatabaseHelper mDBHelper;
	private List<ImageItem> allItems;
	/**
	 * Set on the first initSettigs call so the two server requests go out at most once per
	 * process.
	 */
	private boolean mInitSettingsHasbeenCalledForThisSession;
	private Tracker mTracker;
	private ISettingsUdated mSettingsListener;
	/**
	 * Restored from the JSON in Settings.categories, then replaced by each server response; a null
	 * response sets it back to null.
	 */
	public SettingsResult mServerSettings;
	/**
	 * Its ads list is the merged pool of server, Appnext and MoPub ads that the listener receives.
	 */
	private AdSettingsResult mServerAdSettings;
	/**
	 * Filled by the first successful getWatermark decode and kept; a later download does not
	 * replace it.
	 */
	private Bitmap mWatermarkImage;
	private static final String WATERMARK_FILE_NAME = "watermark.png";
	/**
	 * Only ever extended through setNativAdsForPopup.
	 */
	private ArrayList<NativeResponse> nativAdsForMagicActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		// Each SDK start has its own try, so an exception in one is printed and the following ones
		// still run.
		try{
			Fabric.with(this, new Crashlytics());
			Fabric.getLogger().setLogLevel(Log.ASSERT);
		}catch (Exception e) {
			e.printStackTrace();
		}
		try{
			MoPub.setLocationAwareness(MoPub.LocationAwareness.TRUNCATED);
			MoPub.setLocationPrecision(4);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			AdjustConfig config = new AdjustConfig(this, getString(R.string.adjust_app_id), AdjustConfig.ENVIRONMENT_PRODUCTION);
			config.setLogLevel(com.adjust.sdk.LogLevel.ERROR);
			Adjust.onCreate(config);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			// Both request queues are created only to wipe their disk caches and are stopped right
			// away; no requests go through them here.
			com.android.volley.RequestQueue vreq = com.android.volley.toolbox.Volley.newRequestQueue(this);
			vreq.getCache().clear();
			vreq.stop();
			com.mopub.volley.RequestQueue mreq = com.mopub.volley.toolbox.Volley.newRequestQueue(this);
			mreq.getCache().clear();
			mreq.stop();
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			FacebookSdk.sdkInitialize(getApplicationContext());
		}catch(Exception e){
			e.printStackTrace();
		}
		// Unlike the SDK starts around it, this call has no try, so an exception from it ends
		// onCreate.
		SettingsBinder.init(this);
		try{
			initParse();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Created eagerly here; getDatabaseHelper recreates it if onTerminate has closed and
		// cleared it.
		mDBHelper = new DatabaseHelper(this);
		mTracker = getTracker(this, R.xml.analytics);
		mTracker.enableAdvertisingIdCollection(true);
		mTracker.enableAutoActivityTracking(true);
		mTracker.enableExceptionReporting(false);
		
		
		// Cached settings come first; the server is asked only when no app settings were restored,
		// so later launches use the stored copy unless something calls initSettigs.
		loadSettingsFromDisk();
		if(mServerSettings == null){
			initSettigs();
		}
		
	}
	
	
	/**
	 * Public so other code can request a refresh; every call after the first does nothing for the
	 * rest of the process.
	 */
	public void initSettigs(){
		if(!mInitSettingsHasbeenCalledForThisSession){
			mInitSettingsHasbeenCalledForThisSession = true;
			initSettingsFromServer();
			initAdSettingsFromServer();
		}
	}

	/**
	 * On the first runs the device joins channels for manufacturer, SDK level, phone or tablet,
	 * country and all users; only the ALL_USERS success sets parseCategoriesadded, so if that
	 * subscription fails the whole set is sent again next launch. After that, once appstarts
	 * exceeds 20 (e.g. 21), the device moves from RENTENTION_LOW to RENTENTION_HIGH, and the flag
	 * stops the move repeating only after the new subscription succeeds.
	 */
	private void initParse()throws Exception {
		Parse.initialize(this, getString(R.string.parse_applicationid), getString(R.string.parse_clientid)); 
		if(!Settings.parseCategoriesadded.get()){
			try{
				boolean isTablet = getResources().getBoolean(R.bool.isTablet);
				int sdk = android.os.Build.VERSION.SDK_INT;
				String man = android.os.Build.MANUFACTURER;
				if(man !=null){
					ParsePush.subscribeInBackground("MAN_"+man.toUpperCase());
				}
				ParsePush.subscribeInBackground("RENTENTION_LOW");
				// A device on SDK level 23 joins SDK_23.
				ParsePush.subscribeInBackground("SDK_"+String.valueOf(sdk));
				ParsePush.subscribeInBackground("TYPE_"+(isTablet?"TABLET":"PHONE"));
				ParsePush.subscribeInBackground("USERS_"+Locale.getDefault().getCountry().toUpperCase());
				ParsePush.subscribeInBackground("ALL_USERS").onSuccess(new Continuation<Void, Object>() {
					public Object then(Task<Void> task) throws Exception {
						Settings.parseCategoriesadded.set(true);
						return null;
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(!Settings.parseHighRetentionUser.get() && Settings.appstarts.get() > 20){
			ParsePush.unsubscribeInBackground("RENTENTION_LOW");
			ParsePush.subscribeInBackground("RENTENTION_HIGH").onSuccess(new Continuation<Void, Object>() {
				public Object then(Task<Void> task) throws Exception {
					Settings.parseHighRetentionUser.set(true);
					return null;
				}
			});
		}
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);		
	}
	public Tracker getTracker() {
		return mTracker;
	}
	/**
	 * Each call builds a new Tracker from the shared GoogleAnalytics instance, so onCreate keeps
	 * its own in mTracker for reuse through getTracker().
	 */
	synchronized public static Tracker getTracker(Context _context, int ID) {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(_context);
		return analytics.newTracker(ID);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Nulling the helper lets getDatabaseHelper build a fresh one on a later call.
		mDBHelper.close();
		mDBHelper = null;
	}

	public Application() {
		super();
	}

	public void setShareMessengerParams(final ShareToMessengerParams shareMessengerParams) {
		this.shareMessengerParams = shareMessengerParams;
	}
	public ShareToMessengerParams getShareMessengerParams() {
		return shareMessengerParams;
	}


	public AppnextAPI getAppNextAPI() {
		return appNextAPI;
	}

	public void setAppNextAPI(AppnextAPI appNextAPI) {
		this.appNextAPI = appNextAPI;
	}
	
	/**
	 * Returns the first loaded MoPub ad whose main image URL equals the item's image URL ignoring
	 * case, or null when there is no match or either URL is null.
	 */
	public NativeResponse getMopubNativAds(ImageItem _item)
	{
		ArrayList<NativeResponse> responses = getMopubNativAds();
		if(responses==null || _item == null)
		{
			return null;
		}
		for(int i = 0; i<responses.size(); i++)
		{
			NativeResponse response = responses.get(i);
			if(response!=null && response.getMainImageUrl()!=null && _item.getImageUrl()!=null && (response.getMainImageUrl().equalsIgnoreCase(_item.getImageUrl()))){
				return response;
			}
		}
		return null;
	}
	/**
	 * Set Native Ads, appending to any already stored
	 * @param _nativAdsForMagicActivity
	 */
	public void setNativAdsForPopup(ArrayList<NativeResponse> _nativAdsForMagicActivity)
	{
		// A null argument changes nothing; the first non-null list is stored by reference and
		// later lists are added into it, so that first caller's list grows too.
		if(_nativAdsForMagicActivity != null)
		{
			if(nativAdsForMagicActivity != null)
			{
				nativAdsForMagicActivity.addAll(_nativAdsForMagicActivity);
			}else{
				this.nativAdsForMagicActivity = _nativAdsForMagicActivity;
			}
		}
	}
	/**
	 * Get Ads eg. for Popup
	 * @return
	 */
	public ArrayList<NativeResponse> getNativAdsForPopup()
	{
		return nativAdsForMagicActivity;
	}

	public DatabaseHelper getDatabaseHelper() {
		if(mDBHelper == null){
			mDBHelper = new DatabaseHelper(this);
		}
		return mDBHelper;
	}

	public List<ImageItem> getAllItems() {
		return allItems;
	}

	public void setAllItems(List<ImageItem> allItems) {
		this.allItems = allItems;
	}
	
	/**
	 * Fetches app settings through ContentHandler and, on a non-null response, stores them as
	 * JSON, copies the individual values into Settings, notifies the listener and logs an
	 * analytics event.
	 */
	private void initSettingsFromServer(){
		ContentHandler c = ContentHandler.createContentHandler(this, null);
		if(c != null){
			c.loadConfig();
			c.getSettings(new Response.Listener<SettingsResult>() {
				@Override
				public void onResponse(SettingsResult response) {
					mServerSettings = response;
					if(mServerSettings != null){
						Settings.categories.set(new Gson().toJson(mServerSettings));
						// Push days and push time are copied only when positive, e.g. a pushDays
						// of 0 keeps the stored value.
						if(mServerSettings.getPushDays() != null && mServerSettings.getPushDays() > 0){
							Settings.pushDays.set(mServerSettings.getPushDays());
						}
						if(mServerSettings.getPushTime() != null && mServerSettings.getPushTime() >0){
							Settings.pushTime.set(mServerSettings.getPushTime());
						}
						if(mServerSettings.getShowPopupEveryXStarts() != null){
							Settings.showPopupStartAdEveryX.set(mServerSettings.getShowPopupEveryXStarts());
						}
						// The watermark is downloaded only when its URL differs, ignoring case,
						// from the last one saved successfully.
						if(mServerSettings.getWatermark() != null && (Settings.watermarkLinkLoaded.get() == null || !Settings.watermarkLinkLoaded.get().equalsIgnoreCase(mServerSettings.getWatermark()))){
							cacheWatermarkImage();
						}
						if(mServerSettings.getWatermarkSize() != null){
							Settings.watermarkSize.set(mServerSettings.getWatermarkSize());
						}
						if(mServerSettings.getAdsPerItem() != null){
							Settings.fullscreenAdsEveryXSlides.set(mServerSettings.getAdsPerItem());
						}
						if(mSettingsListener != null){
							try{
								mSettingsListener.settingsUpdated(mServerSettings);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						if(getTracker() != null){
							getTracker().send(new HitBuilders.EventBuilder().setCategory("SERVER_SETTINGS").setAction("APP_SETTINGS").setLabel("LOADED").build());
						}
					}
					
				}
			});
		}
	}
	
	/**
	 * The flag is set before the try, so a failed Appnext start is not retried, and the single
	 * MoPub request below runs even when Appnext failed.
	 */
	private void loadNativAds()
	{
		if(!mAppnextNativAdsloaded)
		{
			mAppnextNativAdsloaded = true;
			try{
				appNextAPI = new AppnextAPI(this, getString(R.string.appnext_native_ad));
				appNextAPI.setAdListener(new AppnextAPI.AppnextAdListener() {
					@Override
					public void onError(String error) {
					}
					@Override
					public void onAdsLoaded(ArrayList<AppnextAd> adList) {
						if(adList != null)
						{
							// addAppNextToOurAds does nothing while mServerAdSettings is null, so
							// this stored list is merged again once server ad settings arrive.
							mLastLoadedAppnextAds = adList;
							addAppNextToOurAds(mLastLoadedAppnextAds);
							if(mSettingsListener != null){
								try{
									mSettingsListener.adSettingsUpdated(mServerAdSettings);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}
					}
				});
				// One Appnext ad is requested unless the app settings give a count; a count of 0
				// or less sends no request, though the listener is still attached.
				int adsAppNext = 1;
				if(mServerSettings != null && mServerSettings.getAdsNativAppNext() != null){
					adsAppNext = mServerSettings.getAdsNativAppNext();
				}
				if(adsAppNext > 0){
					appNextAPI.loadAds(new AppnextAdRequest().setCount(adsAppNext));
				}
			}catch(Exception ex){
				ex.printStackTrace();
				if(getTracker() != null){
					getTracker().send(new HitBuilders.EventBuilder().setCategory("NATIVE_AD").setAction("ERROR").setLabel("APPNEXT_INIT_FAILED").build());
				}
			}
			loadMopubNativAds(1);
		}
	}
	
	/**
	 * A count of 0 or less builds the wrapper but requests nothing; each load result is appended
	 * to mLoadedMopubNativAds and merged into the pool before the listener is told.
	 */
	public void loadMopubNativAds(int adsMopub)
	{
		try{
			MopubNativAdWrapper wrapper = new MopubNativAdWrapper(this, new MopubNativAdWrapper.MoPubNativeWrapperListener() {
				@Override
				public void onNativeLoad(ArrayList<NativeResponse> _nativAds) {
					if(_nativAds != null && mLoadedMopubNativAds != null)
					{
						mLoadedMopubNativAds.addAll(_nativAds);
					}
					addMopubNativToOurAds(_nativAds);
					updateAdListeners();
				}
			}, new android.os.Handler());
			if(adsMopub>0){
				wrapper.load(adsMopub, getString(R.string.mopub_nativ_main));
			}
		}catch(Exception e){
			e.printStackTrace();
			if(getTracker() != null){
				getTracker().send(new HitBuilders.EventBuilder().setCategory("NATIVE_AD").setAction("ERROR").setLabel("MOPUB_INIT_FAILED").build());
			}
		}
	}
	
	public void updateAdListeners(){
		if(mSettingsListener != null){
			try{
				mSettingsListener.adSettingsUpdated(mServerAdSettings);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike the Appnext path, this creates empty ad settings and an empty list when none exist
	 * yet, so MoPub ads can fill the pool before the server responds.
	 */
	private void addMopubNativToOurAds(ArrayList<NativeResponse> _nativAds) {
		if(mServerAdSettings == null){
			mServerAdSettings =  new AdSettingsResult();
		}
		if(mServerAdSettings.getAds() == null){
			mServerAdSettings.setAds(new ArrayList<AdItem>());
		}
		MopubNativAdWrapper.addMopubNativToOurAds(_nativAds, mServerAdSettings.getAds());
	}

	/**
	 * Turns each Appnext ad that has an image URL into an AdItem, using the URL for both image
	 * fields and swapping in the game description of the first packageOverride entry whose package
	 * matches ignoring case, then shuffles the whole pool. It does nothing without ad settings or
	 * with an empty list.
	 */
	private void addAppNextToOurAds(ArrayList<AppnextAd> ads){
		try{
			if(mServerAdSettings != null && ads != null && ads.size()>0){
				List<AdSettingsResult.AdReplacement> packageOverride = mServerAdSettings.getPackageOverride();
				for(int i = 0; i<ads.size(); i++){
					AppnextAd appnextAd = ads.get(i);
					if(appnextAd != null){
						String adTitle = appnextAd.getAdTitle();
						String imageURL = appnextAd.getImageURL();
						String adDescription = appnextAd.getAdDescription();
						String adPackage = appnextAd.getAdPackage();
						if(imageURL != null){
							if(packageOverride != null && adPackage != null){
								for(int ii = 0; ii<packageOverride.size(); ii++){
									AdSettingsResult.AdReplacement adReplacement = packageOverride.get(ii);
									if(adReplacement != null && adReplacement.getPackageName()!=null && adReplacement.getPackageName().equalsIgnoreCase(adPackage)){
										adDescription =adReplacement.getGameDesc();
										break;
									}
								}
							}
							// -667 marks the item as an Appnext native ad
							AdItem adItem = new AdItem(imageURL, imageURL, Integer.valueOf(-667), adTitle, adPackage);
							adItem.setText(adDescription);
							mServerAdSettings.getAds().add(adItem);
						}
					}
				}
				Collections.shuffle(mServerAdSettings.getAds());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Starts the native ad loads before requesting server ad settings, so their results can be
	 * merged once the response arrives.
	 */
	private void initAdSettingsFromServer() {
		loadNativAds();
		ContentHandler c = ContentHandler.createContentHandler(this, null);
		c.getAdSettings(new Response.Listener<AdSettingsResult>() {
				@Override
				public void onResponse(AdSettingsResult response) {
					// A null response also clears the in-memory pool; only a FAILED event is
					// logged for it.
					mServerAdSettings = response;
					if(mServerAdSettings != null){
						try{
							List<AdItem> ads = mServerAdSettings.getAds();
							if(ads!=null){
								for(int i = 0; i<ads.size(); i++){
									AdItem adItem = ads.get(i);
									if(adItem!=null){
										String adPackageName = adItem.getAdPackageName();
										if(isPackageInstalled(adPackageName)){
											// Stepping i back after the remove re-reads the slot
											// that shifted down, e.g. removing index 2 of five
											// moves the old index 3 to 2, which is checked next.
											ads.remove(i);
											i--;
										}
									}
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						// Appnext and MoPub ads loaded earlier are merged back in, since the
						// server response replaced the pool that held them.
						if(mLastLoadedAppnextAds != null){
							addAppNextToOurAds(mLastLoadedAppnextAds);
						}
						if(mLoadedMopubNativAds != null){
							addMopubNativToOurAds(mLoadedMopubNativAds);
						}
						Collections.shuffle(mServerAdSettings.getAds());
						Settings.adSettings.set(new Gson().toJson(mServerAdSettings));
						if(mSettingsListener != null){
							try{
								mSettingsListener.adSettingsUpdated(mServerAdSettings);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						if(getTracker() != null){
							getTracker().send(new HitBuilders.EventBuilder().setCategory("SERVER_SETTINGS").setAction("AD_SETTINGS").setLabel("LOADED").build());
						}
					}else{
						if(getTracker() != null){
							getTracker().send(new HitBuilders.EventBuilder().setCategory("SERVER_SETTINGS").setAction("AD_SETTINGS").setLabel("FAILED").build());
						}
					}
					
				}
			});
	}
	
	/**
	 * Restores both settings from their JSON strings; the restored ad list is emptied so the pool
	 * is rebuilt only from this session's server and native ad loads. A parse failure leaves the
	 * field null.
	 */
	private void loadSettingsFromDisk(){
		if(Settings.adSettings.get() != null){
			try{
				mServerAdSettings = new Gson().fromJson(Settings.adSettings.get(), AdSettingsResult.class);
				mServerAdSettings.getAds().clear();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(Settings.categories.get() != null){
			try{
				mServerSettings = new Gson().fromJson(Settings.categories.get(), SettingsResult.class);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Any exception from the lookup, such as the one thrown for a package that is not installed,
	 * is reported as not installed.
	 */
	private boolean isPackageInstalled(String packagename) {
	    try {
	        PackageInfo pi = getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        if (pi != null) {
	            return true;
	        }
	    } catch (Exception e) {
	    }
	    
	    return false;              
	}
	
	public ISettingsUdated getSettingsListener() {
		return mSettingsListener;
	}
	public void setSettingsListener(ISettingsUdated mSettingsListener) {
		this.mSettingsListener = mSettingsListener;
	}
	public SettingsResult getServerSettings() {
		return mServerSettings;
	}
	public void setServerSettings(SettingsResult mServerSettings) {
		this.mServerSettings = mServerSettings;
	}
	
	public interface IBillingUpdate {
		public void setFeatureAvailable(String _sku, boolean _featureAvailable);
	}
	
	/**
	 * settingsUpdated follows each non-null app settings response; adSettingsUpdated follows each
	 * change to the ad pool.
	 */
	public interface ISettingsUdated{
		public void settingsUpdated(SettingsResult serverSettings);
		public void adSettingsUpdated(AdSettingsResult serverAdSettings);
	}
	
	/**
	 * Downloads the watermark on its own thread, rewrites it as a PNG at quality 100 into the
	 * cache file and records the URL only after the write, so a failed or undecodable download is
	 * tried again on the next settings response that names that URL.
	 */
	private void cacheWatermarkImage(){
		new Thread(){
			@Override
			public void run() {
				setName("watermarkdownload");
				try {
					URL url = new URL(mServerSettings.getWatermark());
					InputStream in = url.openConnection().getInputStream();
					Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					// A download that does not decode leaves the stored file as it is.
					if (bmp == null) {
						return;
					}
					FileOutputStream out = new FileOutputStream(new File(getWatermarkFilePath()));
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
					out.close();
					bmp.recycle();
					Settings.watermarkLinkLoaded.set(mServerSettings.getWatermark());
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private String getWatermarkFilePath(){
		return getCacheDir().getPath()+"/" + WATERMARK_FILE_NAME;
	}
	
	/**
	 * decodeFile gives null while no file exists, so the decode is tried again on each call until
	 * a downloaded file is there.
	 */
	public Bitmap getWatermark(){
		if(mWatermarkImage == null){
			try{
				mWatermarkImage = BitmapFactory.decodeFile(getWatermarkFilePath());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return mWatermarkImage;
	}
	public AdSettingsResult getAdServerSettings() {
		return mServerAdSettings;
	}
	
	public ArrayList<AppnextAd> getAppNextAds(){
		return mLastLoadedAppnextAds;
	}
	
	/**
	 * Returns the live list, so callers see later additions.
	 */
	public ArrayList<NativeResponse> getMopubNativAds(){
		return mLoadedMopubNativAds;
	}
}
