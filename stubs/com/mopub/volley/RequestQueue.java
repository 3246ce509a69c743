package com.mopub.volley;

import com.android.volley.Cache;

/**
 * Stand-in for the request queue of the Volley copy inside the MoPub SDK; only its cache is asked
 * for, and it is stopped.
 */
public class RequestQueue {

    private final Cache mCache;

    public RequestQueue(Cache cache) {
        mCache = cache;
    }

    public Cache getCache() {
        return mCache;
    }

    /**
     * The stand-in starts no dispatcher threads, so there is nothing to stop.
     */
    public void stop() {
    }
}
