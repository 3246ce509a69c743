/*
 * ContentHandler variant that contacts no server. All ten URL getters return null, and settings
 * and ad settings are built in memory and delivered to the listener before the method returns.
 * Item requests are answered with MoPub native ads. getItems always returns null, so content
 * reaches callers only through the listener's onContentReceived. update and upload do nothing.
 */
package com.ixrito.app.net.handler;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Response;
import com.ixrito.app.R;
import com.ixrito.app.net.AdSettingsResult;
import com.ixrito.app.net.Category;
import com.ixrito.app.net.ContentHandler;
import com.ixrito.app.net.ContentResult;
import com.ixrito.app.net.GsonRequest;
import com.ixrito.app.net.SettingsResult;
import com.ixrito.app.util.MopubNativAdWrapper;
import com.mopub.nativeads.NativeResponse;

import java.util.ArrayList;
import java.util.List;

public class AdsOnlyHandler extends ContentHandler {

    public AdsOnlyHandler(Context _context, ContentListener _listener) {
        super(_context, _listener);
    }

    /**
     * None of the URL getters supplies an endpoint. The overridden getItems, getSettings and
     * getAdSettings below produce their results without them.
     */
    @Override
    protected String getUrlBase() {
        return null;
    }

    @Override
    protected String getUrlUserUpload() {
        return null;
    }

    @Override
    protected String getUrlRegisterOnServer() {
        return null;
    }

    @Override
    protected String getUrlSettings() {
        return null;
    }

    @Override
    protected String getUrlAdSettings() {
        return null;
    }

    @Override
    protected String getUrlItems() {
        return null;
    }

    @Override
    protected String getUrlUpdateLols() {
        return null;
    }

    @Override
    protected String getUrlUpdateViewed() {
        return null;
    }

    @Override
    protected String getUrlConfig() {
        return null;
    }

    @Override
    protected String getUrlUpdateViewedBatched() {
        return null;
    }


    /**
     * Empty body, so shares and views are not reported anywhere.
     */
    public void update(String _itemId, int _shared, int _viewed) {

    }

    @Override
    public GsonRequest<ContentResult> getItems(String _lastItemId, int _amount, int _type, int _sort) {
        Log.e("DEBUG","SORT:"+_sort);
        // Only sort values -1 and 1 do anything; any other value returns null with no callback.
        // For -1, a wrapper is built with no listener or handler and is not loaded or kept here.
        if (_sort == -1){
            // item Ads
            new MopubNativAdWrapper(mContext,null,null);
        } else if (_sort == 1){
            // request mopub
            MopubNativAdWrapper wrapper = new MopubNativAdWrapper(mContext, new MopubNativAdWrapper.MoPubNativeWrapperListener() {
                @Override
                public void onNativeLoad(ArrayList<NativeResponse> _nativAds) {
                    // Turns the loaded MoPub responses into a ContentResult and delivers it only
                    // when a listener is set.
                    ContentResult result = MopubNativAdWrapper.convert(_nativAds);
                    if (mListener != null) {
                        mListener.onContentReceived(result);
                    }
                }
            }, new Handler());
            // Requests _amount ads using the ad unit id stored in the R.string.mopub_nativ_main
            // resource.
            wrapper.load(_amount, mContext.getString(R.string.mopub_nativ_main));
        }
        return null;
    }

    @Override
    public void getAdSettings(Response.Listener<AdSettingsResult> _listener) {
        // Fixed values: firstEntry 1, interval 2, active 1, with ads and packageOverride null. The
        // object is passed to _listener before this method returns.
        AdSettingsResult settings = new AdSettingsResult();
        settings.setAds(null);
        settings.setFirstEntry(1);
        settings.setInterval(2);
        settings.setActive(1);
        settings.setPackageOverride(null);
        _listener.onResponse(settings);
    }

    @Override
    public void getSettings(Response.Listener<SettingsResult> _listener) {
        // Filled with fixed values and delivered at once to the listener; showPopupEveryXStarts is
        // never set and stays null.
        SettingsResult settings = new SettingsResult();
        settings.setAdsNativAppNext(5);
        settings.setAdsNativMopub(0);
        settings.setAdsPerItem(50);

        List<Category> categories = new ArrayList<>();
        // Two hard-coded categories with ids 1 and 2 form the whole category list.
        categories.add(new Category("Videos",1));
        categories.add(new Category("Überrraschung",2));
        settings.setCategories(categories);

        settings.setPushDays(1);
        settings.setPushTime(18);
        settings.setShareMessage("geilo");
        settings.setWatermark(null);
        settings.setWatermarkSize(1);
        _listener.onResponse(settings);
    }

    @Override
    public void upload(String _title, int _type, Uri _uri, String _userName) {

    }
}
