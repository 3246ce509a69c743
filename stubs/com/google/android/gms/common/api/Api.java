package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api: one API a GoogleApiClient is built with (Plus.API,
 * AppInvite.API).
 */
public final class Api {
}
