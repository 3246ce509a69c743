/*
 * Gives ContentHandler the endpoint URLs for the wallpaper server. All scripts share one base URL,
 * which is read from Settings.serverUrlBase or, when that is null, from a built-in host. The
 * script paths match the other app-server handlers, and no config URL is supplied.
 */
package com.ixrito.app.net.handler;

import android.content.Context;

import com.ixrito.app.net.ContentHandler;
import com.ixrito.app.util.settings.Settings;

public class WallpaperHandler extends ContentHandler {
    private static final String URL_BASE_SCRIPTS = "phpScripts/";

    public WallpaperHandler(Context _context, ContentListener _listener) {
        super(_context, _listener);
    }

    @Override
    protected String getUrlBase() {
        String serverUrlBase = Settings.serverUrlBase.get();
        // Only null selects the built-in host, so an empty stored string is returned as the base.
        if (serverUrlBase == null)
            serverUrlBase = "http://203.0.113.10/~wallpaper/";
        return serverUrlBase;
    }

    @Override
    protected String getUrlConfig() {
        // Callers receive null because this handler has no config URL.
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
        // Positional placeholders filled in order: last item id, amount, language code and type.
        return getUrlBase() + URL_BASE_SCRIPTS + "items.php?lastItemId=%1$s&amount=%2$s&hl=%3$s&type=%4$s";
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
        // Batched viewed updates target the script itself with no query template.
        return getUrlBase() + URL_BASE_SCRIPTS + "update.php";
    }

}
