/*
 * Forwards each overridden lifecycle callback to MoPub and stores the callback name joined with
 * the activity's local class name under the Crashlytics key "ACTIVITY", so a crash report carries
 * the last lifecycle step reached. A subclass that calls initGooglePlus gets a GoogleApiClient
 * that is connected in onResume when not already connected and disconnected in onStop. Its
 * connection callbacks are empty, so isUserLoggedIn only returns a person while the client happens
 * to be connected. showPopupActivity reads native ad lists held by the Application object and,
 * when one is non-empty, opens MagicAdvertActivity after a delay.
 */
package com.ixrito.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.ixrito.app.Application;
import com.mopub.common.MoPub;

public class BaseActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Assigned in onCreate; showPopupActivity reads the native ad lists from it.
     */
    protected Application mApplication;
   /**
    * Stays null unless a subclass calls initGooglePlus; onResume, onStop and isUserLoggedIn all
    * check for null before using it.
    */
   protected GoogleApiClient mGoogleApiClient;
    /**
     * True only between onResume and onPause; read through isTransitionFinished.
     */
    private boolean mTransitionFinished = false;

    /**
     * Returns null here; a subclass that has a toolbar view can override it.
     */
    public View getToolbar () {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the manifest's application class is
        // Application or a subclass of it.
        mApplication = (Application) getApplication();
        MoPub.onCreate(this);
        Crashlytics.setString("ACTIVITY","onCreate"+getLocalClassName());
    }


    @Override
    protected void onResume() {
        mTransitionFinished = true;
        super.onResume();
        MoPub.onResume(this);
        Crashlytics.setString("ACTIVITY","onResume"+getLocalClassName());
         // No connect happens when no client was built or it is already connected.
         if (mGoogleApiClient != null) {
            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        }

        // An Adjust failure is printed and sent to Crashlytics as a non-fatal exception, so the
        // rest of onResume is not interrupted.
        try {
            Adjust.onResume();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    @Override
    protected void onPause() {
        mTransitionFinished = false;
        super.onPause();
        MoPub.onPause(this);
        Crashlytics.setString("ACTIVITY","onPause"+getLocalClassName());

        try {
            Adjust.onPause();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onBackPressed(){
        // Does nothing once the activity is finishing; a failure inside super.onBackPressed is
        // only printed, and MoPub and the Crashlytics key are still updated.
        if ( !isFinishing() ){
            try{
            super.onBackPressed();}
            catch (Exception e) {
                e.printStackTrace();
            }

            MoPub.onBackPressed(this);
            Crashlytics.setString("ACTIVITY","onBackPressed"+getLocalClassName());
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        MoPub.onDestroy(this);
        Crashlytics.setString("ACTIVITY","onDestroy"+getLocalClassName());
    }

    @Override
    public void onRestart() {
        super.onRestart();
        MoPub.onRestart(this);
        Crashlytics.setString("ACTIVITY","onRestart"+getLocalClassName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        MoPub.onStart(this);
        Crashlytics.setString("ACTIVITY","onStart"+getLocalClassName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        MoPub.onStop(this);
        Crashlytics.setString("ACTIVITY","onStop"+getLocalClassName());

        // Disconnects on every stop; the next onResume reconnects.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }


    //=======================================================================
    // ==  Mopub native ads Popup 
    //=======================================================================

    public boolean showPopupActivity(){
        boolean isAllowedToShowPopup=false;
        // The popup list is preferred; the MoPub list is used only when the popup list is null or
        // empty, and it is then stored as the popup list. Example: popup list size 0 and MoPub
        // list size 3 gives a popup list of those 3 ads and a true result.
        if(mApplication!=null &&  (mApplication.getNativAdsForPopup()!=null  || mApplication.getMopubNativAds()!=null )) {
            if (mApplication.getNativAdsForPopup() != null && mApplication.getNativAdsForPopup().size() > 0) {
                isAllowedToShowPopup = true;
            } else if(mApplication.getMopubNativAds() != null && mApplication.getMopubNativAds().size() > 0) {// if nothing ready for popup, take mopub ads
                isAllowedToShowPopup = true;
                mApplication.setNativAdsForPopup(mApplication.getMopubNativAds());
            }
            if(isAllowedToShowPopup) {
                // The Handler binds to the calling thread's Looper, so this must run on a thread
                // that has one; the start happens 600 ms later while the method returns at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            startActivity(new Intent(BaseActivity.this, MagicAdvertActivity.class));
                    }
                }, 600);
            }
        }

        return isAllowedToShowPopup;
    }



    protected void initScreenProtection(){

        try {
            // FLAG_SECURE keeps the window content out of screenshots and non-secure displays; a
            // failure is only printed.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //=======================================================================
    // ==  GooglePlus
    //=======================================================================

    public Person isUserLoggedIn(){
        // Returns null when no client was built or it is not connected at the moment of the call.
        Person currentPerson = null;
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        }
        return currentPerson;
    }



    /****************If user need to log in on this activity *********************************/
    protected void initGooglePlus(){
        // Builds the client without connecting it; the connection is made by the next onResume, so
        // a subclass should call this before onResume, for example in onCreate, to get a
        // connection on the first resume.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(new Scope(Scopes.PROFILE))
                .build();
    }

    /**
     * Connection results are ignored here; callers poll isUserLoggedIn instead.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        
    }


    //=======================================================================
    // == info
    //=======================================================================

    public boolean isTransitionFinished() {
        return mTransitionFinished;
    }

}
