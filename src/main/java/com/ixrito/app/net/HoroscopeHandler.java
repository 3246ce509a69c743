/*
 * Supplies horoscope content to listeners as four lists of twelve zodiac-sign items, one per sort
 * value 1 to 4, with the sign data taken from a server reply and cached statically across handler
 * instances. getItems decides between starting loadItems and polling the shared cache on a
 * background thread. loadItems builds the items from bundled asset images, requests the server,
 * attaches each reply zodiac to its item and computes quality averages through
 * getQualityFromThemes. Settings come from local defaults overridden by server values, while ad
 * settings are answered with null at once. The static flags mLoadingItems, mItemsLoaded and
 * mLastLoadedContent coordinate these calls, and extractImages and extractThis render share views
 * into PNG files one dialog at a time.
 */
package com.ixrito.app.net;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateUtils;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.ixrito.app.R;
import com.ixrito.app.flavor.HoroscopeSettings;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.net.result.ZodiacResult;
import com.ixrito.app.viewmodel.HoroscopeSlideViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Uses the inherited mQueue, mListener, mContext, mApplication, addRetryPolicy, toggleBackupUrl
 * and QUERY_AGAIN. getItems and loadItems report results only through mListener and return null.
 */
public class HoroscopeHandler extends ContentHandler {

    /**
     * Path segment placed between the base URL and the script names for the registration, ad
     * settings and update endpoints.
     */
    private static final String URL_BASE_SCRIPTS = "phpScripts/";
    private ContentResult mLastResposne;
    /**
     * Shared item cache: index sort - 1 holds the list for that sort, and each list has twelve
     * items whose index is zodiac id minus one. It is static, so every handler instance reads and
     * replaces the same lists.
     */
    private static List<List<ImageItem>> mItemsArray;
    /**
     * Set true only after a successful server reply, and false after a final failure or
     * deleteContent; volatile because the poller thread in getItems reads it.
     */
    private static volatile boolean mItemsLoaded = false;
    /**
     * Time in milliseconds of the last successful load; getItems reloads once it is an hour or
     * more old.
     */
    private static long mLastLoadedContent = 0l;

    /**
     * True from the start of a load until its success or final failure, including retries; the
     * poller in getItems waits while it is set.
     */
    private static volatile boolean mLoadingItems;

    public HoroscopeHandler(Context _context, ContentListener _contentListener) {
        super(_context, _contentListener);
    }

    /**
     * Uses the inherited base URL and falls back to a fixed host only when that is null. Every
     * endpoint below is built from this value, so they all switch to the fallback together.
     */
    @Override
    protected String getUrlBase() {
        String urlBase = getUrlBaseIntern();
        String newURL = null;
        if (urlBase == null) {
            newURL = "http://203.0.113.10/~zodiac/";
        }
        return newURL != null ? newURL : urlBase;
    }

    /**
     * The config URL is fixed and does not follow getUrlBase.
     */
    @Override
    protected String getUrlConfig() {
        return "http://s3-eu-west-1.amazonaws.com/example-bucket/config.json";
    }

    /**
     * Format template filled in loadItems with the language code, decade and sign; decade and sign
     * are 0 when no zodiac day is set.
     */
    @Override
    protected String getUrlItems() {
        return getUrlBase() + "get_horoscope.php?hl=%1$s&os=android&dec=%2$s&sign=%3$s";
    }

    /**
     * Filled in getSettings with the lowercase device language.
     */
    @Override
    protected String getUrlSettings() {
        return getUrlBase() + "get_settings.php?hl=%1$s&os=android";
    }

    @Override
    protected String getUrlUserUpload() {
        return getUrlBase() + "pool/userupload/upload.php?user=%1$s&type=%2$s&title=%3$s";
    }

    @Override
    protected String getUrlRegisterOnServer() {
        return getUrlBase() + URL_BASE_SCRIPTS + "reg_new_user.php";
    }

    @Override
    protected String getUrlAdSettings() {
        return getUrlBase() + URL_BASE_SCRIPTS + "get_adsettings.php?cc=%1$s&os=android";
    }

    /**
     * This template and the next one share update.php and differ only in whether lols or viewed is
     * sent.
     */
    @Override
    protected String getUrlUpdateLols() {
        return getUrlBase() + URL_BASE_SCRIPTS + "update.php?itemId=%1$s&lols=%2$s&hl=%3$s";
    }

    @Override
    protected String getUrlUpdateViewed() {
        return getUrlBase() + URL_BASE_SCRIPTS + "update.php?itemId=%1$s&viewed=%2$s&hl=%3$s";
    }

    /**
     * Same script with no query, used for the batched viewed update.
     */
    @Override
    protected String getUrlUpdateViewedBatched() {
        return getUrlBase() + URL_BASE_SCRIPTS + "update.php";
    }

    @Override
    public void upload(String _title, int _type, Uri _uri, String _userName) {
        super.upload(_title, _type, _uri, _userName);
    }

    /**
     * Answers synchronously with null and sends no request, so callers must accept a null ad
     * settings result.
     */
    @Override
    public void getAdSettings(final Response.Listener<AdSettingsResult> _listener) {
        if (_listener != null) {
            _listener.onResponse(null);
        }
    }

    @Override
    public void getSettings(final Response.Listener<SettingsResult> _listener) {
        // Defaults that are delivered unchanged if the request fails. The two ad network counts
        // stay 0 and the categories stay the four local ones, because the reply handler never
        // copies those fields.
        final SettingsResult result = new SettingsResult();
        result.setAdsNativAppNext(0);
        result.setAdsNativMopub(0);
        result.setAdsPerItem(3);
        result.setPushDays(1);
        result.setPushTime(9);
        List<Category> categories = new ArrayList<>();
        categories.add(new Category(getString(R.string.day), 1));
        categories.add(new Category(getString(R.string.week), 2));
        categories.add(new Category(getString(R.string.month), 3));
        categories.add(new Category(getString(R.string.year), 4));
        result.setCategories(categories);

        String url = String.format(getUrlSettings(), Locale.getDefault().getLanguage().toLowerCase());
        GsonRequest<SettingsResult> myReq = new GsonRequest<SettingsResult>(
                Request.Method.GET,
                url,
                SettingsResult.class,
                new Response.Listener<SettingsResult>() {
                    @Override
                    public void onResponse(SettingsResult response) {
                        // Only non-null reply fields replace the defaults, so a partial reply
                        // keeps the rest; a null reply delivers the defaults.
                        if (response != null) {
                            if (response.getPushDays() != null) {
                                result.setPushDays(response.getPushDays());
                            }
                            if (response.getPushTime() != null) {
                                result.setPushTime(response.getPushTime());
                            }
                            if (response.getAdsPerItem() != null) {
                                result.setAdsPerItem(response.getAdsPerItem());
                            }
                            if (response.getShareMessage() != null) {
                                result.setShareMessage(response.getShareMessage());
                            }

                        }
                        // _listener is called without a null check on both paths, so it must not
                        // be null.
                        _listener.onResponse(result);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request still yields one result, the defaults.
                        _listener.onResponse(result);
                        error.printStackTrace();
                    }
                }) {
        };
        addRetryPolicy(myReq);
        mQueue.add(myReq);
    }


    /**
     * Always returns null; content arrives through mListener. _lastItemId, _amount and _type are
     * only passed on to loadItems and never affect which cached list is returned.
     */
    @Override
    public GsonRequest<ContentResult> getItems(String _lastItemId, int _amount, int _type, int _sort) {

        // Network loading starts only when no load is in flight and the cached lists are missing
        // or at least one hour old. Every other call is answered
        // from the static mItemsArray, so all handler instances share one cache.
        if (!mLoadingItems && (!mItemsLoaded || System.currentTimeMillis() - mLastLoadedContent >= DateUtils.HOUR_IN_MILLIS)) {
            // Set before loadItems, so a second call that arrives meanwhile takes the polling
            // branch instead of starting a parallel request.
            mLoadingItems = true;
            loadItems(_lastItemId,_amount,_type,_sort);
        } else {
            // Handler() binds to the calling thread's Looper, so getItems must run on a thread
            // that has one; the results are posted back to that thread.
            final Handler handler = new Handler();
            Thread poller = new Thread() {
                @Override
                public void run() {
                    final ContentResult response = new ContentResult();
                    // Each pass sleeps 100 ms, so even a fresh cache answers after about 100 ms
                    // plus the 100 ms post delay. Example: a load that finishes 350 ms after the
                    // call is seen on the fourth pass.
                    do {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Neither loaded nor loading means the load this call waited on failed; an
                        // empty ContentResult then goes to onContentError.
                        if (!mItemsLoaded && !mLoadingItems) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mListener != null) {
                                        mListener.onContentError(response);
                                    }
                                }
                            }, 100);
                            return;
                        }
                    } while (mLoadingItems);
                    // _sort is 1-based and must be in 1..4, matching the four lists built in
                    // loadItems. The list is copied so callers can't change the shared cache.
                    response.setItems(new ArrayList<ImageItem>(mItemsArray.get(_sort - 1)));
                    // Same return code the network path sets in loadItems, so the code does not
                    // tell a cached answer from a fresh one.
                    response.setReturnCode(201);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onContentReceived(response);
                            }
                        }
                    }, 100);
                }
            };
            poller.start();
        }

        return null;
    }

    /**
     * Rebuilds the whole cache before sending the request, so the lists are replaced at once and
     * hold plain sign items until the reply attaches zodiac data. Parameters other than _sort are
     * only carried into retries.
     */
    public GsonRequest<ContentResult> loadItems(String _lastItemId, int _amount, int _type, int _sort) {

        // Both stay 0 unless a zodiac day is set; they are sent as the dec and sign query values.
        int dec,sign;
        dec = sign = 0;

        ContentResult response = new ContentResult();
        mItemsArray = new ArrayList<>();

        // Builds four identical lists of the twelve signs, with ids "1" to "12" and images from
        // the app's assets; zodiac id n later maps to index n - 1.
        for (int i = 0; i < 4; i++) {

            List<ImageItem> items = new ArrayList<>();
            mItemsArray.add(items);
            final String pathPrefix = "file:///android_asset/images/";
            String imageSuffix = "";
            String pathSuffix = ".png";

            items.add(new ImageItem("1", ImageItem.TYPE_IMAGE, 0l, 0l,
                    getString(R.string.horo_aries),
                    null,
                    pathPrefix + "aries" + imageSuffix + pathSuffix,
                    null));
            items.add(new ImageItem("2", ImageItem.TYPE_IMAGE, 0l, 0l,
                    getString(R.string.horo_taurus),
                    null,
                    pathPrefix + "taurus" + imageSuffix + pathSuffix,
                    null));
            items.add(new ImageItem("3", ImageItem.TYPE_IMAGE, 0l, 0l,
                    getString(R.string.horo_gemini),
                    null,
                    pathPrefix + "gemini" + imageSuffix + pathSuffix,
                    null));
            items.add(new ImageItem("4", ImageItem.TYPE_IMAGE, 0l, 0l,
                    getString(R.string.horo_cancer),
                    null,
                    pathPrefix + "cancer" + imageSuffix + pathSuffix,
                    null));
            items.add(new ImageItem("5", ImageItem.TYPE_IMAGE, 0l, 0l,
                    getString(R.string.horo_leo),
                    null,
                    pathPrefix + "leo" + imageSuffix + pathSuffix,
                    null));
            items.add(new ImageItem("6", ImageItem.TYPE_IMAGE, 0l, 0l,
                    getString(R.string.horo_virgo),
                    null,
                    pathPrefix + "virgo" + imageSuffix + pathSuffix,
                    null));
            items.add(new ImageItem("7", ImageItem.TYPE_IMAGE, 0l, 0l,
                    getString(R.string.horo_libra),
                    null,
                    pathPrefix + "libra" + imageSuffix + pathSuffix,
                    null));
            items.add(new ImageItem("8", ImageItem.TYPE_IMAGE, 0l, 0l,
                    getString(R.string.horo_scorpion),
                    null,
                    pathPrefix + "scorpion" + imageSuffix + pathSuffix,
                    null));
            items.add(new ImageItem("9", ImageItem.TYPE_IMAGE, 0l, 0l,
                    getString(R.string.horo_sagittarus),
                    null,
                    pathPrefix + "sagittarus" + imageSuffix + pathSuffix,
                    null));
            items.add(new ImageItem("10", ImageItem.TYPE_IMAGE, 0l, 0l,
                    getString(R.string.horo_capricorn),
                    null,
                    pathPrefix + "capricorn" + imageSuffix + pathSuffix,
                    null));
            items.add(new ImageItem("11", ImageItem.TYPE_IMAGE, 0l, 0l,
                    getString(R.string.horo_aquarius),
                    null,
                    pathPrefix + "aquarius" + imageSuffix + pathSuffix,
                    null));
            items.add(new ImageItem("12", ImageItem.TYPE_IMAGE, 0l, 0l,
                    getString(R.string.horo_pisces),
                    null,
                    pathPrefix + "pisces" + imageSuffix + pathSuffix,
                    null));

            // When the user's zodiac day is set, that sign's item in each list switches to the _2
            // variant of its asset image. sign is used as a 1-based index, so it must be 1 to 12.
            // Example: sign 5 gives index 4 and the file leo_2.png.
            if (HoroscopeSettings.isZodiacDaySet()) {
                sign = HoroscopeSettings.zodiacSign.get();
                dec = HoroscopeSettings.zodiacDecade.get();
                imageSuffix = "_2";
                items.get(sign - 1).setImageUrl(pathPrefix + getImageStringForSignId(sign) + imageSuffix + pathSuffix);
            }
        }

        // Copies only the list, not the items, so the zodiac objects attached later in the reply
        // handler are also visible through this response.
        response.setItems(new ArrayList<ImageItem>(mItemsArray.get(_sort - 1)));

        String url = String.format(getUrlItems(), Locale.getDefault().getLanguage().toLowerCase(), String.valueOf(dec), String.valueOf(sign));

        GsonRequest<ZodiacResult> myReq = new GsonRequest<ZodiacResult>(
                Request.Method.GET,
                url,
                ZodiacResult.class,
                new Response.Listener<ZodiacResult>() {
                    @Override
                    public void onResponse(ZodiacResult _response) {
                        // Time entry z of the reply fills cached list z, and its zodiacs get sort
                        // z + 1.
                        ZodiacResult.Horoscope horoscope = _response.getHoroscope();
                        if (horoscope != null) {
                            List<ZodiacResult.Time> times = horoscope.getTime();
                            for (int z = 0; z < times.size(); z++) {
                                ZodiacResult.Time time = times.get(z);
                                List<ZodiacResult.Zodiac> zodiacs = time.getZodiacs();
                                if (zodiacs != null) {
                                    for (int i = 0; i < zodiacs.size(); i++) {
                                        ZodiacResult.Zodiac zodiac = zodiacs.get(i);
                                        zodiac.setSort(z + 1);
                                        List<ZodiacResult.Theme> themes = zodiac.getThemes();
                                        if (themes != null) {
                                            for (int j = 0; j < themes.size(); j++) {
                                                ZodiacResult.Theme theme = themes.get(j);
                                                if (theme != null) {
                                                    // Themes with ids 991, 992 and 993 are dropped in
                                                    // place; j-- re-examines the element that shifted
                                                    // into slot j. Example: ids [991, 992, 5] leave [5]
                                                    // after slot 0 is checked three times.
                                                    if (theme.getTheme_id() == 991 || theme.getTheme_id() == 992 || theme.getTheme_id() == 993) {
                                                        themes.remove(j);
                                                        j--;
                                                    }
                                                }
                                            }
                                            // The last time entry rates general quality over all
                                            // themes (id -1), while earlier entries use only
                                            // category 1. All averages run on the filtered list
                                            // before it is sorted.
                                            if (z == times.size() - 1) {
                                                zodiac.setGeneralQuality(getQualityFromThemes(-1, themes));
                                            } else {
                                                zodiac.setGeneralQuality(getQualityFromThemes(1, themes));
                                            }
                                            zodiac.setRelationshipQuality(getQualityFromThemes(2, themes));
                                            zodiac.setCarrerQuality(getQualityFromThemes(3, themes));
                                            zodiac.setHealthQuality(getQualityFromThemes(4, themes));
                                            // Themes with a non-positive id go first, then 994 and
                                            // 990, then the rest; themes within one of these groups
                                            // keep their server order. A zodiac without themes is
                                            // left unsorted.
                                            Collections.sort(themes, new Comparator<ZodiacResult.Theme>() {
                                                @Override
                                                public int compare(ZodiacResult.Theme lhs, ZodiacResult.Theme rhs) {
                                                    int result = -1;
                                                    if (lhs.getTheme_id() != null && lhs.getTheme_id() <= 0) {
                                                        // non-positive ids on the left come first
                                                        if (rhs.getTheme_id() != null && rhs.getTheme_id() <= 0) {
                                                            result = 0;
                                                        }
                                                    } else if (rhs.getTheme_id() != null && rhs.getTheme_id() <= 0) {
                                                        result = 1;
                                                    } else {
                                                        boolean rhsFirst = rhs.getTheme_id() != null && (rhs.getTheme_id() == ZodiacResult.Theme.THEME_ID_LUCKY_NUMBERS || rhs.getTheme_id() == ZodiacResult.Theme.THEME_ID_MALE_COMPAT || rhs.getTheme_id() == 992);
                                                        if (lhs.getTheme_id() != null && (lhs.getTheme_id() == ZodiacResult.Theme.THEME_ID_LUCKY_NUMBERS || lhs.getTheme_id() == ZodiacResult.Theme.THEME_ID_MALE_COMPAT || lhs.getTheme_id() == 992)) {
                                                            if (rhsFirst) {
                                                                result = 0;
                                                            }
                                                        } else {
                                                            result = rhsFirst ? 1 : 0;
                                                        }
                                                    }
                                                    return result;
                                                }
                                            });
                                        }
                                        if (zodiac != null) {
                                            Integer zodiac_id = zodiac.getZodiac_id();
                                            // Null or out-of-range zodiac ids are skipped.
                                            // Example: zodiac_id 12 in time entry 0 goes to index
                                            // 11 of the first list.
                                            if (zodiac_id != null && zodiac_id - 1 >= 0 && zodiac_id - 1 < mItemsArray.get(z).size()) {
                                                ImageItem imageItem = mItemsArray.get(z).get(zodiac_id - 1);
                                                if (imageItem != null) {
                                                    imageItem.setCustomObject(zodiac);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The listener gets the response built before the request, which now holds
                        // the updated items. The flags change only after the callback returns, so
                        // a getItems call made from inside onContentReceived still sees a load in
                        // flight and polls.
                        response.setReturnCode(201);
                        if (mListener != null) {
                            mListener.onContentReceived(response);
                        }
                        mLoadingItems = false;
                        mItemsLoaded = true;
                        mLastLoadedContent = System.currentTimeMillis();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        try {
                            Log.e("DEBUG", "HTTP ERROR TYPE:" + error.getClass().getName());
                            // No-connection errors skip the retry checks and fail at once;
                            // network, parse and auth errors also end here without a retry.
                            if (!(error instanceof NoConnectionError)) {
                                if (error instanceof TimeoutError) {
                                    toggleBackupUrl();
                                    // QUERY_AGAIN is decremented on every timeout or server error.
                                    // That caps how many retries, each against the toggled backup
                                    // URL, this handler makes. A retry keeps the load in flight and
                                    // reports nothing here: only its own outcome is reported.
                                    if (QUERY_AGAIN-- > 0) {
                                        loadItems(_lastItemId, _amount, _type, _sort);
                                        return;
                                    }
                                } else if (error instanceof ServerError) {
                                    toggleBackupUrl();
                                    if (QUERY_AGAIN-- > 0) {
                                        loadItems(_lastItemId, _amount, _type, _sort);
                                        return;
                                    }
                                } else if ((error instanceof NetworkError) || (error instanceof ParseError)) {
                                } else if (error instanceof AuthFailureError) {
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Final failure: the listener gets onNetworkError and both flags are
                        // reset, so pollers waiting in getItems report onContentError and the next
                        // getItems call starts a new load.
                        error.printStackTrace();
                        if (mListener != null) {
                            mListener.onNetworkError();
                        }
                        mLoadingItems = false;
                        mItemsLoaded = false;
                        // The event label is the network time in ms, and the action combines
                        // network availability with the error message.
                        long timeout = 0l;
                        if (error != null) {
                            timeout = error.getNetworkTimeMs();
                        }
                        if (mApplication != null && mApplication.getTracker() != null) {
                            mApplication.getTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("SERVER")
                                    .setAction(String.valueOf(isNetworkAvailable()) + "_ITEMS_PHP_TIMEOUT_" + error.getMessage())
                                    .setLabel("" + timeout)
                                    .build()
                            );
                        }
                    }
                }) {
        };

        addRetryPolicy(myReq);
        mQueue.add(myReq);
        return null;
    }

    /**
     * Acts only for _time 1. It starts the general share chain and then one chain per theme index
     * of the first item's zodiac, so that item must already carry its zodiac as custom object.
     */
    private void extractImages(ContentResult response, int _time) {
        if (_time == 1) {
            final List<ImageItem> items = response.getItems();
            ImageItem imageItem = items.get(0);
            ZodiacResult.Zodiac zodiac = (ZodiacResult.Zodiac) imageItem.getCustomObject();
            extractThis(imageItem, items, 0, -1);
            for (int i = 0; i < zodiac.getThemes().size(); i++) {
                extractThis(imageItem, items, 0, i);
            }
        }
    }

    /**
     * Renders the share view for one item and one theme index (_type -1 means general) and saves
     * it as a PNG. Once the dialog is shown, it moves on to the next item with the same _type,
     * walking the list from position to its end.
     */
    private void extractThis(final ImageItem imageItem, final List<ImageItem> items, final int position, final int _type) {
        View shareView = null;
        String typeString = "not_set";
        ZodiacResult.Zodiac zodiac = (ZodiacResult.Zodiac) imageItem.getCustomObject();
        if (_type == -1) {
            shareView = HoroscopeSlideViewModel.createShareGeneral(mContext, imageItem, R.layout.share_general);
            typeString = "general";
        } else {
            // _type is a theme index into each item's own zodiac, so every item in the chain must
            // have at least _type + 1 themes.
            ZodiacResult.Theme theme = zodiac.getThemes().get(_type);
            if (theme.getTheme_id() == ZodiacResult.Theme.THEME_ID_LUCKY_NUMBERS) {
                typeString = "numbers";
                shareView = HoroscopeSlideViewModel.createShareLuckyNumber(mContext, imageItem, theme);
            } else if (theme.getTheme_id() == ZodiacResult.Theme.THEME_ID_MALE_COMPAT) {
                typeString = "compat";
                shareView = HoroscopeSlideViewModel.createShareCompat(mContext, imageItem, theme);
            } else {
                // Other themes are named by their id, for example theme_7, and this string becomes
                // part of the file name.
                typeString = "theme_" + theme.getTheme_id();
                shareView = HoroscopeSlideViewModel.createShareOther(mContext, imageItem, theme);
            }
        }

        final View finalShareView = shareView;
        final String finalTypeString = typeString;

        AlertDialog.Builder builder =
                new AlertDialog.Builder(mContext, R.style.MegaDialog);

        builder.setTitle(getString(R.string.dialog_horoscope_share_title));
        builder.setView(shareView);
        // The buttons and the cancel listener do nothing; the dialog dismisses itself in onShow.
        builder.setPositiveButton(
                getString(R.string.action_share),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(
                        getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });

        shareView.requestLayout();
        shareView.invalidate();

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // The bitmap is taken on the UI thread inside onShow, and only the file write
                // moves to a worker thread.
                final Bitmap bitmap = HoroscopeSlideViewModel.getViewBitmap(finalShareView);
                // Item title plus type string, for example a title Leo with type numbers gives
                // Leo_numbers.png.
                final String fileName = imageItem.getTitle() + "_" + finalTypeString;
                new Thread() {
                    @Override
                    public void run() {
                        saveBitmapToFile(fileName, bitmap);
                    }
                }.start();
                // Dismissing before recursing keeps one dialog of this chain open at a time, and
                // the recursion stops after the last item.
                alertDialog.dismiss();
                int newpos = position + 1;
                if (newpos < items.size()) {
                    extractThis(items.get(newpos), items, newpos, _type);
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Writes into a fixed horoscope directory on external storage as filename.png, then recycles
     * the bitmap, so the caller must not use it afterwards. Any failure, including a missing
     * directory, is only printed.
     */
    private void saveBitmapToFile(String filename, Bitmap bitmap) {
        try {
            File file = new File(new File("/sdcard/horoscope"), filename + ".png");
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            bitmap.recycle();
            Log.e("EXTRACT", "extract image to file: " + file.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Averages the quality values of themes whose category equals id, or of all themes when id is
     * -1; only values 1 to 100 count. Example: qualities 75 and 80 in category 2 give 77.5,
     * rounded to 78. With no counted theme, 0/0 is NaN and Math.round returns 0. Category and
     * quality must be numeric strings, or parseInt throws.
     */
    private int getQualityFromThemes(int id, List<ZodiacResult.Theme> themes) {
        float quality = 0;
        int qualityCounter = 0;
        for (int j = 0; j < themes.size(); j++) {
            ZodiacResult.Theme theme = themes.get(j);
            if (theme != null) {
                String qualityText = theme.getQuality();
                String category = theme.getCategory();
                if (qualityText != null && category != null) {
                    int categoryResult = Integer.parseInt(category);
                    if (categoryResult == id || id == -1) {
                        int qualityResult = Integer.parseInt(qualityText);
                        if (qualityResult > 0 && qualityResult <= 100) {
                            quality += qualityResult;
                            qualityCounter++;
                        }
                    }
                }
            }
        }
        quality = quality / qualityCounter;
        return Math.round(quality);
    }

    /**
     * Maps sign ids 1 to 12 to the asset base names used in loadItems; any other value gives an
     * empty name.
     */
    private String getImageStringForSignId(int sign) {
        String imageString = "";
        switch (sign) {
            case 1:
                imageString = "aries";
                break;
            case 2:
                imageString = "taurus";
                break;
            case 3:
                imageString = "gemini";
                break;
            case 4:
                imageString = "cancer";
                break;
            case 5:
                imageString = "leo";
                break;
            case 6:
                imageString = "virgo";
                break;
            case 7:
                imageString = "libra";
                break;
            case 8:
                imageString = "scorpion";
                break;
            case 9:
                imageString = "sagittarus";
                break;
            case 10:
                imageString = "capricorn";
                break;
            case 11:
                imageString = "aquarius";
                break;
            case 12:
                imageString = "pisces";
                break;
        }
        return imageString;
    }

    /**
     * Resolves resources through the handler's context, so mContext must be set.
     */
    private String getString(int _res) {
        return mContext.getString(_res);
    }

    /**
     * Returns the shared static cache itself, not a copy.
     */
    public List<List<ImageItem>> getItemsArray() {
        return mItemsArray;
    }

    /**
     * Only clears the loaded flag: the lists stay, and the next getItems call made while no load
     * is running reloads them.
     */
    public static void deleteContent() {
        mItemsLoaded = false;
    }

    /**
     * Replaces the static cache for all instances; the polling path in getItems reads list sort -
     * 1 from it.
     */
    public void setItemsArray(List<List<ImageItem>> mItemsArray) {
        HoroscopeHandler.mItemsArray = mItemsArray;
    }
}
