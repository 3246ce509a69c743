package com.google.android.gms.plus;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google Play services' Plus. The signed-in person is the device's one local
 * account, signed in while a client is connected; clearing the default account signs it out.
 */
public final class Plus {

    public static final Api API = new Api();

    private static final Person LOCAL_PERSON = new Person("local", "Local user");

    private Plus() {
    }

    public static final class PeopleApi {

        /**
         * The local person while the client is connected (signed in), otherwise null.
         */
        public static Person getCurrentPerson(GoogleApiClient googleApiClient) {
            return googleApiClient.isConnected() ? LOCAL_PERSON : null;
        }
    }

    public static final class AccountApi {

        /**
         * Signs the local account out: the client is no longer connected.
         */
        public static void clearDefaultAccount(GoogleApiClient googleApiClient) {
            Log.i("Plus", "clearDefaultAccount");
            googleApiClient.disconnect();
        }
    }
}
