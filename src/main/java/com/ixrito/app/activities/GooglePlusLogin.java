/*
 * Signs the user in to Google+ through a GoogleApiClient and shows local usage counters from
 * Settings, the app version and a support mail button. The client connects in onStart and
 * disconnects in onStop; a sign-in, from the floating button or automatic when started with
 * EXTRA_SIGN_IN_AUTOMATIC set to RC_SIGN_IN_AUTOMATIC, sets mShouldResolve so the next connection
 * failure starts the Play services resolution under RC_SIGN_IN. The result of that resolution
 * arrives in onActivityResult, which connects again. mIsResolving blocks a second resolution while
 * one is open, and both flags survive recreation through the saved instance state. onConnected and
 * the failure paths feed updateUI, which sets the button icon and profile views; in automatic mode
 * a successful connect returns RESULT_OK and finishes.
 */
package com.ixrito.app.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.util.settings.Settings;
import com.squareup.picasso.Picasso;

/**
 * Google+ sign-in screen that also shows the app's usage statistics.
 */
public class GooglePlusLogin extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Used only as the log tag.
     */
    private static final String TAG = "MainActivity";
    /**
     * Request code passed to startResolutionForResult and to the Play services error dialog;
     * onActivityResult reacts to this code only.
     */
    private static final int RC_SIGN_IN = 9001;

    /* Keys for persisting instance variables in savedInstanceState */
    private static final String KEY_IS_RESOLVING = "is_resolving";
    private static final String KEY_SHOULD_RESOLVE = "should_resolve";
    /**
     * A caller puts the int RC_SIGN_IN_AUTOMATIC under this key to ask for automatic sign-in; a
     * missing key reads as 0 and leaves auto mode off.
     */
    public static final String EXTRA_SIGN_IN_AUTOMATIC = "EXTRA_SIGN_IN_AUTOMATIC";


    // Request codes
    public static final int RC_SIGN_IN_AUTOMATIC = 5560;

    // UI references
    private SignInButton mSignInButton;
    private TextView mStatus;
    private TextView mUser;
    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution activity started by onConnectionFailed is open; cleared in
     * onActivityResult or when starting the resolution fails.
     */
    private boolean mIsResolving = false;
    /**
     * Set by signIn and cleared on connect, on a failed or cancelled resolution, or after a
     * non-recoverable error; when false, a connection failure only shows the signed-out UI.
     */
    private boolean mShouldResolve = false;
    private boolean mAutoLogin;
    /**
     * Last state passed to updateUI; the floating button uses it to choose between sign-out and
     * sign-in.
     */
    private boolean mIsSignedIn;
    private ImageView mUserImage;
    private Toolbar mToolbar;
    private CollapsingToolbarLayout mCollapsingToolbar;
    private FloatingActionButton fab;
    private Application mApplication;

    //-------------------------------------------------------------------------------
    //  == onCreating 
    //-------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (Application) getApplication();
        setContentView(R.layout.activity_google_plus_login);

        //--------------------------------------------------------------------------
        initActionBar();
        //--------------------------------------------------------------------------
        if (savedInstanceState != null) {
            // Restoring both flags keeps a recreated activity from opening a second resolution
            // while the first one is still showing.
            mIsResolving = savedInstanceState.getBoolean(KEY_IS_RESOLVING);
            mShouldResolve = savedInstanceState.getBoolean(KEY_SHOULD_RESOLVE);
        }
        // Build GoogleApiClient with access to basic profile
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(new Scope(Scopes.PROFILE))
                .build();

        //--------------------------------------------------------------------------
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getInt(EXTRA_SIGN_IN_AUTOMATIC) == RC_SIGN_IN_AUTOMATIC) {
            mAutoLogin = true;
        }
        //--------------------------------------------------------------------------
        initView();
    }

    //-------------------------------------------------------------------------------
    //  == UI 
    //-------------------------------------------------------------------------------

    private void initView() {


        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsSignedIn) {
                    signOut();
                } else {
                    signIn();
                }
            }
        });

        mStatus = (TextView) findViewById(R.id.status);
        mUser = (TextView) findViewById(R.id.user);
        mUserImage= (ImageView) findViewById(R.id.profile_image);

        //-------------------------
        final TextView appstarts = (TextView) findViewById(R.id.google_plus_app_starts);
        final TextView itemsShared = (TextView) findViewById(R.id.google_plus_app_shares);
        final TextView comments = (TextView) findViewById(R.id.google_plus_app_comments);
        final TextView itemsDownloaded = (TextView) findViewById(R.id.google_plus_app_downloads);
        final TextView itemsuploaded = (TextView) findViewById(R.id.google_plus_app_uploads);
        final TextView version = (TextView) findViewById(R.id.google_plus_app_version);
        final TextView versionName = (TextView) findViewById(R.id.google_plus_app_version_name);
        final TextView support = (TextView) findViewById(R.id.google_plus_app_support);



        // The counters are read once, when the view is set up, and are not refreshed while the
        // screen stays open.
        appstarts.setText(String.valueOf(Settings.appstarts.get()));
        itemsShared.setText(String.valueOf(Settings.itemsShared.get()));
        comments.setText(String.valueOf(Settings.comments.get()));
        itemsDownloaded.setText(String.valueOf(Settings.itemsdownloaded.get()));
        itemsuploaded.setText(String.valueOf(Settings.itemsuploaded.get()));

        // A NameNotFoundException is only printed, leaving both version views with their layout
        // text.
        try {
            version.setText(String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
            versionName.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent mailer = new Intent(Intent.ACTION_SEND);
                    mailer.setType("text/plain");
                    mailer.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.supportmail)});
                    // The subject is the app name, a space and the version name text read at click
                    // time, for example "App 2.1" for version name "2.1"; any failure to open the
                    // chooser is printed and swallowed.
                    mailer.putExtra(Intent.EXTRA_SUBJECT, (getString(R.string.app_name) + " " + versionName.getText()));
                    mailer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(mailer, "Send email..."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The sign-in is posted 250 ms later through the button's message queue, so it runs after
        // onCreate has returned rather than inside it.
        if (mAutoLogin) {
            fab.postDelayed(new Runnable() {
                @Override
                public void run() {
                    signIn();

                }
            }, 250);
        }

    }

    //-------------------------------------------------------------------------------
    //  == ACTIONBAR UI
    //-------------------------------------------------------------------------------

    private void initActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        try {
            // If there is no action bar after setSupportActionBar, the exception is printed and
            // the rest of the setup still runs.
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mCollapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // The title is set only when the layout contains a collapsing toolbar.
        if (mCollapsingToolbar != null) {
            mCollapsingToolbar.setTitle(getString(R.string.google_plus_title_text));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_google_plus, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = false;
        int id = item.getItemId();

        // All three home ids go back unless the activity is already finishing and report the item
        // as handled; other ids go to the superclass.
        switch (id) {
            case R.id.home:
                try {
                    if (!isFinishing()) {
                        onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                status = true;
                break;
            case android.R.id.home:
                try {
                    if (!isFinishing()) {
                        onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                 status = true;
                break;
            case R.id.homeAsUp:
                try {
                    if (!isFinishing()) {
                        onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                status = true;
                break;
            default:
                status = super.onOptionsItemSelected(item);
        }
        return status;
    }

    //-------------------------------------------------------------------------------
    //  == UI GOOGLE PLUS
    //-------------------------------------------------------------------------------

    private void updateUI(boolean isSignedIn) {
        // Stored before any view work, so the button's next tap matches the state just shown.
        mIsSignedIn = isSignedIn;

        if (isSignedIn) {
            // Show the signed-in UI
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);

            // getCurrentPerson can return null even while connected; then the user is shown as not
            // logged in, yet the button still shows the sign-out icon because mIsSignedIn is true.
            if (currentPerson != null) {
                String personName =  currentPerson.getDisplayName();

                if (mStatus != null) {
                    mStatus.setText(getString(R.string.signed_in_fmt));
                }
                if (mUser != null){
                    mUser.setText(personName);
                }

                if(mUserImage != null && currentPerson.getImage() != null && currentPerson.getImage().hasUrl()){
                    // Cancels any pending load into the same view first, so an older request
                    // cannot overwrite the new image.
                    Picasso.with(this).cancelRequest(mUserImage);
                    Picasso.with(this).load(Uri.parse(currentPerson.getImage().getUrl())).noPlaceholder().into(mUserImage);
                    mUserImage.setVisibility(View.VISIBLE);
                }

            } else {
                if (mStatus != null) {
                    mStatus.setText("");
                }

                if (mUser != null){
                    mUser.setText(getString(R.string.google_plus_not_logged_in));
                }
            }
            fab.setImageResource(R.drawable.ic_google_plus_out_18dp);
        } else {
            if (mStatus != null) {
                mStatus.setText(R.string.signed_out);
            }
            if (mUser != null) {
                mUser.setText(getString(R.string.google_plus_not_logged_in));
            }
            if(mUserImage != null){
                mUserImage.setVisibility(View.GONE);
            }
            fab.setImageResource(R.drawable.ic_google_plus_18dp);
        }
    }


    //-------------------------------------------------------------------------------
    //  == Statemanagement 
    //-------------------------------------------------------------------------------

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting on every start checks the sign-in state quietly: with mShouldResolve false, a
        // failure only shows the signed-out UI.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore them after recreation.
        outState.putBoolean(KEY_IS_RESOLVING, mIsResolving);
        outState.putBoolean(KEY_SHOULD_RESOLVE, mShouldResolve);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        Log.d(TAG, "onActivityResult:" + requestCode + ":" + responseCode + ":" + data);
        if (requestCode == RC_SIGN_IN) {
            // If the error resolution was not successful we should not resolve further.
            if (responseCode != RESULT_OK) {
                mShouldResolve = false;
            }

            // Clearing the flag before reconnecting lets a later failure start a fresh resolution,
            // but only if mShouldResolve is still true after a RESULT_OK.
            mIsResolving = false;
            mGoogleApiClient.connect();
        }
    }

    //-------------------------------------------------------------------------------
    //  == Google Plus
    //-------------------------------------------------------------------------------

    @Override
    public void onConnected(Bundle bundle) {
        // onConnected indicates that an account was selected on the device, that the selected
        // account has granted any requested permissions to our app and that we were able to
        // establish a service connection to Google Play services.
        Log.d(TAG, "onConnected:" + bundle);

        // The sign-in asked for is done: a later failing connect (after sign-out or on the next
        // onStart) shows the signed-out UI instead of starting a resolution.
        mShouldResolve = false;
        // updateUI looks up the current person itself; the lookup below is only for the login
        // event.
        updateUI(true);
        // Kept as "NA" in the event and label when no person is available.
        String name = "NA";
        Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        if (currentPerson != null) {
            name = currentPerson.getDisplayName();
        }
        Answers.getInstance().logLogin(new LoginEvent()
                .putMethod("Gplus")
                .putCustomAttribute("Name",name)
                .putCustomAttribute("Autologin",String.valueOf(mAutoLogin))
                .putSuccess(true));

        if (mAutoLogin) {

            // The analytics event is sent only in auto mode and only when the application has a
            // tracker.
            if (mApplication != null && mApplication.getTracker() != null) {
                mApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("GPLUS")
                        .setAction("LOGGED_IN")
                        .setLabel("" + name)
                        .build());
            }
            
            // Hands RESULT_OK to the activity that started this one for a result and closes the
            // screen.
            setResult(RESULT_OK);
            finish();
        }


    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost. The GoogleApiClient will
        // automatically attempt to re-connect. Any UI elements that depend on
        // connection to Google APIs should be hidden or disabled until onConnected()
        // is called again.
        Log.w(TAG, "onConnectionSuspended:" + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Could not connect to Google Play Services.  The user needs to select an account,
        // grant permissions or resolve an error in order to sign in. Refer to the javadoc for
        // ConnectionResult to see possible error codes.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);

        // Example: the user taps the button, so mShouldResolve is true and mIsResolving false; a
        // failure with a resolution starts it and sets mIsResolving. A further failure while that
        // is open falls to the else branch and shows the signed-out UI.
        if (!mIsResolving && mShouldResolve) {
            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(this, RC_SIGN_IN);
                    mIsResolving = true;
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "Could not resolve ConnectionResult.", e);
                    mIsResolving = false;
                    mGoogleApiClient.connect();
                }
            } else {
                // Could not resolve the connection result, show the user an
                // error dialog.
                showErrorDialog(connectionResult);
            }
        } else {
            // Show the signed-out UI
            updateUI(false);
        }
    }

    private void showErrorDialog(ConnectionResult connectionResult) {
        // A user-recoverable code gets the Play services dialog, whose cancel ends the sign-in;
        // any other code shows a toast and ends the sign-in at once.
        int errorCode = connectionResult.getErrorCode();

        if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
            // Show the default Google Play services error dialog which may still start an intent
            // on our behalf if the user can resolve the issue.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, RC_SIGN_IN,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mShouldResolve = false;
                            updateUI(false);
                        }
                    });
            dialog.show();
        } else {
            // No default Google Play Services error, display a Toast
            String error = getString(R.string.play_services_error_fmt);
            try {
                error = getString(R.string.play_services_error_fmt, errorCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            mShouldResolve = false;
            updateUI(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }

    private void signOut() {
        // Clear the default account so that GoogleApiClient will not automatically
        // connect in the future.
        if (mGoogleApiClient.isConnected()) {
            // The default account is cleared only while connected; when not connected, only the UI
            // switches to signed out.
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
        updateUI(false);
    }


    private void signIn() {
        // mStatus comes from initView, so this must not run before onCreate has set up the views.
        mStatus.setText(R.string.signing_in);
        // The flag is set before connect so that a failure callback from this attempt starts a
        // resolution.
        mShouldResolve = true;
        mGoogleApiClient.connect();
    }




}
