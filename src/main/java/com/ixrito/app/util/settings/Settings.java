package com.ixrito.app.util.settings;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixrito.app.util.settings.binding.SettingsBinder;

/**
 * Static settings bindings of the app, each stored under its own field name. SettingsBinder.init
 * must have run before this class is first touched. Number and flag defaults must not be null,
 * because the binder unboxes them when it loads.
 */
public class Settings {

	/** The app type numbers of BaseBuildFlavor.getContentHandler; 5 is the one its switch leaves free. */
	private static final int TYPE_WALLPAPER = 2;
	private static final int TYPE_GOOGLE = 3;
	private static final int TYPE_HOROSCOPE = 5;
	/** The type read from the manifest; it is asked on every bind of a card, so it is read once. */
	private static Integer sType;

	public static SettingsBinder<Boolean> parseCategoriesadded = new SettingsBinder<Boolean>("parseCategoriesadded", false, Boolean.class);
	public static SettingsBinder<Boolean> parseHighRetentionUser = new SettingsBinder<Boolean>("parseHighRetentionUser", false, Boolean.class);
	public static SettingsBinder<Boolean> drawerfirststart = new SettingsBinder<Boolean>("drawerfirststart", false, Boolean.class);

	/** Gson text of the last server settings and ad settings. */
	public static SettingsBinder<String> categories = new SettingsBinder<String>("categories", null, String.class);
	public static SettingsBinder<String> adSettings = new SettingsBinder<String>("adSettings", null, String.class);

	/** Days between notifications, the horoscope flavour's BuildFlavor.getDefaultPushDays until the server sends one. */
	public static SettingsBinder<Integer> pushDays = new SettingsBinder<Integer>("pushDays", 1, Integer.class);
	/** Hour of day for notifications; 0 keeps the time of day of the scheduling. */
	public static SettingsBinder<Integer> pushTime = new SettingsBinder<Integer>("pushTime", 0, Integer.class);
	public static SettingsBinder<Long> nextNotification = new SettingsBinder<Long>("nextNotification", 0L, Long.class);
	public static SettingsBinder<Long> lastStart = new SettingsBinder<Long>("lastStart", 0L, Long.class);

	/** Both are used as divisors, so they must not be 0. */
	public static SettingsBinder<Integer> showPopupStartAdEveryX = new SettingsBinder<Integer>("showPopupStartAdEveryX", 3, Integer.class);
	public static SettingsBinder<Integer> fullscreenAdsEveryXSlides = new SettingsBinder<Integer>("fullscreenAdsEveryXSlides", 10, Integer.class);

	public static SettingsBinder<String> watermarkLinkLoaded = new SettingsBinder<String>("watermarkLinkLoaded", null, String.class);
	public static SettingsBinder<Integer> watermarkSize = new SettingsBinder<Integer>("watermarkSize", 1, Integer.class);

	/** Content server base URL and its backup; null leaves each handler on its built-in base. */
	public static SettingsBinder<String> serverUrlBase = new SettingsBinder<String>("serverUrlBase", null, String.class);
	public static SettingsBinder<String> serverUrlBackup = new SettingsBinder<String>("serverUrlBackup", null, String.class);

	/** Set by the user in SettingsActivity; sound is a notification sound URI, null or empty for none. */
	public static SettingsBinder<Boolean> notificationEnabled = new SettingsBinder<Boolean>("notificationEnabled", true, Boolean.class);
	public static SettingsBinder<String> sound = new SettingsBinder<String>("sound", null, String.class);
	public static SettingsBinder<Boolean> useDefaultInviteMethod = new SettingsBinder<Boolean>("useDefaultInviteMethod", true, Boolean.class);

	public static SettingsBinder<String> uploadUserName = new SettingsBinder<String>("uploadUserName", null, String.class);

	/** Usage counters shown on the Google+ screen. */
	public static SettingsBinder<Long> appstarts = new SettingsBinder<Long>("appstarts", 0L, Long.class);
	public static SettingsBinder<Long> itemsShared = new SettingsBinder<Long>("itemsShared", 0L, Long.class);
	public static SettingsBinder<Long> comments = new SettingsBinder<Long>("comments", 0L, Long.class);
	public static SettingsBinder<Long> itemsdownloaded = new SettingsBinder<Long>("itemsdownloaded", 0L, Long.class);
	public static SettingsBinder<Long> itemsuploaded = new SettingsBinder<Long>("itemsuploaded", 0L, Long.class);

	public static void incAppStarts() {
		appstarts.set(appstarts.get() + 1L);
	}

	public static void incComments() {
		comments.set(comments.get() + 1L);
	}

	public static void incShares() {
		itemsShared.set(itemsShared.get() + 1L);
	}

	/**
	 * The type of this build, from the manifest's meta-data "app_type". BaseBuildFlavor's switch
	 * names -1 AdsOnly, 0 Ixrito, 1 Claims, 2 Wallpaper, 3 Google, 4 Muttertag and 6 Bible; this
	 * build is the horoscope one, type 5.
	 */
	public static int getType(Context _context) {
		if (sType == null) {
			try {
				sType = _context.getPackageManager().getApplicationInfo(_context.getPackageName(),
						PackageManager.GET_META_DATA).metaData.getInt("app_type", TYPE_HOROSCOPE);
			} catch (Exception e) {
				sType = TYPE_HOROSCOPE;
			}
		}
		return sType;
	}

	// The horoscope app shows neither rankings, likes, uploads, comments nor native ads in the
	// overview, so its drawer holds pictures, invite and settings only.
	public static boolean isHoroscope(Context _context) { return getType(_context) == TYPE_HOROSCOPE; }
	public static boolean isWallpaper(Context _context) { return getType(_context) == TYPE_WALLPAPER; }
	public static boolean isUporn(Context _context) { return getType(_context) == TYPE_GOOGLE; } // image search, paged by its numeric ids
	// The wallpaper app has neither uploads nor a LOL list: MainActivity counts its drawer one row
	// shorter (isWallpaper) than the upload row alone.
	public static boolean disableUpload(Context _context) { return isHoroscope(_context) || isWallpaper(_context); }
	public static boolean disableMostShared(Context _context) { return isHoroscope(_context); }
	public static boolean disableMostViewed(Context _context) { return isHoroscope(_context); }
	public static boolean disableLikeButton(Context _context) { return isHoroscope(_context) || isWallpaper(_context); }
	public static boolean disableLOLImageInDetail(Context _context) { return isHoroscope(_context); }
	public static boolean disableNativAdsInOverview(Context _context) { return isHoroscope(_context); }
	public static boolean disableViewedSharedInformation(Context _context) { return isHoroscope(_context); }
	// The image search maps a tab onto its categories by index and has no all-categories search.
	public static boolean useCategoryAll(Context _context) { return !isHoroscope(_context) && !isUporn(_context); }
	public static boolean isCommentEnabled(Context _context) { return !isHoroscope(_context); }
}
