/*
 * Points the shared ContentHandler request logic at an app server: each method returns a URL or
 * URL template under one base, with the script endpoints under phpScripts/. Unlike the sibling
 * handlers, it takes its base from the inherited getUrlBaseIntern() and supplies a fixed config
 * URL.
 */
package com.ixrito.app.net.handler;

import android.content.Context;

import com.ixrito.app.net.ContentHandler;

public class IxritoHandler extends ContentHandler {


    public IxritoHandler(Context _context, ContentListener _listener) {
        super(_context, _listener);
    }

    @Override
    protected String getUrlBase() {
        // Only a null from getUrlBaseIntern() selects the built-in host; any other value,
        // including an empty one, is used as is.
        String urlBaseIntern = getUrlBaseIntern();
        if (urlBaseIntern == null)
            urlBaseIntern = "http://203.0.113.10/~jokes/";
        return urlBaseIntern;
    }

    @Override
    protected String getUrlConfig() {
        return "http://storage.example/app/app.json";
    }

    @Override
    protected String getUrlUserUpload() {
        return getUrlBase() + "pool/userupload/upload.php?user=%1$s&type=%2$s&title=%3$s";
    }

    @Override
    protected String getUrlRegisterOnServer() {
        return getUrlBase() + "phpScripts/reg_new_user.php";
    }

    @Override
    protected String getUrlSettings() {
        return getUrlBase() + "phpScripts/get_settings.php?hl=%1$s&os=android";
    }

    @Override
    protected String getUrlAdSettings() {
        return getUrlBase() + "phpScripts/get_adsettings.php?cc=%1$s&os=android";
    }

    @Override
    protected String getUrlItems() {
        // Positional placeholders in order: last item id, amount, language and type.
        return getUrlBase() + "phpScripts/items.php?lastItemId=%1$s&amount=%2$s&hl=%3$s&type=%4$s";
    }

    @Override
    protected String getUrlUpdateLols() {
        return getUrlBase() + "phpScripts/update.php?itemId=%1$s&lols=%2$s&hl=%3$s";
    }

    @Override
    protected String getUrlUpdateViewed() {
        return getUrlBase() + "phpScripts/update.php?itemId=%1$s&viewed=%2$s&hl=%3$s";
    }

    @Override
    protected String getUrlUpdateViewedBatched() {
        // Batched viewed updates use the bare script URL with no query placeholders.
        return getUrlBase() + "phpScripts/update.php";
    }
}
