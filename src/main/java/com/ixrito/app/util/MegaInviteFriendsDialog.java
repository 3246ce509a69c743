/*
 * Decides whether to show an invite-friends prompt and builds it. show keeps its counters in the
 * package's ".ratedialog" preferences file, the same file MegaRateDialog uses but under invite_
 * keys. Unless forced, show counts launches and records the first launch time. It shows the prompt
 * only after a configured number of launches and days, and waits a further reminder period when a
 * reminder time is stored. The pending editor is handed to the dialog so its button and cancel
 * handlers can store flags that stop the prompt from showing again. Answers events record when the
 * prompt is shown, sent or cancelled.
 */
package com.ixrito.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.ixrito.app.R;

@SuppressWarnings("ALL")
public class MegaInviteFriendsDialog extends AlertDialog {

    /**
     * The invite_ prefix keeps these keys apart from MegaRateDialog's keys in the same preferences
     * file.
     */
    private static final String PREF_LAUNCH_COUNT = "invite_launch_count";
    private static final String PREF_DATE_FIRST_LAUNCHED = "invite_date_firstlaunch";
    private static final String PREF_RATE_CLICKED = "invite_rateclicked";
    private static final String PREF_DONT_SHOW = "invite_dontshow";
    private static final String PREF_APP_VERSION_CODE = "invite_versioncode";
    private static final String PREF_DATE_REMINDER_PRESSED = "invite_date_reminder_pressed";

    @SuppressWarnings("UnusedDeclaration")
    public MegaInviteFriendsDialog(Context context) {
        // Uses the MegaDialog theme by default.
        this(context, R.style.MegaDialog);
    }

    public MegaInviteFriendsDialog(Context context, int theme) {
        super(context, theme);
    }

    @SuppressWarnings("UnusedDeclaration")
    public MegaInviteFriendsDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Returns the shown dialog, or null when the checks hold it back; _force skips every check and
     * all launch bookkeeping.
     */
    public static AlertDialog show(final Context _context, String appName, boolean _force, Runnable _posetiveAction) {

        AlertDialog dialog = null;

        // Get shared preferences
        SharedPreferences prefs = _context.getSharedPreferences(_context.getPackageName() + ".ratedialog", Context
                .MODE_PRIVATE);

        // Check the last time the app version was updated.
        // If different from the current, reset the launch count
        // because this is a new version.

        if (_force || !(prefs.getBoolean(PREF_DONT_SHOW, false) || prefs.getBoolean(PREF_RATE_CLICKED, false))) {

            // Reaching this point means either the call is forced or neither the don't-show flag
            // nor the clicked flag is set.
            final SharedPreferences.Editor editor = prefs.edit();

            final String marketUrl = getMarketUrl(_context);

            // The forced path records no launch and commits nothing here; only the dialog's
            // handlers write to the preferences.
            if (_force) {
                dialog = showInviteDialog(_context, editor, appName, marketUrl, _posetiveAction);
            }
            else {

                long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0);
                long date_firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCHED, 0);
                long date_reminder_pressed = prefs.getLong(PREF_DATE_REMINDER_PRESSED, 0);

                // When the resource flag is set, a changed version code restarts the launch count;
                // if the package lookup throws, the count and the stored version are left as they
                // were.
                if (_context.getResources().getBoolean(R.bool.reatedialog_reset_on_new_version)) {
                    try {
                        final int appVersionCode = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
                        if (prefs.getInt(PREF_APP_VERSION_CODE, 0) != appVersionCode) {
                            launch_count = 0;
                        }
                        editor.putInt(PREF_APP_VERSION_CODE, appVersionCode);
                    } catch (final Exception x) {
                    }
                }

                // Increment launch counter
                launch_count++;
                // The counter is stored before the threshold test, so the launch that reaches the
                // threshold also counts.
                editor.putLong(PREF_LAUNCH_COUNT, launch_count);

                // Remember the first launch
                if (date_firstLaunch == 0) {
                    date_firstLaunch = System.currentTimeMillis();
                    editor.putLong(PREF_DATE_FIRST_LAUNCHED, date_firstLaunch);
                }

                // Wait at least n days before opening
                if (launch_count >= _context.getResources().getInteger(R.integer.invitedialog_launches_until_prompt)) {

                    // An int day count times the long DAY_IN_MILLIS gives a long product; 3 days
                    // is 259,200,000 ms.
                    long millisecondsToWait = _context.getResources().getInteger(R.integer.invitedialog_days_until_prompt) * DateUtils.DAY_IN_MILLIS;

                    if (System.currentTimeMillis() >= date_firstLaunch + millisecondsToWait) {
                        // A stored reminder time of 0 means none was recorded, so the prompt shows
                        // as soon as both thresholds are met.
                        if (date_reminder_pressed == 0) {
                            dialog = showInviteDialog(_context, editor, appName, marketUrl, _posetiveAction);
                        }
                        else {
                            long remindMillisecondsToWait = _context.getResources().getInteger(R.integer.invitedialog_days_before_reminding) * DateUtils.DAY_IN_MILLIS;

                            if (System.currentTimeMillis() >= (remindMillisecondsToWait + date_reminder_pressed)) {
                                dialog = showInviteDialog(_context, editor, appName, marketUrl, _posetiveAction);
                            }
                        }
                    }
                }
                // Commits the counter, first launch time and version code even when no dialog was
                // shown.
                editor.commit();
            }
        }

        return dialog;

    }

    private static String getMarketUrl(Context _context) {
        String pgk = _context.getPackageName();
        return String.format(_context.getString(R.string.url_market_google_play), pgk);
    }

    @SuppressLint("NewApi")
    private static AlertDialog showInviteDialog(final Context _context, final SharedPreferences.Editor editor, String appName, final String marketUrl, final Runnable _posetiveAction) {

        // Puts appName into the message template.
        final String text = String.format(_context.getString(R.string.app_invite_dialog_text), appName);

        final AlertDialog.Builder builder = new AlertDialog.Builder(_context, R.style.MegaDialog);

        final LayoutInflater inflater = LayoutInflater.from(_context);
        final View dialogView = inflater.inflate(R.layout.dialog_invite, null);

        builder.setView(dialogView);

        final ImageView icon = (ImageView) dialogView.findViewById(R.id.dialog_rate_icon);
        final ImageView image = (ImageView) dialogView.findViewById(R.id.dialog_rate_image);
        final TextView textMessage = (TextView) dialogView.findViewById(R.id.text);
        textMessage.setText(text);

        icon.setImageResource(R.drawable.invitedialog_icon);
        image.setImageResource(R.drawable.invitedialog_image);

        builder.setPositiveButton(String.format(_context.getString(R.string.app_invite_dialog_btn), appName), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (_posetiveAction != null) {
                    _posetiveAction.run();
                }
                // Like a cancel, an invite hides the dialog for good.
                if (editor != null) {
                    // Sets the clicked flag, which show checks before it counts or shows anything,
                    // so the prompt stops unless forced.
                    editor.putBoolean(PREF_RATE_CLICKED, true);
                    editor.commit();
                }
                dialog.dismiss();

                // The SENT event is logged after the dialog is dismissed and after the positive
                // action has run.
                Answers.getInstance().logInvite(new InviteEvent()
                        .putCustomAttribute("APP_INVITE", "SENT")
                        .putMethod("Dialog Invite Old"));
            }
        });

        // The builder sets no negative button, so back or an outside touch is the only way to
        // decline.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (editor != null) {
                    // Sets the don't-show flag, which blocks every call to show that is not
                    // forced.
                    editor.putBoolean(PREF_DONT_SHOW, true);
                    editor.commit();
                }
                dialog.dismiss();

                Answers.getInstance().logInvite(new InviteEvent()
                        .putCustomAttribute("APP_INVITE", "CANCEL")
                        .putMethod("Dialog Invite Old"));
            }
        });

        // Each build of the dialog logs one event with no outcome attribute, before it appears.
        Answers.getInstance().logInvite(new InviteEvent().putMethod("Dialog Invite Old"));

        // builder.show() creates and displays the dialog and returns it.
        return builder.show();
    }

}
