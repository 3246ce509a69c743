package com.google.android.gms.appinvite;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services' AppInvite. There is no invitation service to report to, so
 * the invitation updates are written to the log.
 */
public final class AppInvite {

    public static final Api API = new Api();

    private AppInvite() {
    }

    public static final class AppInviteApi {

        public static void updateInvitationOnInstall(GoogleApiClient googleApiClient, String invitationId) {
            Log.i("AppInvite", "updateInvitationOnInstall " + invitationId);
        }

        public static void convertInvitation(GoogleApiClient googleApiClient, String invitationId) {
            Log.i("AppInvite", "convertInvitation " + invitationId);
        }
    }
}
