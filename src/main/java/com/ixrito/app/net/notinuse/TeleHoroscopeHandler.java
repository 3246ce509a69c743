/*
 * Supplies horoscope content to the app's content-handler contract. Ad settings and general
 * settings are built in memory rather than fetched, and each is handed to its listener through a
 * Handler after 50 ms. getItems builds twelve fixed zodiac items from bundled asset images, then
 * sends one remote request per sign. Each reply is parsed into a TeleHoroscopeResult, whose flash
 * writes the text into the matching item, and a shared counter delivers the whole ContentResult to
 * mListener once all twelve requests have ended. Methods that post through a Handler must be
 * called on a thread with a Looper, because new Handler() binds to the calling thread.
 */
package com.ixrito.app.net.notinuse;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixrito.app.R;
import com.ixrito.app.net.AdItem;
import com.ixrito.app.net.AdSettingsResult;
import com.ixrito.app.net.Category;
import com.ixrito.app.net.ContentHandler;
import com.ixrito.app.net.ContentResult;
import com.ixrito.app.net.GsonRequest;
import com.ixrito.app.net.SettingsResult;
import com.ixrito.app.net.model.ImageItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class TeleHoroscopeHandler extends ContentHandler {

    /**
     * Path segment shared by the registration, settings and update script URLs below.
     */
    private static final String URL_BASE_SCRIPTS = "phpScripts/";
    private ContentResult mLastResposne;

    public TeleHoroscopeHandler(Context _context, ContentListener _listener) {

        super(_context, _listener);
    }

    @Override
    protected String getUrlBase() {
        // Every non-null URL in this class is built on this base, so changing it moves all
        // requests.
        return "http://mobile-gw.telemaque.fr/";
    }

    @Override
    protected String getUrlConfig() {
        return null;
    }

    @Override
    protected String getUrlUserUpload() {
        // Positional placeholders for String.format: %1$s user, %2$s type, %3$s title.
        return getUrlBase() + "pool/userupload/upload.php?user=%1$s&type=%2$s&title=%3$s";
    }

    @Override
    protected String getUrlRegisterOnServer() {
        return getUrlBase() + URL_BASE_SCRIPTS + "reg_new_user.php";
    }

    @Override
    protected String getUrlSettings() {

        // %1$s fills the hl query parameter; the os value is fixed to android.
        return getUrlBase() + URL_BASE_SCRIPTS + "get_settings.php?hl=%1$s&os=android";
    }

    @Override
    protected String getUrlAdSettings() {
        return getUrlBase() + URL_BASE_SCRIPTS + "get_adsettings.php?cc=%1$s&os=android";
    }

    @Override
    protected String getUrlItems() {

        // Five positional arguments, filled in getItems: %1$s sign id, %2$s type, %3$s date, %4$s
        // locale country and %5$s language. Every other query value is fixed text in the template.
        return getUrlBase() + "ws_pub/ihoroscope.php?output=json&os=android"
                + "&sign_id=%1$s&type=%2$s&today=%3$s&oudid=YOUR_OUDID&hwuid=000000000000000&dt=&sku=101&v=3.5&hw=samsung&locale=%4$s&lang=%5$s&c=0.0,0.0&tz=-5.0&jb=1&enc=1&nonce=1430812952.760&hash=YOUR_HASH";
    }

    @Override
    protected String getUrlUpdateLols() {

        // Same update script as the viewed counters, but this template sends a lols value as %2$s.
        return getUrlBase() + URL_BASE_SCRIPTS + "update.php?itemId=%1$s&lols=%2$s&hl=%3$s";
    }

    @Override
    protected String getUrlUpdateViewed() {

        return getUrlBase() + URL_BASE_SCRIPTS + "update.php?itemId=%1$s&viewed=%2$s&hl=%3$s";
    }

    @Override
    protected String getUrlUpdateViewedBatched() {

        // Same template as getUrlUpdateViewed.
        return getUrlBase() + URL_BASE_SCRIPTS + "update.php?itemId=%1$s&viewed=%2$s&hl=%3$s";
    }


    @Override
    public void upload(String _title, int _type, Uri _uri, String _userName) {
    }

    @Override
    public void getAdSettings(Response.Listener<AdSettingsResult> _listener) {
        // Fixed ad settings built locally: ads active, first entry 3, interval 3, and a list
        // holding a single default AdItem.
        final AdSettingsResult result = new AdSettingsResult();
        result.setActive(1);
        result.setFirstEntry(3);
        result.setInterval(3);

        List<AdItem> ads = new ArrayList<>();
        ads.add(new AdItem());

        result.setAds(ads);

        // The 50 ms delayed post keeps the callback asynchronous, as a network reply would be, and
        // runs it on the thread that called this method; a null listener is skipped.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (_listener != null)
                    _listener.onResponse(result);

            }
        }, 50);
    }

    @Override
    public void getSettings(Response.Listener<SettingsResult> _listener) {
        // Fixed settings: ad counts, push values and four categories with ids 0 to 3, delivered
        // the same way as in getAdSettings.
        final SettingsResult result = new SettingsResult();
        result.setAdsNativAppNext(5);
        result.setAdsNativMopub(10);

        result.setAdsPerItem(5);
        result.setPushDays(1);
        result.setPushTime(9);
        List<Category> categories = new ArrayList<Category>();
        categories.add(new Category("Tag", 0));
        categories.add(new Category("Woche", 1));
        categories.add(new Category("Monat", 2));
        categories.add(new Category("Jahr", 3));
        result.setCategories(categories);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (_listener != null)
                    _listener.onResponse(result);

            }
        }, 50);
    }

    @Override
    public GsonRequest<ContentResult> getItems(String _lastItemId, int _amount, final int _type, final int _sort) {
        // The response shares the items list, so messages written into the items later appear in
        // the delivered result without setting the list again.
        final ContentResult response = new ContentResult();

        final List<ImageItem> items = new ArrayList<ImageItem>();

        response.setItems(items);
        // Return code 201 is set before any request is made and is not changed when requests fail.
        response.setReturnCode(201);

        String pathPrefix = "file:///android_asset/images/";
        String imageSuffix = "";
        // Image suffix by sort: 1 gives "_3", 2 gives "_2", anything else none. For sort 1 the
        // first item's image path ends in aries_3.png.
        if (_sort == 1) {
            imageSuffix = "_3";
        } else if (_sort == 2) {
            imageSuffix = "_2";
        }

        String pathSuffix = ".png";

        // There are twelve items with ids "01" to "12". Each id is also sent as the sign_id of its
        // request, so it decides which reply fills which item.
        items.add(new ImageItem("01", ImageItem.TYPE_IMAGE, 0l, 0l, getString(R.string.horo_aries), null, pathPrefix
                + "aries" + imageSuffix + pathSuffix, null));
        items.add(new ImageItem("02", ImageItem.TYPE_IMAGE, 0l, 0l, getString(R.string.horo_taurus), null, pathPrefix
                + "taurus" + imageSuffix + pathSuffix, null));
        items.add(new ImageItem("03", ImageItem.TYPE_IMAGE, 0l, 0l, getString(R.string.horo_gemini), null, pathPrefix
                + "gemini" + imageSuffix + pathSuffix, null));
        items.add(new ImageItem("04", ImageItem.TYPE_IMAGE, 0l, 0l, getString(R.string.horo_cancer), null, pathPrefix
                + "cancer" + imageSuffix + pathSuffix, null));
        items.add(new ImageItem("05", ImageItem.TYPE_IMAGE, 0l, 0l, getString(R.string.horo_leo), null, pathPrefix
                + "leo" + imageSuffix + pathSuffix, null));
        items.add(new ImageItem("06", ImageItem.TYPE_IMAGE, 0l, 0l, getString(R.string.horo_virgo), null, pathPrefix
                + "virgo" + imageSuffix + pathSuffix, null));
        items.add(new ImageItem("07", ImageItem.TYPE_IMAGE, 0l, 0l, getString(R.string.horo_libra), null, pathPrefix
                + "libra" + imageSuffix + pathSuffix, null));
        items.add(new ImageItem("08", ImageItem.TYPE_IMAGE, 0l, 0l, getString(R.string.horo_scorpion), null, pathPrefix
                + "scorpion" + imageSuffix + pathSuffix, null));
        items.add(new ImageItem("09", ImageItem.TYPE_IMAGE, 0l, 0l, getString(R.string.horo_sagittarus), null, pathPrefix
                + "sagittarus" + imageSuffix + pathSuffix, null));
        items.add(new ImageItem("10", ImageItem.TYPE_IMAGE, 0l, 0l, getString(R.string.horo_capricorn), null, pathPrefix
                + "capricorn" + imageSuffix + pathSuffix, null));
        items.add(new ImageItem("11", ImageItem.TYPE_IMAGE, 0l, 0l, getString(R.string.horo_aquarius), null, pathPrefix
                + "aquarius" + imageSuffix + pathSuffix, null));
        items.add(new ImageItem("12", ImageItem.TYPE_IMAGE, 0l, 0l, getString(R.string.horo_pisces), null, pathPrefix
                + "pisces" + imageSuffix + pathSuffix, null));

        // Created here, before the worker thread starts, so it binds to the caller's Looper and
        // the final delivery runs on the calling thread.
        final Handler handler = new Handler();
        // Counts ended requests from both the success and the error callbacks; atomic increments
        // keep the count exact whichever thread the callbacks run on.
        final AtomicInteger finished = new AtomicInteger();
        // A background thread builds and enqueues the twelve requests, so getItems returns at
        // once.
        Thread thread = new Thread() {

            @Override
            public void run() {
                for (int i = 0; i < items.size(); i++) {
                    final ImageItem imageItem = items.get(i);

                    // Locale.US keeps the digits and separators of the yyyy-MM-dd date independent
                    // of the device locale.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                    String today = formatter.format(new Date(System.currentTimeMillis()));

                    String type = "0";

                    // Only sort 4 requests type 1; TeleHoroscopeResult.flash also treats sort 4
                    // specially, by joining all categories.
                    if (_sort == 4) {
                        type = "1";
                    }

                    // Country and language come from the device's default locale; for example, a
                    // device set to German in Germany sends DE and de.
                    String url = String.format(getUrlItems(), imageItem.getId(), type, today, Locale.getDefault()
                            .getCountry(), Locale.getDefault().getLanguage());

                    // the content is delivered once the requests of all twelve signs have finished
                    GsonRequest<TeleHoroscopeResult> myReq = new GsonRequest<TeleHoroscopeResult>(
                            Request.Method.GET, url,
                            TeleHoroscopeResult.class,

                            new Response.Listener<TeleHoroscopeResult>() {
                                @Override
                                public void onResponse(final TeleHoroscopeResult _response) {
                                    // A null parsed reply leaves the item's message unset but
                                    // still counts toward completion.
                                    if (_response != null)
                                        _response.flash(imageItem, _sort);
                                    // Completion waits for all twelve callbacks, in whatever
                                    // order they arrive.
                                    if (finished.incrementAndGet() == items.size()) {
                                        // Only the callback that raises the count to twelve posts
                                        // the delivery, so mListener is called once per getItems
                                        // call.
                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (mListener != null)
                                                    mListener.onContentReceived(response);

                                            }
                                        });

                                    }
                                }

                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // An error still counts as finished, so the listener is always
                            // called once all twelve requests end, whether they succeed or fail.
                            if (finished.incrementAndGet() == items.size()) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (mListener != null)
                                            mListener.onContentReceived(response);

                                    }
                                });

                            }
                        }
                    }) {

                    };
                    // addRetryPolicy comes from ContentHandler and is applied before the request
                    // joins mQueue.
                    addRetryPolicy(myReq);
                    mQueue.add(myReq);

                }
            }

        };
        thread.start();

        // Returns null; the result reaches the caller only through mListener.onContentReceived.
        return null;

    }

    /**
     * Resolves the sign names from string resources through the handler's context.
     */
    private String getString(int _res) {
        return mContext.getString(_res);

    }

}
