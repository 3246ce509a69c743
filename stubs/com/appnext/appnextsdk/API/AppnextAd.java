package com.appnext.appnextsdk.API;

/**
 * Stand-in for the Appnext native ads SDK's AppnextAd: the fields the app reads of one ad. The
 * stand-in AppnextAPI serves none.
 */
public interface AppnextAd {
    String getAdTitle();

    String getAdDescription();

    String getImageURL();

    String getAdPackage();
}
