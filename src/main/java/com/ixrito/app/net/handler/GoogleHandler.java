/*
 * Serves this app's content from a public image search service instead of an app server. Settings
 * and ad settings are built in code and handed straight to the listener. getItems(4 args) maps the
 * 1-based _sort to a category from the application's server settings, picks a random keyword from
 * it and passes the encoded term to getItems(6 args). That method builds the search URL, queues a
 * GsonRequest on the shared mQueue and routes the converted result to mListener. The other URLs
 * share a base taken from Settings.serverUrlBase or a fixed fallback, and upload and update do
 * nothing.
 */
package com.ixrito.app.net.handler;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.ixrito.app.net.AdItem;
import com.ixrito.app.net.AdSettingsResult;
import com.ixrito.app.net.Category;
import com.ixrito.app.net.ContentHandler;
import com.ixrito.app.net.ContentResult;
import com.ixrito.app.net.GsonRequest;
import com.ixrito.app.net.SettingsResult;
import com.ixrito.app.net.UpdateRequest;
import com.ixrito.app.net.google.GoogleResult;
import com.ixrito.app.util.settings.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class GoogleHandler extends ContentHandler {
    /**
     * Path segment placed between the base URL and each script name.
     */
    private static final String URL_BASE_SCRIPTS = "phpScripts/";

    public GoogleHandler(Context _context, ContentListener _listener) {
        super(_context, _listener);
    }

    @Override
    protected String getUrlBase() {
        // A value stored in Settings.serverUrlBase takes precedence, and only null falls back to
        // the built-in search host, so an empty stored string is returned as is.
        String serverUrlBase = Settings.serverUrlBase.get();
        if (serverUrlBase == null)
            serverUrlBase = "https://ajax.googleapis.com/";
        return serverUrlBase;
    }

    @Override
    protected String getUrlConfig() {
        // This handler has no config URL, so callers get null.
        return null;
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
    protected String getUrlSettings() {
        return getUrlBase() + URL_BASE_SCRIPTS + "get_settings.php?hl=%1$s&os=android";
    }

    @Override
    protected String getUrlAdSettings() {
        return getUrlBase() + URL_BASE_SCRIPTS + "get_adsettings.php?cc=%1$s&os=android";
    }

    @Override
    protected String getUrlItems() {
        // Positional placeholders: %1$s is the encoded search term, %2$s the lower-cased language
        // code and %3$s the start offset, which getItems fills in that order with String.format.
        return getUrlBase() + "ajax/services/search/images?v=1.0&q=%1$s&hl=%2$s&start=%3$s";
    }

    @Override
    protected String getUrlUpdateLols() {
        return getUrlBase() + URL_BASE_SCRIPTS + "update.php?itemId=%1$s&lols=%2$s&hl=%3$s";
    }

    @Override
    protected String getUrlUpdateViewed() {
        return getUrlBase() + URL_BASE_SCRIPTS + "update.php?itemId=%1$s&viewed=%2$s&hl=%3$s";
    }

    @Override
    protected String getUrlUpdateViewedBatched() {
        return getUrlBase() + URL_BASE_SCRIPTS + "update.php?viewed=%1$s&hl=%2$s";
    }

    @Override
    public void getSettings(Response.Listener<SettingsResult> _listener) {
        // Builds the settings locally without touching the network, so the listener gets the
        // result synchronously on the calling thread before this method returns.
        SettingsResult result = new SettingsResult();
        result.setShareMessage("Fucking Awesome");
        result.setAdsNativAppNext(5);
        result.setAdsNativMopub(10);
        result.setAdsPerItem(5);
        result.setPushDays(1);
        result.setPushTime(19);
        // Each Category gets a name, a number running 1 to 12 in list order and a keyword list.
        // getItems depends on this order, because _sort n selects the entry at index n - 1.
        List<Category> categories = new ArrayList<>();
        categories.add(new Category("Amateur", 1)
                .addKeywords("gridlfiend", "ex-girlfriend", "housewife", "sexy", "love", "fisten", "homemade", "blondinen", "german", "british", "lesbian", "dogging", "deep throat", "puke"));
        categories.add(new Category("Anal", 2)
                .addKeywords("girl", "white", "black", "scream", "big", "cock", "tits", "cream", "double penetration", "classic", "with love", "sandwitch", "xxl pussy", "big labia", "hairy"));
        categories.add(new Category("Milf", 3)
                .addKeywords("big", "cock", "white", "cream", "fisten", "german", "british", "swinger", "housewife", "black", "labia", "hariy", "fisting", "frensh", "british", " blond", "große muschi", "blasen", "großer schwanz", "rund"));
        categories.add(new Category("Creampie", 4)
                .addKeywords("big", "cock", "white", "cream", "fisten", "german", "british", "swinger", "housewife", "black", "labia", "hariy", "fisting", "frensh", "british", " blond", "große muschi", "blasen", "großer schwanz", "rund"));
        categories.add(new Category("Gangbang", 5)
                .addKeywords("big", "cock", "white", "cream", "fisten", "german", "british", "swinger", "housewife", "black", "labia", "hariy", "fisting", "frensh", "british", " blond", "große muschi", "blasen", "großer schwanz", "rund"));
        categories.add(new Category("Harry", 6)
                .addKeywords("big", "squirt", "cock", "white", "cream", "fisten", "german", "british", "swinger", "housewife", "black", "labia", "hariy", "fisting", "frensh", "british", " blond", "große muschi", "blasen", "großer schwanz", "rund"));
        categories.add(new Category("Swinger", 7)
                .addKeywords("big", "cock", "white", "cream", "fisten", "german", "british", "swinger", "housewife", "black", "labia", "hariy", "fisting", "frensh", "british", " blond", "große muschi", "blasen", "großer schwanz", "rund"));
        categories.add(new Category("Bukkake", 8)
                .addKeywords("big", "cock", "white", "cream", "fisten", "german", "british", "swinger", "housewife", "black", "labia", "hariy", "fisting", "frensh", "british", " blond", "große muschi", "blasen", "großer schwanz", "rund"));
        categories.add(new Category("Neger", 9)
                .addKeywords("big", "cock", "white", "cream", "fisten", "german", "british", "swinger", "housewife", "black", "labia", "hariy", "fisting", "frensh", "british", " blond", "große muschi", "blasen", "großer schwanz", "rund"));
        categories.add(new Category("Anime", 10)
                .addKeywords("big", "cock", "white", "cream", "fisten", "german", "british", "swinger", "housewife", "black", "labia", "hariy", "fisting", "frensh", "british", " blond", "große muschi", "blasen", "großer schwanz", "rund"));
        categories.add(new Category("Teen", 11)
                .addKeywords("big", "cock", "white", "cream", "fisten", "german", "british", "swinger", "housewife", "black", "labia", "hariy", "fisting", "frensh", "british", " blond", "große muschi", "blasen", "großer schwanz", "rund"));
        categories.add(new Category("Französisch", 12)
                .addKeywords("big", "cock", "white", "cream", "fisten", "german", "british", "swinger", "housewife", "black", "labia", "hariy", "fisting", "frensh", "british", " blond", "große muschi", "blasen", "großer schwanz", "rund"));
        result.setCategories(categories);
        // With a null listener the result is simply dropped.
        if (_listener != null)
            _listener.onResponse(result);
    }

    @Override
    public void getAdSettings(Response.Listener<AdSettingsResult> _listener) {
        // Fixed ad settings with the values 1, 3 and 3 and a single default AdItem, delivered
        // synchronously in the same way as getSettings.
        AdSettingsResult result = new AdSettingsResult();
        result.setActive(1);
        result.setFirstEntry(3);
        result.setInterval(3);
        List<AdItem> ads = new ArrayList<>();
        ads.add(new AdItem());
        result.setAds(ads);
        if (_listener != null)
            _listener.onResponse(result);
    }

    @Override
    public GsonRequest<ContentResult> getItems(String _lastItemId, int _amount, int _type, int _sort) {
        String searchTerm = null;
        try {
            // _sort is 1-based, so _sort 1 selects the first category and _sort 12 the twelfth. A
            // value outside the list's range throws from List.get, which this catch does not
            // cover.
            List<Category> categories = mApplication.getServerSettings().getCategories();
            Category category = categories.get(_sort - 1);
            String[] keywords = category.getKeywords();
            String keyword = "";
            // A keyword is drawn at random on each call, so repeated loads of the same category
            // query different terms. A null or empty keyword array leaves the term ending in a
            // space.
            if (keywords != null && keywords.length > 0) {
                keyword = keywords[new Random().nextInt(keywords.length)];
            }
            // The whole term becomes a single query value, with URLEncoder turning each space into
            // '+'; for example "a b c" becomes "a+b+c".
            searchTerm = URLEncoder.encode("porn " + category.getName() + " " + keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The request runs asynchronously, so results reach mListener and not the return value.
        getItems(_lastItemId, _amount, _type, _sort, searchTerm, true);
        return null;
    }

    /**
     * Queues the image search request. _lastItemId carries the start offset of the next page, and
     * _safeOff adds safe=off to the query.
     */
    public void getItems(String _lastItemId, int _amount, int _type, int _sort, String _searchTerm, boolean _safeOff) {
        // The offset defaults to "0" for the first page, which also covers a null, empty or
        // literal "null" _lastItemId.
        String start = "0";
        if (_lastItemId != null && !_lastItemId.equalsIgnoreCase("null") && _lastItemId.length() > 0) {
            // Offsets above 56 wrap back to the first page. With rsz=8, pages start at 0, 8, ...
            // 56, so "56" is kept while "64" becomes "0". A string that Integer.decode cannot
            // parse throws NumberFormatException.
            if (Integer.decode(_lastItemId) > 56) {
                start = "0";
            } else {
                start = _lastItemId;
            }
        }
        // Captured as final so the anonymous listener can pass this page's start to
        // GoogleResult.convert.
        final String fstart = start;
        String url = String.format(getUrlItems(), _searchTerm, Locale.getDefault().getLanguage().toLowerCase(), start);
        // '|' may not stand raw in a URL (servers that hold to it answer 400), so it is encoded.
        url = url + "&imgsz=" + Uri.encode("large|xlarge|xxlarge|huge");
        // rsz=8 asks for eight results per page, which matches the step that the offset wrap above
        // assumes.
        url = url + "&rsz=8";
        if (_safeOff) {
            // safe=off is added only when _safeOff is true, and the four-argument getItems always
            // passes true.
            url = url + "&safe=off";
        }
        GsonRequest<GoogleResult> myReq = new GsonRequest<GoogleResult>(Request.Method.GET,
                url,
                GoogleResult.class,
                new Response.Listener<GoogleResult>() {

                    @Override
                    public void onResponse(GoogleResult _response) {
                        // Both cases are logged at error level under a DEBUG tag; after that, a
                        // null body is treated as a network error.
                        if (_response == null) {
                            Log.e("DEBUG", "onResponse IS NULLLLLLLL");
                        } else {
                            Log.e("DEBUG", "onResponse: " + _response.toString());
                        }
                        if (_response != null) {
                            // convert receives the start offset along with the response, and a
                            // null result from it is reported as a network error.
                            ContentResult response = GoogleResult.convert(_response,fstart);
                            if (response != null) {
                                // Only return code 101 counts as content. Any other code is passed
                                // to onContentError together with the converted result.
                                if (response.getReturnCode() == 101) {
                                    if (mListener != null)
                                        mListener.onContentReceived(response);
                                } else {
                                    if (mListener != null)
                                        mListener.onContentError(response);
                                }
                            } else {
                                if (mListener != null)
                                    mListener.onNetworkError();
                            }
                        } else {
                            if (mListener != null)
                                mListener.onNetworkError();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The listener is told about the failure first, and then an analytics event
                // records it.
                error.printStackTrace();
                if (mListener != null)
                    mListener.onNetworkError();
                // Network time in milliseconds, sent as the event label. It stays 0 when error is
                // null.
                long timeout = 0;
                if (error != null)
                    timeout = error.getNetworkTimeMs();
                // The action joins the network availability flag, a fixed marker and the error
                // message, e.g. "false_ITEMS_PHP_TIMEOUT_" followed by the message.
                if (mApplication != null && mApplication.getTracker() != null)
                    mApplication.getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("SERVER")
                            .setAction(String.valueOf(isNetworkAvailable()) + "_ITEMS_PHP_TIMEOUT_" + error.getMessage())
                            .setLabel("" + timeout)
                            .build());
            }

        }) {

        };
        // Retry settings are attached before the request is added to mQueue, since Volley may
        // dispatch it as soon as it is queued.
        addRetryPolicy(myReq);
        mQueue.add(myReq);
        return;
    }

    @Override
    public void upload(String _title, int _type, Uri _uri, String _userName) {
    }

    @Override
    public void update(UpdateRequest _request) {
    }


}
