package com.google.android.gms.appinvite;

import android.content.Intent;

/**
 * Stand-in for Google Play services' AppInviteReferral: reads the invitation a received intent
 * carries from its extras.
 */
public final class AppInviteReferral {

    private static final String EXTRA_INVITATION_ID = "com.google.android.gms.appinvite.INVITATION_ID";
    private static final String EXTRA_DEEP_LINK = "com.google.android.gms.appinvite.DEEP_LINK";
    private static final String EXTRA_OPENED_FROM_PLAY_STORE = "com.google.android.gms.appinvite.OPENED_FROM_PLAY_STORE";

    private AppInviteReferral() {
    }

    public static boolean hasReferral(Intent intent) {
        return intent.hasExtra(EXTRA_INVITATION_ID) || intent.hasExtra(EXTRA_DEEP_LINK);
    }

    public static String getInvitationId(Intent intent) {
        return intent.getStringExtra(EXTRA_INVITATION_ID);
    }

    public static String getDeepLink(Intent intent) {
        return intent.getStringExtra(EXTRA_DEEP_LINK);
    }

    public static boolean isOpenedFromPlayStore(Intent intent) {
        return intent.getBooleanExtra(EXTRA_OPENED_FROM_PLAY_STORE, false);
    }
}
