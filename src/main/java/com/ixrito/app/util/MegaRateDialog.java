/*
 * Decides whether to prompt the user to rate the app, and builds that prompt. It follows the same
 * launch-count, first-launch and reminder gating as the invite prompt, using unprefixed keys in
 * the shared ".ratedialog" preferences file. The store enum picks a URL template, and the package
 * name is put into that template. The positive button opens that URL with ACTION_VIEW. The clicked
 * flag is set only when the activity start did not throw, while cancelling sets the don't-show
 * flag.
 */
package com.ixrito.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.RatingEvent;
import com.ixrito.app.R;

public class MegaRateDialog extends AlertDialog {

	private static final String PREF_LAUNCH_COUNT = "launch_count";
	private static final String PREF_DATE_FIRST_LAUNCHED = "date_firstlaunch";
	private static final String PREF_RATE_CLICKED = "rateclicked";
	private static final String PREF_DONT_SHOW = "dontshow";
	private static final String PREF_APP_VERSION_CODE = "versioncode";
	private static final String PREF_DATE_REMINDER_PRESSED = "date_reminder_pressed";

	public enum APP_STORE {
		PLAY, AMAZON, BLACKBERRY
	}

	public MegaRateDialog(Context context) {
		this(context, R.style.MegaDialog);
	}

	public MegaRateDialog(Context context, int theme) {
		super(context, theme);
	}

	public MegaRateDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Returns nothing, so the caller never gets the dialog; _force skips the gating and
	 * bookkeeping.
	 */
	public static void show(Context _context, String appName, APP_STORE _store, boolean _force) {
		// Get shared preferences
		SharedPreferences prefs = _context.getSharedPreferences(_context.getPackageName() + ".ratedialog", Context.MODE_PRIVATE);

		// Check the last time the app version was updated.
		// If different from the current, reset the launch count
		// because this is a new version.

		if (_force || !(prefs.getBoolean(PREF_DONT_SHOW, false) || prefs.getBoolean(PREF_RATE_CLICKED, false))) {

			final SharedPreferences.Editor editor = prefs.edit();

			final String marketUrl = getMarketUrl(_context, _store);

			if (_force) {
				showRateDialog(_context, editor, appName, marketUrl);
			} else {

				long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0);
				long date_firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCHED, 0);
				long date_reminder_pressed = prefs.getLong(PREF_DATE_REMINDER_PRESSED, 0);

				// Same version-change reset as the invite prompt: a new version code sets the
				// count back to 0 before this launch is added.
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
				editor.putLong(PREF_LAUNCH_COUNT, launch_count);

				// Get additional rate dialog pref stuff
				if (date_firstLaunch == 0) {
					date_firstLaunch = System.currentTimeMillis();
					editor.putLong(PREF_DATE_FIRST_LAUNCHED, date_firstLaunch);
				}

				// Wait at least n days before opening
				if (launch_count >= _context.getResources().getInteger(R.integer.ratedialog_launches_until_prompt)) {

					// Multiplying by the long DAY_IN_MILLIS makes the product long, so large day
					// counts do not overflow.
					long millisecondsToWait = _context.getResources().getInteger(R.integer.ratedialog_days_until_prompt)
							* DateUtils.DAY_IN_MILLIS;

					if (System.currentTimeMillis() >= date_firstLaunch + millisecondsToWait) {
						// A stored reminder time of 0 means none was recorded, so the prompt shows
						// once both thresholds are met.
						if (date_reminder_pressed == 0) {
							showRateDialog(_context, editor, appName, marketUrl);
						} else {
							long remindMillisecondsToWait = _context.getResources().getInteger(R.integer.ratedialog_days_before_reminding)
									* DateUtils.DAY_IN_MILLIS;

							if (System.currentTimeMillis() >= (remindMillisecondsToWait + date_reminder_pressed)) {
								showRateDialog(_context, editor, appName, marketUrl);
							}
						}

					}
				}
				// Commits the launch bookkeeping whether or not the prompt appeared.
				editor.commit();
			}
		}

	}

	public static String getMarketUrl(Context _context, APP_STORE _store) {

		// Stays empty if no case matches, and formatting an empty template yields an empty URL.
		String marketUrl = "";
		String pgk = _context.getPackageName();
		switch (_store) {
		case AMAZON:
			marketUrl = _context.getString(R.string.url_market_amazon);
			break;
		case BLACKBERRY:
			marketUrl = _context.getString(R.string.url_market_blackebrry);
			// The BlackBerry template gets an empty string in place of the package name.
			pgk = "";
			break;
		case PLAY:
			marketUrl = _context.getString(R.string.url_market_google_play);
			break;
		default:
			break;

		}

		// String.format ignores the extra argument when a template has no placeholder.
		return String.format(marketUrl, pgk);
	}

	@SuppressLint("NewApi")
	private static AlertDialog showRateDialog(final Context _context, final SharedPreferences.Editor editor, String appName, final String marketUrl) {

		final String text = String.format(_context.getString(R.string.rate_message), appName);

		final AlertDialog.Builder builder = new AlertDialog.Builder(_context, R.style.MegaDialog);

		final LayoutInflater inflater = LayoutInflater.from(_context);
		final View dialogView = inflater.inflate(R.layout.dialog_rate, null);

		builder.setView(dialogView);

		final ImageView icon = (ImageView) dialogView.findViewById(R.id.dialog_rate_icon);
		final ImageView image = (ImageView) dialogView.findViewById(R.id.dialog_rate_image);
		final TextView textMessage = (TextView) dialogView.findViewById(R.id.text);
		textMessage.setText(text);

		icon.setImageResource(R.drawable.reatedialog_icon);
		image.setImageResource(R.drawable.reatedialog_image);

		builder.setPositiveButton(String.format(_context.getString(R.string.rate), appName), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// If no activity can open the URL, startActivity throws, the exception is
					// caught and the clicked flag stays unset.
					_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
					if (editor != null) {
						editor.putBoolean(PREF_RATE_CLICKED, true);
						editor.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Dismisses whether or not the store opened.
				dialog.dismiss();

                // The click is logged even when opening the store failed.
                Answers.getInstance().logRating(new RatingEvent()
                        .putContentName("Rate Dialog")
                        .putContentType("yes clicked"));

			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling hides the prompt for good unless forced, and, unlike the click, it
				// logs no event.
				if (editor != null) {
					editor.putBoolean(PREF_DONT_SHOW, true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});

        // Logged each time the dialog is built, just before it is displayed.
        Answers.getInstance().logRating(new RatingEvent()
                .putContentName("Rate Dialog")
                .putContentType("shown"));

        return builder.show();
	}

}
