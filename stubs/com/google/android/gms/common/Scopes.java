package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' Scopes: the names of the scopes the app asks for.
 */
public final class Scopes {
    public static final String PROFILE = "profile";

    private Scopes() {
    }
}
