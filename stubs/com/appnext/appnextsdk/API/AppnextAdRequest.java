package com.appnext.appnextsdk.API;

/**
 * Stand-in for the Appnext native ads SDK's AppnextAdRequest: how many ads a load asks for.
 */
public class AppnextAdRequest {

    private int mCount = 1;

    public AppnextAdRequest setCount(int count) {
        mCount = count;
        return this;
    }
}
