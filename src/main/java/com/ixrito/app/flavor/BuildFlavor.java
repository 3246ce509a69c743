/*
 * Customises the app for horoscope content by overriding BaseBuildFlavor hooks: details open
 * HoroscopeActivity, lists use the horoscope fragment and adapter classes, content always comes
 * from HoroscopeHandler, and the main menu gets a decade item showing the user's sign and decade.
 * The birth date, sign and decade live in HoroscopeSettings. The first-run intro, the decade menu
 * item and the date picker lead to them being set, and updateMenuItemName shows them in the menu.
 * For daily pushes, handlePushContent takes the stored sign's entry from the fetched result,
 * renders a share view to a bitmap on a worker thread and schedules a notification. It falls back
 * to the default notification when no date is set or a step fails.
 */
package com.ixrito.app.flavor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.activities.BaseActivity;
import com.ixrito.app.activities.HoroscopeActivity;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.adapter.HoroscopeCardViewDataAdapter;
import com.ixrito.app.fragments.HoroscopePageFragment;
import com.ixrito.app.intro.IntroductionActivity;
import com.ixrito.app.intro.IntroductionViewModel;
import com.ixrito.app.net.ContentHandler;
import com.ixrito.app.net.ContentResult;
import com.ixrito.app.net.HoroscopeHandler;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.net.result.ZodiacResult;
import com.ixrito.app.receiver.AlarmReceiver;
import com.ixrito.app.viewmodel.HoroscopeSlideViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BuildFlavor extends BaseBuildFlavor {

    private static BuildFlavor SINGLE_INSTANCE = null;
    public static final boolean EXTRACT_IMAGES = false;
    public static final boolean TEST_INTRO = false;

    /**
     * Created on the first call and reused afterwards, so the menu views cached by
     * onCreateOptionsMenuMain are the ones later updateMenuItemName calls write to.
     */
    public static BuildFlavor getInstance() {
        if (SINGLE_INSTANCE == null) SINGLE_INSTANCE = new BuildFlavor();
        return SINGLE_INSTANCE;
    }

    @Override
    public Intent getDetailsIntent(final BaseActivity _activity) {
        return new Intent(_activity, HoroscopeActivity.class);
    }

    @Override
    public boolean vibrateOnDailyNotification() {
        return false;
    }

    @Override
    public boolean showDrawerAtFirstStart() {
        return false;
    }

    @Override
    public boolean showDailyNotificationOnlyWhenAppHasNotBeenStarted() {
        return true;
    }

    @Override
    public Integer getDefaultPushDays() {
        return 1;
    }

    @Override
    public String getZodiacSign() {
        // The sign is stored as a number and returned as its decimal string, e.g. 5 becomes "5".
        // Returns null while no birth date has been set.
        return HoroscopeSettings.isZodiacDaySet() ? String.valueOf(HoroscopeSettings.zodiacSign.get()) : null;
    }

    @Override
    public int getMainNativeAdAmount() {
        return 0;
    }

    @Override
    public List<ImageItem> getDetailsArray(int position, ContentHandler _handler) {
        // This class's getContentHandler always builds a HoroscopeHandler; a handler of any other
        // type throws ClassCastException here.
        HoroscopeHandler handler = (HoroscopeHandler) _handler;
        List<ImageItem> imageItems = new ArrayList<ImageItem>();
        // Takes the same position from every inner list, giving one item per list. For example,
        // three lists and position 2 yield three items, each list's third entry. Any inner list
        // shorter than position + 1 throws IndexOutOfBoundsException.
        List<List<ImageItem>> itemsArray = handler.getItemsArray();
        for (int i = 0; i < itemsArray.size(); i++) {
            imageItems.add(itemsArray.get(i).get(position));
        }
        return imageItems;
    }

    @Override
    public Class getScreenSlideFragment() {
        return HoroscopePageFragment.class;
    }

    @Override
    public Class getCardAdapter() {
        return HoroscopeCardViewDataAdapter.class;
    }

    @Override
    public ContentHandler getContentHandler(Context _context, ContentHandler.ContentListener _listener) {
        return new HoroscopeHandler(_context, _listener);
    }

    @Override
    public Intent startIntentIfNecessary(final MainActivity mainActivity) {
        Intent i = null;
        // The flag is set before the intent is returned, so the intro is offered once even if the
        // caller never starts it.
        if (!HoroscopeSettings.zodiacDecadeDialogShown.get()) {
            HoroscopeSettings.zodiacDecadeDialogShown.set(true);
            i = getIntroIntent(mainActivity, 0);
        }
        return i;
    }

    /**
     * Builds the four-page first-run intro: a start page tagged ID_START, two plain pages, and an
     * end page tagged ID_END. _pos is passed through to createIntent.
     */
    private Intent getIntroIntent(Context _context, int _pos) {
        Vector<IntroductionViewModel> pages = new Vector<IntroductionViewModel>();
        pages.add(new IntroductionViewModel(
                        R.drawable.ic_logo_white_large,
                        _context.getString(R.string.intro_title1),
                        _context.getString(R.string.intro_msg1),
                        R.layout.intro_fragment_start,
                        IntroductionViewModel.ID_START)
        );
        pages.add(new IntroductionViewModel(
                R.drawable.intro_2,
                _context.getString(R.string.intro_title2),
                _context.getString(R.string.intro_msg2),
                R.layout.intro_fragment)
        );
        pages.add(new IntroductionViewModel(
                R.drawable.intro_3,
                _context.getString(R.string.intro_title3),
                _context.getString(R.string.intro_msg3),
                R.layout.intro_fragment)
        );
        pages.add(new IntroductionViewModel(
                R.drawable.intro_3,
                _context.getString(R.string.intro_title4),
                _context.getString(R.string.intro_msg4),
                R.layout.intro_fragment_end,
                IntroductionViewModel.ID_END
        ));

        return IntroductionActivity.createIntent(_context, pages, null, false, null, R.drawable.launcher, _pos);
    }

    /**
     * Uses only the intro's end page; it is opened from the decade menu item rather than on first
     * start.
     */
    private Intent getIntroIntentBirthday(Context _context, int _pos) {
        Vector<IntroductionViewModel> pages = new Vector<IntroductionViewModel>();

        pages.add(new IntroductionViewModel(
                R.drawable.intro_3,
                _context.getString(R.string.intro_title4),
                _context.getString(R.string.intro_msg4),
                R.layout.intro_fragment_end,
                IntroductionViewModel.ID_END
        ));

        return IntroductionActivity.createIntent(_context, pages, null, false, null, R.drawable.launcher, _pos);
    }

    @Override
    public Dialog showBuildFlavorDialog(final Context _context, DIALOG_TYPE _type) {
        if (_type == DIALOG_TYPE.START) {
        }
        return null;
    }

    /**
     * Builds a date picker preset to the stored birth date when one is set, otherwise to the fixed
     * starting values below.
     */
    private Dialog getZodiacDialog(final Context _context) {

        int day = 1;
        int month = 1;
        int year = 1990;
        if (HoroscopeSettings.isZodiacDaySet()) {
            day = HoroscopeSettings.zodiacDay.get();
            // Settings keep months 1-based while DatePickerDialog uses 0-based months. A stored 3
            // therefore opens as index 2, and setupZodiac adds the 1 back on save.
            month = HoroscopeSettings.zodiacMonth.get() - 1;
            year = HoroscopeSettings.zodiacYear.get();
        }

        DatePickerDialog d = new DatePickerDialog(_context, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                try {
                    // Stores the date first, then refreshes the menu label from the new values,
                    // and on a MainActivity reselects drawer item 0. Any exception is only
                    // printed.
                    setupZodiac(year, monthOfYear, dayOfMonth);
                    updateMenuItemName(_context);
                    if (_context instanceof MainActivity) {
                        ((MainActivity) _context).onNavigationDrawerItemSelected(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, year, month, day);
        d.setTitle(_context.getString(R.string.dialog_decade_title));
        return d;
    }

    public void setupZodiac(int year, int monthOfYear, int dayOfMonth) {
        HoroscopeSettings.zodiacDay.set(dayOfMonth);
        HoroscopeSettings.zodiacMonth.set(monthOfYear + 1);
        HoroscopeSettings.zodiacYear.set(year);
        // Runs last so it sees all three newly stored date parts.
        HoroscopeSettings.setupDecade();
    }

    private MenuItem mMenuDecade;
    private TextView mMenuDecadeZodiac;
    private TextView mMenuDecadeBirthday;

    @Override
    public void onCreateOptionsMenuMain(final Context _context, Menu menu) {
        // Caches the decade item and the two text views of its action view on this instance.
        // updateMenuItemName writes to them whenever the birth date changes.
        mMenuDecade = menu.findItem(R.id.action_decade);
        View view = MenuItemCompat.getActionView(mMenuDecade);
        if (view != null) {
            mMenuDecadeZodiac = (TextView) view.findViewById(R.id.zodiac);
            mMenuDecadeBirthday = (TextView) view.findViewById(R.id.birthday);
        }

        updateMenuItemName(_context);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent introIntent = getIntroIntentBirthday(_context, 0);
                // Activities get the intro with request code INTRO_ACTIVITY; any other context falls
                // back to the date picker dialog.
                if (_context instanceof Activity) {
                    ((Activity) _context).startActivityForResult(introIntent, MainActivity.INTRO_ACTIVITY);
                } else {
                    getZodiacDialog(_context).show();
                }
            }
        });
        // Does the same as the action view's click listener when the item is chosen as a menu
        // item; returning true marks the click as handled.
        mMenuDecade.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent introIntent = getIntroIntentBirthday(_context, 0);
                if (_context instanceof Activity) {
                    ((Activity) _context).startActivityForResult(introIntent, MainActivity.INTRO_ACTIVITY);
                } else {
                    getZodiacDialog(_context).show();
                }
                return true;
            }
        });

    }

    public void updateMenuItemName(Context _context) {
        // Both text views are looked up together from the same action view, so checking one guards
        // both. With no birth date set, the zodiac label shows the generic menu text and the
        // birthday line is left as it was.
        if (mMenuDecadeZodiac != null && _context != null) {
            if (HoroscopeSettings.isZodiacDaySet()) {
                if (HoroscopeSettings.zodiacDecade.get() != null) {
                    // Shows the decade number, a period and the localised decade word, e.g. decade
                    // 2 gives "2. " followed by that word. Without a decade the line is hidden.
                    mMenuDecadeBirthday.setText(String.valueOf(HoroscopeSettings.zodiacDecade.get()) + ". " + _context.getString(R.string.decade));
                    mMenuDecadeBirthday.setVisibility(View.VISIBLE);
                } else {
                    mMenuDecadeBirthday.setVisibility(View.GONE);
                }
                String s = HoroscopeSettings.getNameToSign(_context, HoroscopeSettings.zodiacSign.get());
                // A null sign name leaves the previous label in place.
                if (s != null) mMenuDecadeZodiac.setText(s);
            } else {
                mMenuDecadeZodiac.setText(_context.getString(R.string.menu_decade));
            }
        }
    }

    @Override
    public int getMenuMain() {
        return R.menu.main_horoscope;
    }

    public void requestPushContent(ContentHandler _handler) {
        _handler.getItems(null, 0, 0, 1);
    }

    public boolean handlePushContent(final Context _context, final ContentResult _result) {
        // Created on the calling thread, so the fallback below posts scheduleDefaultNotification
        // back to that thread's looper instead of running it on the worker.
        Handler handler = new Handler();
        final Tracker tracker = Application.getTracker(_context, R.xml.analytics);
        // The work runs on a new thread and the method returns true at once, before any
        // notification is scheduled.
        new Thread() {
            @Override
            public void run() {
                if (HoroscopeSettings.isZodiacDaySet()) {
                    try {
                        List<ImageItem> signs = _result.getItems();
                        // Stored signs are 1-based and the list is 0-based, so sign 1 reads index
                        // 0 and sign 3 reads index 2. A missing entry, or a custom object of
                        // another type, throws and drops to the fallback.
                        ImageItem imageItemZodiac = signs.get(HoroscopeSettings.zodiacSign.get() - 1);
                        ZodiacResult.Zodiac zodiac = (ZodiacResult.Zodiac) imageItemZodiac.getCustomObject();
                        // The first theme supplies the title suffix and the notification text.
                        ZodiacResult.Theme generalTheme = zodiac.getThemes().get(0);
                        String title = imageItemZodiac.getTitle() + " " + generalTheme.getTitle();
                        String msg = generalTheme.getText();

                        // Lay out the share view off-screen so it can be rendered into the notification image
                        View createdView = HoroscopeSlideViewModel.createShareGeneral(_context, imageItemZodiac, R.layout.share_general_notification);
                        int width = _context.getResources().getDimensionPixelSize(R.dimen.notificaiton_image_width);
                        int height = _context.getResources().getDimensionPixelSize(R.dimen.notificaiton_image_height);
                        // The view is measured at the exact notification image size, laid out at
                        // that size, and measured again after forcing layout. getViewBitmap then
                        // draws it at that size without the view being on screen.
                        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                        createdView.measure(widthSpec, heightSpec);
                        createdView.layout(0, 0, width, height);
                        createdView.requestLayout();
                        createdView.forceLayout();
                        createdView.measure(widthSpec, heightSpec);
                        // Hides the progress view so it does not appear in the captured image.
                        createdView.findViewById(R.id.progress1).setVisibility(View.GONE);
                        Bitmap bitmap = HoroscopeSlideViewModel.getViewBitmap(createdView);
                        // With a bitmap, the title becomes the daily horoscope prefix plus the
                        // sign title. Without one, it keeps sign title T and theme title G as "T
                        // G".
                        if (bitmap != null) {
                            title = _context.getString(R.string.notification_daily_horoscope) + " " + imageItemZodiac.getTitle();
                        }
                        if (tracker != null) {
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("PUSH")
                                    .setAction("SHOW")
                                    .setLabel(imageItemZodiac.getTitle())
                                    .build());
                        }

                        AlarmReceiver.scheduleNotification(imageItemZodiac, bitmap, _context, true, title, msg, zodiac.getZodiacSignAlternativ(), R.drawable.launcher, false);

                        // Returning here skips the fallback below.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached when no birth date is set or any step above threw. Both cases log the
                // ZODIAC_NOT_SET event before scheduling the default notification.
                if (tracker != null) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("PUSH")
                            .setAction("SHOW")
                            .setLabel("ZODIAC_NOT_SET")
                            .build());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlarmReceiver.scheduleDefaultNotification(_context);
                    }
                });
            }
        }.start();

        return true;
    }
}
