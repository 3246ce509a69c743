package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network's NativeAd: the fields the app reads of one ad. No
 * Facebook ad is served.
 */
public interface NativeAd {
    String getAdTitle();

    String getAdBody();

    Image getAdCoverImage();

    interface Image {
        String getUrl();
    }
}
