package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient. The device has one local account: connect()
 * signs it in and calls onConnected on the main thread; while connected, Plus.PeopleApi gives its
 * person. A client built with enableAutoManage connects by itself once built.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private boolean mConnecting;
    private boolean mConnected;

    private GoogleApiClient(List<ConnectionCallbacks> connectionCallbacks) {
        mConnectionCallbacks = connectionCallbacks;
    }

    public void connect() {
        if (mConnecting || mConnected) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A disconnect() before this runs cancels the connection.
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                mConnected = true;
                for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private boolean mAutoManage;

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
            mConnectionCallbacks.add(connectionCallbacks);
            return this;
        }

        /**
         * The stand-in's connections don't fail, so the listener is never called.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener onConnectionFailedListener) {
            return this;
        }

        /**
         * Unlike Play services, whose auto-managed client connects in the activity's onStart and
         * disconnects in onStop, this stub connects once in build() and never disconnects by
         * itself. The activity, the id and the listener are ignored.
         */
        public Builder enableAutoManage(FragmentActivity fragmentActivity, int clientId,
                                        OnConnectionFailedListener onConnectionFailedListener) {
            mAutoManage = true;
            return this;
        }

        /**
         * The API and the scope are ignored here, while Play services adds them to the client.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient googleApiClient = new GoogleApiClient(mConnectionCallbacks);
            if (mAutoManage) {
                googleApiClient.connect();
            }
            return googleApiClient;
        }
    }
}
