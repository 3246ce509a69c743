/*
 * ContentHandler whose endpoint paths match BibleHandler's but use a different fixed default base.
 * The base comes from getUrlBaseIntern in the superclass and falls back to that fixed address when
 * the result is null. getUrlConfig returns null.
 */
package com.ixrito.app.net.handler;

import android.content.Context;

import com.ixrito.app.net.ContentHandler;

public class ClaimsHandler extends ContentHandler{
    private static final String URL_BASE_SCRIPTS = "phpScripts/";

    public ClaimsHandler(Context _context, ContentListener _listener) {
        super(_context, _listener);
    }

    @Override
    protected String getUrlBase() {
        // Unlike BibleHandler, which reads Settings.serverUrlBase directly, the override value
        // comes from the superclass helper.
        String urlBaseIntern = getUrlBaseIntern();
        if (urlBaseIntern == null) {
            urlBaseIntern = "http://203.0.113.10/~zitate/";
        }
        return urlBaseIntern;
    }

    @Override
    protected String getUrlConfig() {return null;}

    @Override
    protected String getUrlUserUpload() {
        return getUrlBase() + "pool/userupload/upload.php?user=%1$s&type=%2$s&title=%3$s";
    }

    @Override
    protected String getUrlRegisterOnServer() {
        // Plain URL with no placeholders, used as is.
        return getUrlBase() + URL_BASE_SCRIPTS + "reg_new_user.php";
    }

    @Override
    protected String getUrlSettings() {
        return getUrlBase() + URL_BASE_SCRIPTS + "get_settings.php?hl=%1$s&os=android";
    }

    @Override
    protected String getUrlAdSettings() {
        // A single placeholder for the cc parameter, followed by a fixed os=android.
        return getUrlBase() + URL_BASE_SCRIPTS + "get_adsettings.php?cc=%1$s&os=android";
    }

    @Override
    protected String getUrlItems() {
        return getUrlBase() + URL_BASE_SCRIPTS + "items.php?lastItemId=%1$s&amount=%2$s&hl=%3$s&type=%4$s";
    }

    @Override
    protected String getUrlUpdateLols() {
        // Three placeholders in order: itemId, the lols value and hl.
        return getUrlBase() + URL_BASE_SCRIPTS + "update.php?itemId=%1$s&lols=%2$s&hl=%3$s";
    }

    @Override
    protected String getUrlUpdateViewed() {
        return getUrlBase() + URL_BASE_SCRIPTS + "update.php?itemId=%1$s&viewed=%2$s&hl=%3$s";
    }
    @Override
    protected String getUrlUpdateViewedBatched() {
        // Same update.php as the two single-item update URLs but without a query template.
        return getUrlBase() + URL_BASE_SCRIPTS + "update.php";
    }
}
