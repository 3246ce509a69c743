/*
 * Runs the app's main screen: a toolbar and tab bar inside a coordinator layout, a navigation
 * drawer that switches content through a FragmentProvider, a start ad that is either a MoPub
 * interstitial or a popup, and friend invites through Google Play services or a plain share
 * chooser. onCreate wires these up in a fixed order. Intents that arrive at creation or through
 * onNewIntent go through checkIntent (Messenger picks and notification taps) and
 * processReferralIntent (invitation referrals). A referral that arrives before the GoogleApiClient
 * is connected is held in mCachedInvitationIntent until onConnected. The flags mResumed,
 * mShowInterstitialOnce and showPopupInsteadOfInterstitial tie the activity lifecycle to the ad
 * listener, and onActivityResult routes each result by request code to the invite, details, intro
 * and upload handlers.
 */
package com.ixrito.app.activities;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.InviteEvent;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.messenger.MessengerThreadParams;
import com.facebook.messenger.MessengerUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.drawer.NavigationDrawerCallbacks;
import com.ixrito.app.flavor.BaseBuildFlavor;
import com.ixrito.app.flavor.BuildFlavor;
import com.ixrito.app.fragments.BaseFragment;
import com.ixrito.app.fragments.FragmentProvider;
import com.ixrito.app.fragments.NavigationDrawerFragment;
import com.ixrito.app.fragments.TopNewFragment;
import com.ixrito.app.fragments.UploadFragment;
import com.ixrito.app.net.AdSettingsResult;
import com.ixrito.app.net.SettingsResult;
import com.ixrito.app.receiver.ScheduledService;
import com.ixrito.app.util.MegaInviteFriendsDialog;
import com.ixrito.app.util.MopubNativAdWrapper;
import com.ixrito.app.util.StaticUtil;
import com.ixrito.app.util.VideoAdUtilMainActivity;
import com.ixrito.app.util.settings.Settings;
import com.ixrito.app.viewmodel.UploadViewModel;
import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.parse.ParseAnalytics;

import java.util.List;

public class MainActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, Application.IBillingUpdate, Application.ISettingsUdated, NavigationDrawerCallbacks {

    /**
     * Request codes for startActivityForResult that onActivityResult uses to tell results apart.
     * The public ones can also be used by other classes; REQUEST_INVITE belongs only to the invite
     * flow in this activity.
     */
    public static final int REQUEST_CODE_WEB_REQUEST = 1000;
    public static final int REQUEST_CODE_SHARE = 1001;
    public static final int REQUEST_CODE_START_DETAILS = 1002;
    public static final int INTRO_ACTIVITY = 1004;
    private static final int REQUEST_INVITE = 1003;
    /**
     * One minute expressed in milliseconds, so 60000.
     */
    private static final long SCROLL_INTERSTITIAL_TIMEOUT = DateUtils.MINUTE_IN_MILLIS;
    /**
     * Set to true in onUserLeaveHint, for example when the user presses Home.
     */
    private boolean mDoNotShowAdThisRound;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private FragmentProvider mFragmentProvider;
    /**
     * Holds the last vertical offset reported by the app bar listener. 0 means fully expanded, and
     * the value goes negative as the bar collapses; isToolbarExpanded reads it.
     */
    private int mAppbarLayoutOffset = 0;
    private Toolbar mToolbar;
    private CoordinatorLayout mCoordinatorLayout;
    private AppBarLayout mAppbarLayout;
    /**
     * The scrolling behavior attached to the app bar through its CoordinatorLayout params.
     * collapseToolbar and expandToolbar fetch it again on every call before they use it.
     */
    private AppBarLayout.Behavior mAppbarLayoutBehaviour;
    private TabLayout mSlidingTabLayout;
    /**
     * Stays null until onCreateOptionsMenu has inflated the menu, which is why callers check it
     * before toggling visibility.
     */
    private MenuItem mMenuUpload;
    /**
     * True between onResume and onPause. The interstitial listener shows an ad only while this is
     * set, so an ad that loads in the background is never shown over another screen.
     */
    private boolean mResumed;
    /**
     * Becomes true once the activity has been opened with ACTION_PICK, and is exposed through
     * isPicking.
     */
    private boolean mPicking;
    /**
     * Wall-clock time in milliseconds of the last interstitial shown, recorded in
     * onInterstitialShown.
     */
    private long mLastScrollInterstitialShown;
    private MoPubInterstitial interstitial;
    /**
     * Decided once in loadInterstitial from the app start count, and cleared the first time the
     * loaded callback takes the popup branch.
     */
    private boolean showPopupInsteadOfInterstitial;
    /**
     * Ensures the start ad is shown at most once per activity instance. It is also set before the
     * intro activity is launched, so no start ad appears on top of the intro.
     */
    private boolean mShowInterstitialOnce;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Counts every onResume call on this instance. The invite dialog is only offered from the
     * third resume onward.
     */
    private int mResumeCounter;
    /**
     * The newest referral intent that arrived while the API client was not yet connected.
     * onConnected processes it and then clears it.
     */
    private Intent mCachedInvitationIntent;
    /**
     * ID of the item whose details screen should open. It comes from the build flavor or from a
     * tapped daily notification and is read back through getStartDetailsID.
     */
    private String mStartDetailsID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only stores the flavor's value as the start details ID. It runs before the layout exists
        // because it touches no views.
        autoStartDetailsActivity();
        initDebugThreads();
        initScreenProtection();
        // The listener is registered before initSettigs runs, so any update that call produces can
        // reach settingsUpdated and adSettingsUpdated.
        mApplication.setSettingsListener(this);
        mApplication.initSettigs();
        setContentView(R.layout.activity_main);
        // The order matters: initActionBar must set mToolbar before initFragments hands it to the
        // drawer setup.
        initActionBar();
        initFragments();
        // Must come before processReferralIntent below. That method calls
        // mGoogleApiClient.isConnected(), which needs a client that already exists.
        initPlayServices();
        // Runs after initFragments, so a notification tap can reach the current fragment's view
        // model straight away.
        checkIntent(getIntent());
        // Once per launch, not on every start, so returning from another screen converts nothing
        // again.
        if (savedInstanceState == null) {
            processReferralIntent(getIntent());
        }
        loadInterstitial();
        initNotifications();
        showDialogsIfNecessary();
        // If the flavor starts an activity here, mShowInterstitialOnce is set before the
        // interstitial can finish loading, which suppresses the start ad.
        startActivityIfNecessary();
    }

    private void initDebugThreads() {
    }

    /**
     * Records the launch time, schedules the daily notification and then increases the app start
     * counter. The counter is increased only after loadInterstitial has read it.
     */
    private void initNotifications() {
        // START SHEDULE NOTIFICATION
        Settings.lastStart.set(System.currentTimeMillis());
        ScheduledService.startDailyNotification(this);
        Settings.incAppStarts();
    }

    /**
     * enableAutoManage ties connect and disconnect to this activity's lifecycle. Connection
     * results come back to onConnected, which flushes any cached invitation, and to
     * onConnectionFailed.
     */
    private void initPlayServices() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, 0 /* clientId */, this)
                .addApi(AppInvite.API)
                .build();

    }

    private void showDialogsIfNecessary() {
        // The flavor decides whether a start dialog is needed; a null result means no dialog.
        Dialog dialog = BuildFlavor.getInstance().showBuildFlavorDialog(this, BaseBuildFlavor.DIALOG_TYPE.START);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * A non-null intent from the flavor is started for INTRO_ACTIVITY. When it returns RESULT_OK,
     * onActivityResult refreshes the start details ID and selects drawer position 0.
     */
    private void startActivityIfNecessary() {
        Intent toStart = BuildFlavor.getInstance().startIntentIfNecessary(this);
        if (toStart != null) {
            mShowInterstitialOnce = true;
            startActivityForResult(toStart, INTRO_ACTIVITY);
        }
    }

    /**
     * Sets up the launch-time tracking and ads: Parse app-open tracking, the popup-or-interstitial
     * decision, a native ad preload for the popup, the start interstitial and its listener, MoPub
     * conversion tracking and Facebook app activation. Each step has its own try block, so a
     * failure in one does not skip the later ones.
     */
    private void loadInterstitial() {
        try {
            //PARSE ANALYTICS
            ParseAnalytics.trackAppOpenedInBackground(getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // appstarts is incremented later in onCreate (initNotifications), so this test sees the
        // count from before this start. With showPopupStartAdEveryX = 3, the popup replaces the
        // interstitial when the count is 3, 6, 9 and so on. A null or zero count never triggers
        // it, nor does a showPopupStartAdEveryX of 0.
        if (Settings.appstarts.get() != null && Settings.appstarts.get() > 0 && Settings.showPopupStartAdEveryX.get() != 0 && Settings.appstarts.get() % Settings.showPopupStartAdEveryX.get() == 0) {
            showPopupInsteadOfInterstitial = true;
        }
        // Preloads one native ad for the popup, so it can be ready if the popup branch is taken.
        MopubNativAdWrapper.loadNativAdsForPopup((Application) getApplication(), 1);
        try {
            // The ad unit ID depends on R.bool.isTablet: tablets get the tablet start unit, and
            // all other devices get the phone unit.
            interstitial = new MoPubInterstitial(this,
                    getResources().getBoolean(R.bool.isTablet) ? getString(R.string.mopub_interstitial_start_tablet) :
                            getString(R.string.mopub_interstitial_start));

            interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                    // When the activity is not resumed, this callback does nothing and leaves both
                    // flags unchanged.
                    if (mResumed) {
                        // The flags are updated before anything is shown, so this branch runs only
                        // once. If showPopupActivity returns false, the already loaded
                        // interstitial is shown instead.
                        if (showPopupInsteadOfInterstitial && !mShowInterstitialOnce) {
                            showPopupInsteadOfInterstitial = false;
                            mShowInterstitialOnce = true;
                            if (!showPopupActivity()) {
                                if (interstitial != null && interstitial.isReady()) {
                                    interstitial.show();
                                }
                            }
                        } else if (!mShowInterstitialOnce) {
                            mShowInterstitialOnce = true;
                            if (interstitial != null && interstitial.isReady()) {
                                interstitial.show();
                            }
                        }
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                    // The time is taken when the ad actually appears, not when it loads.
                    mLastScrollInterstitialShown = System.currentTimeMillis();
                    if (mApplication != null && mApplication.getTracker() != null) {
                        mApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("AD")
                                .setAction("INTERSTITIAL_START")
                                .setLabel("onInterstitialShown")
                                .build());
                    }
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                    if (mApplication != null && mApplication.getTracker() != null) {
                        mApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("AD")
                                .setAction("INTERSTITIAL_START")
                                .setLabel("onInterstitialClicked")
                                .build());
                    }
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                    // Loads a fresh ad after dismissal. mShowInterstitialOnce is already true at
                    // this point, so onInterstitialLoaded will not show this reloaded ad
                    // automatically.
                    if (interstitial != null) {
                        interstitial.load();
                    }
                }
            });
            // The result of this load arrives only through the listener callbacks above.
            interstitial.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Tracks the app open after extracting the campaign details for this session.
            MoPubConversionTracker conversionTracker = new MoPubConversionTracker();
            conversionTracker.reportAppOpen(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Paired with deactivateApp in onDestroy, which uses the same app ID.
            AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        mDoNotShowAdThisRound = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs the same intent handling as onCreate. Here the referral is processed on every new
        // intent, because there is no saved-state check.
        super.onNewIntent(intent);
        //ON NEW INTENT IS CALLED FROM FB MESSENGER
        checkIntent(intent);
        processReferralIntent(intent);
    }

    /**
     * Handles launch intents in three ways. ACTION_PICK marks a Messenger reply flow. An
     * INTENT_EXTRA_BUNDLE with the daily flag opens the referenced item's details. A push flag is
     * only tracked. Every failure is caught by the outer try, so a malformed intent never stops
     * onCreate.
     */
    private void checkIntent(Intent intent) {

        if (intent != null) {
            try {
                if (Intent.ACTION_PICK.equals(intent.getAction())) {
                    // Set before the inner try, so picking mode stays on even if the Messenger
                    // parameters cannot be read.
                    mPicking = true;
                    try {
                        // extract metadata from intent
                        final MessengerThreadParams threadParams = MessengerUtils.getMessengerThreadParamsForIntent(intent);
                        final String metadata = threadParams.metadata;
                        final List<String> participants = threadParams.participants;
                        if (mApplication != null && mApplication.getTracker() != null) {
                            mApplication.getTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("SHARE")
                                    .setAction("FACEBOOK_MESSANGER_ANSWER")
                                    .setLabel("" + metadata)
                                    .build());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Bundle dailyNotification = intent.getBundleExtra("INTENT_EXTRA_BUNDLE");
                    if (dailyNotification != null) {
                        // The daily flag is checked first; the push-notification branch is only
                        // reached when it is false.
                        if (dailyNotification.getBoolean("BUNDLE_EXTRA_DAILY_NOTIFICATION")) {
                            String fromId = dailyNotification.getString("BUNDLE_EXTRA_IMAGE_ITEM");
                            if (mApplication != null && mApplication.getTracker() != null) {
                                mApplication.getTracker().send(new HitBuilders.EventBuilder()
                                        .setCategory("PUSH")
                                        .setAction("CLICK")
                                        .setLabel("START_MAIN_ACTIVITY")
                                        .build());
                            }
                            Answers.getInstance().logCustom(new CustomEvent("Notification")
                                    .putCustomAttribute("Daily Notification Clicked", "clicked " + fromId));
                            if (fromId != null) {
                                // The ID is stored first so it is still available if no fragment
                                // or view model is ready. When one is available, the details
                                // screen is opened right away.
                                setStartDetailsID(fromId);
                                if (mFragmentProvider != null && mFragmentProvider.getCurrentFragment() != null) {
                                    BaseFragment currentFragmentStart = mFragmentProvider.getCurrentFragment();
                                    if (currentFragmentStart != null && currentFragmentStart.isViewModelAvailable()) {
                                        if (currentFragmentStart.getViewModel() != null) {
                                            currentFragmentStart.getViewModel().startDetailsScreen(fromId);
                                        }
                                    }
                                }
                            }
                        } else if (dailyNotification.getBoolean("BUNDLE_EXTRA_PUSH_NOTIFICATION") && mApplication != null && mApplication.getTracker() != null) {
                            mApplication.getTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("PUSH")
                                    .setAction("CLICK")
                                    .setLabel("START_MAIN_ACTIVITY_FROM_PARSE")
                                    .build());
                        }
                    } else {
                        // Reached when the intent has no extras bundle. It logs whether the flag
                        // was put directly on the intent instead.
                        Log.e("NOTY", "Are we comming from daily notification? " + intent.getBooleanExtra("BUNDLE_EXTRA_DAILY_NOTIFICATION", false));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Its boolean result is ignored. It reacts only to REQUEST_INVITE, so calling it for every
        // result is harmless.
        onInviteResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_START_DETAILS) {
            try {
                if (resultCode == RESULT_OK) {
                    // A pending Messenger share is completed after the details screen returns OK.
                    // The params are then cleared and the activity finishes, so control goes back
                    // to Messenger.
                    if (mApplication.getShareMessengerParams() != null) {
                        MessengerUtils.finishShareToMessenger(this, mApplication.getShareMessengerParams());
                        mApplication.setShareMessengerParams(null);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == INTRO_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                // After the intro returns OK, the start details ID is read from the flavor again
                // and the first drawer page is selected.
                autoStartDetailsActivity();
                onNavigationDrawerItemSelected(0);
            }
        }
        // Every result, whatever its request code, is also passed to the upload view model when
        // the upload fragment is current, so that fragment can pick out its own requests.
        if (mFragmentProvider != null) {
            BaseFragment currentFragment = mFragmentProvider.getCurrentFragment();
            if (currentFragment != null && currentFragment instanceof UploadFragment) {
                UploadFragment uf = (UploadFragment) currentFragment;
                UploadViewModel viewModel = uf.getViewModel();
                if (viewModel != null) {
                    viewModel.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does not start any activity itself. It only stores the flavor's getZodiacSign value as the
     * details ID that other code reads through getStartDetailsID.
     */
    private void autoStartDetailsActivity() {
        setStartDetailsID(BuildFlavor.getInstance().getZodiacSign());
    }

    /**
     * Requires the layout to contain the drawer fragment with id fragment_drawer and a
     * DrawerLayout with id drawer. The last call selects the drawer's stored position again so the
     * matching content appears.
     */
    private void initFragments() {
        mFragmentProvider = new FragmentProvider(this, getSupportFragmentManager());
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), mToolbar);
        mNavigationDrawerFragment.selectItem(mNavigationDrawerFragment.getCurrentSelectedPosition());
    }

    private void initActionBar() {
        // The outer catch also covers a null action bar if setSupportActionBar failed silently in
        // the inner block.
        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            try {
                setSupportActionBar(mToolbar);
            } catch (Throwable t) {
            }
            //remove default title
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // Home-as-up together with the home button lets the toolbar's navigation icon act as
            // the drawer toggle set up in initFragments.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            mToolbar.setLogo(R.drawable.ic_logo_white_large);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mSlidingTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        mAppbarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        // Assumes the app bar has an AppBarLayout.Behavior set through its CoordinatorLayout
        // layout params; the cast depends on it.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppbarLayout.getLayoutParams();
        mAppbarLayoutBehaviour = (AppBarLayout.Behavior) layoutParams.getBehavior();

        mAppbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // This is the only writer of mAppbarLayoutOffset. Until the first callback it
                // keeps its initial value 0, which counts as expanded.
                mAppbarLayoutOffset = verticalOffset;
            }
        });

        // Relayout the app bar and its dependent views once a layout transition ends
        if (StaticUtil.hasLollipop() && mAppbarLayout.getLayoutTransition() != null) {
            // Only on Lollipop and later, and only if the app bar has a LayoutTransition. On other
            // setups, showTabbar posts a delayed refresh instead.
            mAppbarLayout.getLayoutTransition().addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                }

                @Override
                public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    mAppbarLayout.requestLayout();
                    mAppbarLayout.invalidate();
                    // Makes the coordinator reposition every view that depends on the app bar,
                    // because its height changed when a child such as the tab bar was shown or
                    // hidden.
                    mCoordinatorLayout.dispatchDependentViewsChanged(mAppbarLayout);
                }
            });
        }
    }

    public void collapseToolbar() {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppbarLayout.getLayoutParams();
        mAppbarLayoutBehaviour = (AppBarLayout.Behavior) layoutParams.getBehavior();
        if (mAppbarLayoutBehaviour != null) {
            // A large positive velocity reported as already consumed makes the behavior animate
            // the bar to its collapsed position. The target view is passed as null.
            mAppbarLayoutBehaviour.onNestedFling(mCoordinatorLayout, mAppbarLayout, null, 0, 10000f, true);
        }
    }

    public void expandToolbar() {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppbarLayout.getLayoutParams();
        mAppbarLayoutBehaviour = (AppBarLayout.Behavior) layoutParams.getBehavior();
        if (mAppbarLayoutBehaviour != null) {
            // The offset is set straight to 0 (fully expanded). A one-pixel nested pre-scroll is
            // then run through the behavior, with a throwaway consumed array.
            mAppbarLayoutBehaviour.setTopAndBottomOffset(0);
            mAppbarLayoutBehaviour.onNestedPreScroll(mCoordinatorLayout, mAppbarLayout, null, 0, 1, new int[2]);
        }
    }

    public boolean isToolbarExpanded() {
        // Exact comparison: any negative offset, even -1, counts as not expanded.
        return mAppbarLayoutOffset == 0;
    }

    public void showTabbar(boolean _shouldShowTabBar) {
        if (getSlidingTabLayout() != null) {
            // GONE removes the tab bar from layout, which changes the app bar's height. That is
            // why the dependent views have to be notified.
            getSlidingTabLayout().setVisibility(_shouldShowTabBar ? View.VISIBLE : View.GONE);
            if (!StaticUtil.hasLollipop()) {
                // without layout transitions, notify the dependent views after a delay
                mAppbarLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mCoordinatorLayout != null && mAppbarLayout != null) {
                            mCoordinatorLayout.dispatchDependentViewsChanged(mAppbarLayout);
                        }
                    }
                }, 500);
            }
        }
    }

    public boolean isTabbarExpanded() {
        // False when the tab layout is missing, and also when it is INVISIBLE or GONE.
        return getSlidingTabLayout() != null && getSlidingTabLayout().getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        // The menu resource comes from the build flavor, which can also adjust the inflated menu
        // before the upload item is looked up.
        getMenuInflater().inflate(BuildFlavor.getInstance().getMenuMain(), pMenu);
        BuildFlavor.getInstance().onCreateOptionsMenuMain(this, pMenu);
        mMenuUpload = pMenu.findItem(R.id.action_upload);
        // Relies on the flavor menu containing action_upload; mMenuUpload is the result of
        // findItem.
        if (Settings.disableUpload(this)) {
            mMenuUpload.setVisible(false);
        }
        return super.onCreateOptionsMenu(pMenu);
    }

    @Override
    public void supportInvalidateOptionsMenu() {
        super.supportInvalidateOptionsMenu();
    }

    /**
     * Maps a drawer position to an action. Positions at and after startAlternativ open invite and
     * settings; all others switch the content fragment. startAlternativ starts at 5 and loses one
     * for each disabled section. Example: upload disabled and wallpaper mode on gives 5 - 2 = 3,
     * so position 3 invites and position 4 opens settings. The horoscope flavor uses fixed
     * positions 1 and 2. Those two actions return false and leave the fragment unchanged; content
     * switches return true.
     */
    @Override
    public boolean onNavigationDrawerItemSelected(int pPosition) {
        boolean handled = false;
        int startAlternativ = 5;
        if (Settings.disableUpload(this)) {
            startAlternativ = startAlternativ - 1;
        }
        if (Settings.isWallpaper(this)) {
            startAlternativ = startAlternativ - 1;
        }
        if (Settings.disableMostShared(this)) {
            startAlternativ = startAlternativ - 1;
        }
        if (Settings.disableMostViewed(this)) {
            startAlternativ = startAlternativ - 1;
        }

        // Tracked for every position, including those that only open invite or settings.
        if (mApplication != null && mApplication.getTracker() != null) {
            mApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("DRAWER")
                    .setAction("PAGE")
                    .setLabel("POSITION " + pPosition)
                    .build());
        }
        if (Settings.isHoroscope(this)) {
            if (pPosition == 1) {
                menuFriendsInvite();
                return handled;
            } else if (pPosition == 2) {
                menuSettings();
                return handled;
            }
        } else {
            //USE START ALTERNATIV
            if (pPosition == 0 + startAlternativ) {
                menuFriendsInvite();
                return handled;
            } else if (pPosition == 1 + startAlternativ) {
                menuSettings();
                return handled;
            }
        }
        // Every content switch starts with the tab bar hidden and the toolbar expanded, whatever
        // the previous page had set.
        showTabbar(false);
        // The upload item is shown again for every page except the upload page itself, unless
        // upload is disabled.
        if (mMenuUpload != null && pPosition != FragmentProvider.FRAGMENT_UPLOAD && Settings.disableUpload(this) == false) {
            mMenuUpload.setVisible(true);
        }
        if (mCoordinatorLayout != null) {
            mCoordinatorLayout.onDetachedFromWindow();
        }
        expandToolbar();
        mFragmentProvider.selectFragment(pPosition);
        // Only positions 1 and 2 schedule the popup. In the horoscope flavor those positions have
        // already returned above, so this runs only outside it.
        if (pPosition > 0 && pPosition <= 2) {
            // The Handler binds to the calling thread's looper. The popup is shown 800 ms later,
            // after the new fragment has been selected.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPopupActivity();
                }
            }, 800);
        }

        return true;
    }

    /**
     * Opens settings as a normal activity, not for a result, and then tracks the page view.
     */
    private void menuSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        if (mApplication != null && mApplication.getTracker() != null) {
            mApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("DRAWER")
                    .setAction("PAGE")
                    .setLabel("SETTINGS")
                    .build());
        }
    }

    /**
     * Starts whichever invite path startInviteFriendsIntent picks, then tracks that the invite
     * came from the drawer.
     */
    private void menuFriendsInvite() {
        startInviteFriendsIntent();
        if (mApplication != null && mApplication.getTracker() != null) {
            mApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("FRIENDS")
                    .setAction("INVITE")
                    .setLabel("DRAWER")
                    .build());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The upload item asks the drawer to select the upload position and then hides itself,
        // since that page is being shown. It reports the item as handled even when the drawer is
        // missing or the activity is finishing.
        if (item.getItemId() == R.id.action_upload) {
            if (mNavigationDrawerFragment != null && !isFinishing()) {
                mNavigationDrawerFragment.selectItem(FragmentProvider.FRAGMENT_UPLOAD);
                mMenuUpload.setVisible(false);
                if (mApplication != null && mApplication.getTracker() != null) {
                    mApplication.getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("UPLOAD")
                            .setAction("MENU")
                            .setLabel("CLICKED")
                            .build());
                }
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        // A back press closes an open drawer first. Leaving the activity only happens when the
        // drawer is already closed.
        if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setFeatureAvailable(String featureName, boolean hasFeature) {
    }

    /**
     * Looks the fragment up by the provider's selected position, unlike the other code here, which
     * calls mFragmentProvider.getCurrentFragment. It returns null when the provider does not exist
     * yet.
     */
    public BaseFragment getCurrentFragment() {
        return mFragmentProvider != null ? mFragmentProvider.getFragment(mFragmentProvider.getSelectedPosition()) : null;
    }

    public Toolbar getmToolbar() {
        return mToolbar;
    }

    /**
     * On back-key release, the current fragment's view model is told first. The event is then
     * always passed to super, so onBackPressed still runs afterwards. Key-down events pass through
     * without notifying the view model.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (mFragmentProvider.getCurrentFragment() != null && mFragmentProvider.getCurrentFragment().getViewModel() != null) {
                    mFragmentProvider.getCurrentFragment().getViewModel().onBack();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public interface ActivityCallback {
        void onBack();
    }

    @Override
    public View getToolbar() {
        return mToolbar;
    }

    @Override
    protected void onDestroy() {
        if (interstitial != null) {
            interstitial.destroy();
        }
        if (mApplication != null) {
            mApplication.setSettingsListener(null);
        }
        try {
            AppEventsLogger.deactivateApp(this, getString(R.string.facebook_app_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        VideoAdUtilMainActivity.destroy(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // mResumed is set after super.onResume. The counter is increased before
        // showAppInviteDialog reads it.
        super.onResume();
        mResumeCounter++;
        mResumed = true;
        Runtime.getRuntime().gc();
        showAppInviteDialog();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Clearing this stops the interstitial listener from showing a loaded ad while the
        // activity is in the background.
        mResumed = false;
    }

    public TabLayout getSlidingTabLayout() {
        return mSlidingTabLayout;
    }

    @Override
    public void settingsUpdated(SettingsResult _result) {
        if (mFragmentProvider != null && mFragmentProvider.getCurrentFragment() != null && mFragmentProvider.getCurrentFragment() instanceof TopNewFragment) {
            TopNewFragment fragment = (TopNewFragment) mFragmentProvider.getCurrentFragment();
            fragment.refreshTabs();
        }
    }


    @Override
    public void adSettingsUpdated(AdSettingsResult _result) {
        if (mFragmentProvider != null && mFragmentProvider.getCurrentFragment() != null && mFragmentProvider.getCurrentFragment() instanceof TopNewFragment) {
            TopNewFragment fragment = (TopNewFragment) mFragmentProvider.getCurrentFragment();
            if (fragment != null && fragment.getViewModel() != null) {
                fragment.getViewModel().refreshAds();
            }
        }
    }

    public boolean isDrawerOpen() {
        return mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen();
    }

    public boolean isPicking() {
        return mPicking;
    }

    /***********************
     * INVITE FROM OLD
     ****************/



    @Override
    public void onConnected(Bundle bundle) {
        if (mCachedInvitationIntent != null) {
            updateInvitationStatus(mCachedInvitationIntent);
            mCachedInvitationIntent = null;

        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Uses Google App Invites when the useDefaultInviteMethod setting is on and Play services
     * report SUCCESS. Otherwise it opens a plain-text share chooser. Each path tracks which one
     * was used.
     */
    private void startInviteFriendsIntent() {
        if (Settings.useDefaultInviteMethod.get() && GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            if (mApplication != null && mApplication.getTracker() != null) {
                mApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("APP_INVITE")
                        .setAction("FROM_MENU_GOOGLE_VERSION")
                        .build());
            }
            onInviteClicked();
        } else {
            Intent pSendIntent = new Intent();
            pSendIntent.setAction(Intent.ACTION_SEND);
            pSendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getText(R.string.app_name));
            pSendIntent.putExtra(Intent.EXTRA_TITLE, getResources().getText(R.string.app_name));
            // The resource text is the default. A non-empty share message from the server settings
            // replaces it, while a null or empty one keeps the resource text.
            String share = (String) getResources().getText(R.string.share_message);
            if (mApplication != null) {
                SettingsResult sr = mApplication.getServerSettings();
                if (sr != null) {
                    String shareMessage = sr.getShareMessage();
                    if (shareMessage != null && shareMessage.length() > 0) {
                        share = shareMessage;
                    }
                }
            }
            pSendIntent.putExtra(Intent.EXTRA_TEXT, share);
            pSendIntent.setType("text/plain");
            pSendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // The result of the chooser is reported under REQUEST_CODE_SHARE.
                startActivityForResult(Intent.createChooser(pSendIntent, getResources().getText(R.string.app_name)), REQUEST_CODE_SHARE);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.share_failed), Toast.LENGTH_LONG).show();
            }
            if (mApplication != null && mApplication.getTracker() != null) {
                mApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("APP_INVITE")
                        .setAction("FROM_MENU_OLD_VERSION")
                        .build());
            }
            // Logged after the attempt, whether or not the chooser started.
            Answers.getInstance().logInvite(new InviteEvent()
                    .putMethod("Menu Invite Old"));
        }
    }




    /***************
     * INVITE NEW
     **********/



    private void onInviteClicked() {
        try {
            String trackingId = null;
            if (mApplication != null && mApplication.getTracker() != null) {
                // Reads the tracker's tracking ID field so invitations can be linked to analytics.
                // It stays null when there is no tracker.
                trackingId = mApplication.getTracker().get("&tid");
            }
            Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.app_invite_title))
                    .setMessage(getString(R.string.app_invite_message))
                    .setGoogleAnalyticsTrackingId(trackingId)
                    .build();
            startActivityForResult(intent, REQUEST_INVITE);
            Answers.getInstance().logInvite(new InviteEvent()
                    .putMethod("Menu Invite New"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true for REQUEST_INVITE whatever the result code, and false for every other request.
     * Any result other than RESULT_OK is counted as a cancel.
     */
    private boolean onInviteResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_INVITE) {
            if (resultCode == RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                if (ids == null) {
                    // A null ID array is replaced by a one-slot array. In that case the SENT event
                    // label reads 1.
                    ids = new String[1];
                }
                if (mApplication != null && mApplication.getTracker() != null) {
                    mApplication.getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("APP_INVITE")
                            .setAction("SENT")
                            .setLabel("" + ids.length)
                            .build());
                }
                Answers.getInstance().logInvite(new InviteEvent()
                        .putCustomAttribute("APP_INVITE", "SENT")
                        .putMethod("Menu Invite New"));
            } else {
                // Sending canceled.
                if (mApplication != null && mApplication.getTracker() != null) {
                    mApplication.getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("APP_INVITE")
                            .setAction("CANCEL")
                            .build());
                }
                Answers.getInstance().logInvite(new InviteEvent()
                        .putCustomAttribute("APP_INVITE", "CANCEL")
                        .putMethod("Menu Invite New"));

            }
            return true;
        }
        return false;
    }


    /**
     * Reports a referral to the invite API. Opening from the Play Store counts as an install;
     * every other opening is tracked as already installed. convertInvitation runs in both cases.
     * The results of the API calls are not awaited.
     */
    private void updateInvitationStatus(Intent intent) {
        if (intent != null) {
            try {
                String invitationId = AppInviteReferral.getInvitationId(intent);

                // Because autoManage of GoogleApiClient is used, the call
                // will only execute after the API client is connected.
                if (invitationId != null && invitationId.length() != 0 && !invitationId.equals("")) {
                    if (AppInviteReferral.isOpenedFromPlayStore(intent)) {
                        AppInvite.AppInviteApi.updateInvitationOnInstall(
                                mGoogleApiClient, invitationId);
                        if (mApplication != null && mApplication.getTracker() != null) {
                            mApplication.getTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("APP_INVITE")
                                    .setAction("APP_INSTALL")
                                    .setLabel("" + invitationId)
                                    .build());
                        }
                    } else {
                        if (mApplication != null && mApplication.getTracker() != null) {
                            mApplication.getTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("APP_INVITE")
                                    .setAction("APP_ALREADY_INSTALLED")
                                    .setLabel("" + invitationId)
                                    .build());
                        }
                    }
                    AppInvite.AppInviteApi.convertInvitation(mGoogleApiClient, invitationId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing for intents without a referral or with an empty invitation ID. If the client is
     * not connected yet, only the latest intent is kept, because a newer one overwrites the cache.
     */
    private void processReferralIntent(Intent intent) {
        boolean hasReferral = AppInviteReferral.hasReferral(intent);
        if (hasReferral) {
            String invitationId = AppInviteReferral.getInvitationId(intent);
            String deepLink = AppInviteReferral.getDeepLink(intent);
            if (invitationId != null && invitationId.length() != 0 && !invitationId.equals("")) {
                if (mGoogleApiClient.isConnected()) {
                    updateInvitationStatus(intent);
                } else {
                    mCachedInvitationIntent = intent;
                }
            }
        }
    }

    private void showAppInviteDialog() {
        // The counter only grows, so the dialog is requested on the third resume and every resume
        // after that. For example, the first resume after onCreate makes the counter 1, and
        // nothing is requested.
        if (mResumeCounter > 2) {
            //SHOW APPINVITE DIALOG
            MegaInviteFriendsDialog.show(this, getString(R.string.app_name), false, new Runnable() {
                @Override
                public void run() {
                    if (mApplication != null && mApplication.getTracker() != null) {
                        mApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("APP_INVITE")
                                .setAction("FROM_DIALOG")
                                .build());
                    }
                    startInviteFriendsIntent();
                }
            });
        }
    }

    public String getStartDetailsID() {
        return mStartDetailsID;
    }

    public void setStartDetailsID(String startDetailsID) {
        this.mStartDetailsID = startDetailsID;
    }
}
