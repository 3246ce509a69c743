package com.mopub.volley.toolbox;

import android.content.Context;

import com.android.volley.toolbox.NoCache;
import com.mopub.volley.RequestQueue;

/**
 * Stand-in for the Volley copy inside the MoPub SDK. The stand-in ads load nothing, so the queue
 * keeps nothing: its cache is the served Volley's NoCache.
 */
public class Volley {

    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue(new NoCache());
    }
}
