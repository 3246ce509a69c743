/*
 * Shows a rate-this-app dialog that links to a store, and decides when to prompt from counters
 * kept in a private preferences file. show is the entry point. Unless forced, it counts launches,
 * records the first launch time and can reset the count on a new version code. It then calls
 * showRateDialog once enough launches and days have passed, or once enough days have passed since
 * the last later press. showRateDialog wires the rating bar, the rate button, the later button and
 * cancel to write flags through the editor that show passes in, and these flags stop future
 * prompts or restart the reminder wait.
 */
package at.valtetia.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

public class RateDialog extends BaseDialog {
	
	/**
	 * Selects which store URL resource getMarketUrl formats; BLACKBERRY is formatted without the
	 * package name.
	 */
	public enum APP_STORE {
		PLAY,
		AMAZON,
		BLACKBERRY,
	}
	
	/**
	 * Keys in the .ratedialog file: the count and both dates are stored as longs, the version code
	 * as an int, and the two flags as booleans.
	 */
	private static final String		PREF_LAUNCH_COUNT			= "launch_count";
	private static final String		PREF_DATE_REMINDER_PRESSED	= "date_reminder_pressed";
	private static final String		PREF_DATE_FIRST_LAUNCHED	= "date_firstlaunch";
	private static final String		PREF_DONT_SHOW				= "dontshow";
	private static final String		PREF_RATE_CLICKED			= "rateclicked";
	private static final String		PREF_APP_VERSION_CODE		= "versioncode";

	private View	mView;
	
	public RateDialog(final Context _context) {
		super(_context);
		
		setIcon(R.drawable.ic_menu_like);
		// inflate specific layout for this dialog
		mView = loadPanelLayout(R.layout.dialog_rate);
	}
	


	/**
	 * Using shared preferences
	 * <li>PREF_LAUNCH_COUNT			= "launch_count";
	 * <li>PREF_DATE_REMINDER_PRESSED	= "date_reminder_pressed";
	 * <li>PREF_DATE_FIRST_LAUNCHED	= "date_firstlaunch";
	 * <li>PREF_DONT_SHOW				= "dontshow";
	 * <li>PREF_RATE_CLICKED			= "rateclicked";
	 * <li>PREF_APP_VERSION_CODE		= "versioncode";
	 * 
	 * @param _context Activity context
	 * @param appName Shown string
	 * @param _store App store to link to
	 * @param _force Show the dialog immediately
	 */
	public static void show(final Context _context, final String appName, final RateDialog.APP_STORE _store, boolean _force) {
		// The file name is the package name plus .ratedialog, so each app keeps its own counters.
		SharedPreferences prefs = _context.getSharedPreferences(_context.getPackageName() + ".ratedialog", Context.MODE_PRIVATE);

		/** Show if forced, or if the user neither dismissed the dialog nor rated yet */
		if (_force || (!prefs.getBoolean(PREF_DONT_SHOW, false) && !prefs.getBoolean(PREF_RATE_CLICKED, false))) {

			final SharedPreferences.Editor editor = prefs.edit();
			String marketUrl = getMarketUrl(_context, _store);
			
			// A forced call writes no counters; it hides the later button, so only rating or
			// cancelling remain.
			if(_force) {
				RateDialog rateDialog = showRateDialog(_context, editor, appName, marketUrl);
				rateDialog.hideRemindeLater();
			} else {
				// Get launch counter
				long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0);
				// Get date of first launch
				long date_firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCHED, 0);
				// Get date of reminder
				long date_reminder_pressed = prefs.getLong(PREF_DATE_REMINDER_PRESSED, 0);
				
				// When this resource flag is on, a version code that differs from the stored one
				// restarts the count. For example, a stored 5 and a current 6 give 0, which
				// becomes 1 after the increment below. Any failure while reading the package info
				// leaves the count unchanged.
				if(_context.getResources().getBoolean(R.bool.reatedialog_reset_on_new_version)) {
					// reset launch counter if new app version ist used.
					try {
						int appVersionCode = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
						if(prefs.getInt(PREF_APP_VERSION_CODE, 0) != appVersionCode) {
							launch_count = 0;
						}
						
						// Set app version code
						editor.putInt(PREF_APP_VERSION_CODE, appVersionCode);
					} catch (Exception e) {
					}
				}
				
				// Increment launch counter
				launch_count++;
				// The count is written on every non-forced call, so each call counts as one
				// launch.
				editor.putLong(PREF_LAUNCH_COUNT, launch_count);
	
				// Set first start time
				if (date_firstLaunch == 0) {
					date_firstLaunch = System.currentTimeMillis();
					editor.putLong(PREF_DATE_FIRST_LAUNCHED,  date_firstLaunch);
				}
				
				// Show dialog if the app has been started at least X times and the first start is at least Y days ago.
				if (launch_count >= _context.getResources().getInteger(R.integer.ratedialog_launches_until_prompt)) {
					// Days become milliseconds as a long; for example, 3 days gives 3 * 86400000 =
					// 259200000 ms after the first launch.
					long millisecondsToWait = _context.getResources().getInteger(R.integer.ratedialog_days_until_prompt) * DateUtils.DAY_IN_MILLIS;
					if (System.currentTimeMillis() >= date_firstLaunch + millisecondsToWait) {
						// With no later press, the dialog shows as soon as both thresholds pass;
						// after a press, it also waits the reminding days from that press.
						if (date_reminder_pressed == 0) {
							showRateDialog(_context, editor, appName, marketUrl);
						} else {
							/** Check if reminder date + X days is older then now. */
							long remindMillisecondsToWait = _context.getResources().getInteger(R.integer.ratedialog_days_before_reminding) * DateUtils.DAY_IN_MILLIS;
							if (System.currentTimeMillis() >= remindMillisecondsToWait + date_reminder_pressed) {
								showRateDialog(_context, editor, appName, marketUrl);
							}
						}
					}
				}
				
				// Commits the count, version and start time; the dialog is already showing, and
				// its handlers commit later through the same editor.
				editor.commit();
			}
		}
	}

	/**
	 * Formats the store URL resource with the package name as its single argument, or with an
	 * empty string for BLACKBERRY.
	 */
	private static String getMarketUrl(Context _context, final RateDialog.APP_STORE _store) {
		String marketUrl = "";
		String pgk = _context.getPackageName();
		switch (_store) {
		case AMAZON:
			marketUrl = _context.getString(R.string.url_market_amazon);
			break;

		case BLACKBERRY:
			marketUrl = _context.getString(R.string.url_market_blackebrry);
			pgk = "";
			break;

		case PLAY:
			marketUrl = _context.getString(R.string.url_market_google_play);
			break;
		}
		
		return String.format(marketUrl, pgk);
	}


	/**
	 * Builds and shows the dialog, using string resources as format strings with appName for the
	 * title, message and rate button. It returns the dialog so that show can hide the later button
	 * when forced.
	 */
	@SuppressLint("NewApi")
	private static RateDialog showRateDialog(final Context _context, final SharedPreferences.Editor editor, final String appName, final String marketUrl) {
		final RateDialog dialog = new RateDialog(_context);
		dialog.setTitle(String.format(_context.getString(R.string.rate_title), appName));
		
		TextView tv = (TextView) dialog.getView().findViewById(R.id.dialog_message);
		tv.setText(String.format(_context.getString(R.string.rate_message), appName));
		
		final RatingBar ratingBar = (RatingBar) dialog.getView().findViewById(R.id.dialog_rating_bar);
		// Any change snaps the bar back to five stars, and a rating under five just closes the
		// dialog without writing a flag; setRating(5) re-enters with 5 and does not dismiss.
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
            	/** Reset the rating bar to five stars. */
            	ratingBar.setRating(5);
            	/** If rating is less then 5 stars just close the dialog. */
            	if(rating < 5)
            		dialog.dismiss();
            }
		});
		
		// Returning true skips the bar's own touch handling, so a touch does not change the rating
		// and does not reach the click listener below.
		ratingBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				try {
                    // rateclicked is set only if startActivity succeeds; if no app opens the URL,
                    // the exception is printed and the dialog still closes without the flag.
                    _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
                    if (editor != null) {
                    	editor.putBoolean(PREF_RATE_CLICKED, true);
                        editor.commit();
                    }
                } catch (Exception e) {
					e.printStackTrace();
                }
                dialog.dismiss();
                return true;
			}
		});

		ratingBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
                    _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
                    if (editor != null) {
                    	editor.putBoolean(PREF_RATE_CLICKED, true);
                        editor.commit();
                    }
                } catch (Exception e) {
					e.printStackTrace();
                }
                dialog.dismiss();
			}
		});

		// Button 2 is the rate button and repeats the store-opening steps of the rating bar.
		dialog.setButton2(String.format(_context.getString(R.string.rate), appName), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
                    _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
                    if (editor != null) {
                    	editor.putBoolean(PREF_RATE_CLICKED, true);
                        editor.commit();
                    }
                } catch (Exception e) {
					e.printStackTrace();
                }
                dialog.dismiss();
			}
		});
		
		/** Center buttons. */
		dialog.centerButtons();
		
		// Button 1 (later) stores the press time, and show measures the reminding days from it.
		dialog.setButton1(_context.getString(R.string.rate_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editor != null) {
                	editor.putLong(PREF_DATE_REMINDER_PRESSED,  System.currentTimeMillis());
                    editor.commit();
                }
                dialog.dismiss();
            }
		});
		
		// Cancelling sets dontshow, which stops every later non-forced prompt.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (editor != null) {
                    editor.putBoolean(PREF_DONT_SHOW, true);
                    editor.commit();
                }
                dialog.dismiss();
            }
		});
		
        dialog.show();
        
        return dialog;
	}

	public View getView() {
		return mView;
	}
	
	/**
	 * Hides button 1 and centres again so the remaining buttons realign.
	 */
	public void hideRemindeLater() {
    	getBtn1().setVisibility(View.GONE);
    	centerButtons();
		
	}
}
