/*
 * Supplies the default answers for flavour-specific hooks: which activity shows details, which
 * fragment and card adapter classes to use, which content handler to build, which main menu to
 * inflate, and how daily push notifications behave. Most methods return fixed values or null.
 * BuildFlavor extends this class and overrides many of them to switch the app to horoscope
 * content. getContentHandler is the only method here that chooses between several results, picking
 * a handler from the content type stored in Settings.
 */
package com.ixrito.app.flavor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import com.ixrito.app.R;
import com.ixrito.app.activities.BaseActivity;
import com.ixrito.app.activities.DetailActivity;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.controller.CardViewDataAdapter;
import com.ixrito.app.fragments.ScreenSlidePageFragment;
import com.ixrito.app.net.ContentHandler;
import com.ixrito.app.net.ContentResult;
import com.ixrito.app.net.handler.AdsOnlyHandler;
import com.ixrito.app.net.handler.BibleHandler;
import com.ixrito.app.net.handler.ClaimsHandler;
import com.ixrito.app.net.handler.GoogleHandler;
import com.ixrito.app.net.handler.IxritoHandler;
import com.ixrito.app.net.handler.MuttertagHandler;
import com.ixrito.app.net.handler.WallpaperHandler;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.util.settings.Settings;

import java.util.List;

public class BaseBuildFlavor {

    /**
     * Kinds of dialog that showBuildFlavorDialog can be asked for; START is the only one.
     */
    public static enum DIALOG_TYPE {
        START
    }

    public Intent getDetailsIntent(BaseActivity _activity) {
        return new Intent(_activity, DetailActivity.class);
    }

    /**
     * The default returns null, so callers must cope with a flavour that has no details list.
     */
    public List<ImageItem> getDetailsArray(int position, ContentHandler _handler) {
        return null;
    }

    public int getMainNativeAdAmount() {
        return 3;
    }

    /**
     * The default handles nothing and reports false. BuildFlavor overrides it to build the
     * notification itself and return true.
     */
    public boolean handlePushContent(Context _context, ContentResult result) {
        return false;
    }

    public void requestPushContent(ContentHandler _handler) {
        _handler.getItems(null, 20, 300, 0);
    }

    public boolean vibrateOnDailyNotification() {
        return false;
    }

    public boolean showDailyNotificationOnlyWhenAppHasNotBeenStarted() {
        return true;
    }

    public Integer getDefaultPushDays() {
        return 3;
    }

    /**
     * Null means no activity has to be started from the main screen. BuildFlavor returns its intro
     * intent here once.
     */
    public Intent startIntentIfNecessary(MainActivity mainActivity) {
        return null;
    }

    public boolean showDrawerAtFirstStart() {
        return true;
    }

    /**
     * Null means this flavour supplies no sounds.
     */
    public int[] getLaughSounds() {
        return null;
    }

    public String getZodiacSign() {
        return null;
    }

    public boolean isCommentAllowed() {
        return true;
    }

    public Class getScreenSlideFragment() {
        return ScreenSlidePageFragment.class;
    }

    public Class getCardAdapter() {
        return CardViewDataAdapter.class;
    }

    public ContentHandler getContentHandler(Context _context, ContentHandler.ContentListener _listener) {
        ContentHandler handler = null;
        // Maps the stored content type to a handler: -1 gives the ads-only handler, and 0 to 4 and
        // 6 give their own handlers. Any other value, 5 included, takes the default branch and
        // yields null, so callers must check the result before using it.
        switch (Settings.getType(_context)) {
            default:
                handler = null;
                break;
            case -1:
                handler = new AdsOnlyHandler(_context, _listener);
                break;
            case 0:
                handler = new IxritoHandler(_context, _listener);
                break;
            case 1:
                handler = new ClaimsHandler(_context, _listener);
                break;
            case 2:
                handler = new WallpaperHandler(_context, _listener);
                break;
            case 3:
                handler = new GoogleHandler(_context, _listener);
                break;
            case 4:
                handler = new MuttertagHandler(_context, _listener);
                break;
            case 6:
                handler = new BibleHandler(_context, _listener);
                break;
        }
        return handler;
    }

    public Dialog showBuildFlavorDialog(Context _context, DIALOG_TYPE _type) {
        return null;
    }

    public int getMenuMain() {
        return R.menu.main;
    }

    public void onCreateOptionsMenuMain(Context _context, Menu menu) {
    }
}
