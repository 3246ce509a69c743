/*
 * Checks the Google+ sign-in screen under Robolectric. The first test seeds the usage counters in
 * Settings before building the screen. It then toggles the floating button through sign-out,
 * sign-in and sign-out again, checks the support chooser and leaves by the home item. The second
 * test goes through DetailActivity, which starts the login screen for a result. It builds the
 * login screen from that exact intent, and the screen signs in without a tap and finishes with
 * RESULT_OK.
 */
package com.ixrito.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.flavor.DefaultFlavor;
import com.ixrito.app.util.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static com.ixrito.app.MainLoop.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: the Google+ screen signs the device's account in and out, shows the usage counters and
 * the version, and opens a mail to support; started by DetailActivity it signs in by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlusLoginTest {

    /**
     * Throws if the id is absent (NullPointerException) or if the view is not a TextView
     * (ClassCastException).
     */
    private static String text(Activity _activity, int _id) {
        return ((TextView) _activity.findViewById(_id)).getText().toString();
    }

    @Test
    public void theButtonSignsOutAndInAndTheScreenShowsUserCountersVersionAndSupport() throws Exception {
        // The counters are set before the activity is built, and the screen shows them right after
        // setup: two starts show as 2, one share and one comment each as 1, and downloads and
        // uploads as set.
        Settings.incAppStarts();
        Settings.incAppStarts();
        Settings.incShares();
        Settings.incComments();
        Settings.itemsdownloaded.set(4L);
        Settings.itemsuploaded.set(5L);
        GooglePlusLogin activity = Robolectric.buildActivity(GooglePlusLogin.class).setup().get();
        // Runs the main loop so the sign-in that begins with the screen has completed before the
        // status is read.
        idle(100);

        assertEquals("Signed in", text(activity, R.id.status));
        assertEquals("Local user", text(activity, R.id.user));
        // the local account has no picture: none is shown
        assertEquals(View.GONE, activity.findViewById(R.id.profile_image).getVisibility());
        assertEquals("2", text(activity, R.id.google_plus_app_starts));
        assertEquals("1", text(activity, R.id.google_plus_app_shares));
        assertEquals("1", text(activity, R.id.google_plus_app_comments));
        assertEquals("4", text(activity, R.id.google_plus_app_downloads));
        assertEquals("5", text(activity, R.id.google_plus_app_uploads));
        assertEquals("157", text(activity, R.id.google_plus_app_version));
        assertEquals("1.57", text(activity, R.id.google_plus_app_version_name));

        // One button toggles the state: while signed in, a click signs out at once.
        activity.findViewById(R.id.fab).performClick();
        assertEquals("Signed out", text(activity, R.id.status));
        assertEquals("Not signed in", text(activity, R.id.user));

        activity.findViewById(R.id.fab).performClick();
        // Signing in is not immediate. The status shows the pending text until the main loop runs
        // again.
        assertEquals("Signing in…", text(activity, R.id.status));
        idle(100);
        assertEquals("Signed in", text(activity, R.id.status));
        assertEquals("Local user", text(activity, R.id.user));
        assertFalse(activity.isFinishing());

        // signed out again, a connect that fails then opens no error dialog
        activity.findViewById(R.id.fab).performClick();
        // Feeds a failure straight to the connection callback while signed out. With
        // SERVICE_MISSING, no dialog may appear and the status stays signed out.
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Signed out", text(activity, R.id.status));

        activity.findViewById(R.id.google_plus_app_support).performClick();
        // The support row starts a chooser that wraps a send intent. Its subject is the app name
        // followed by the version name shown above.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Horoscope 1.57", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The action bar's home item finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startedByTheDetailScreenItSignsInAndAnswersOk() throws Exception {
        // DetailActivity is given the flavour and an item list; an empty list is enough here.
        DefaultFlavor.install(RuntimeEnvironment.getApplication(), 0);
        ((Application) RuntimeEnvironment.getApplication()).setAllItems(new ArrayList<>());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
        detail.requestUserLogin();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        // The login screen is then built from the very intent DetailActivity started, so it
        // carries whatever DetailActivity put in it.
        assertEquals(GooglePlusLogin.RC_SIGN_IN_AUTOMATIC, started.requestCode);

        GooglePlusLogin login = Robolectric.buildActivity(GooglePlusLogin.class, started.intent).setup().get();
        // Waits longer than in the first test, because the screen must both sign in and finish
        // itself.
        idle(400);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }
}
