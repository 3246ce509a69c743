/*
 * Robolectric tests that drive MainActivity and IntroductionActivity together. MainActivity starts
 * the intro for a result, and the test builds the intro from the captured intent. It then presses
 * the date buttons, exits, and hands the result back to MainActivity. The click helper copies each
 * button press onto a Calendar by rolling one field, then checks all three date displays against
 * it, so the expected date is tracked apart from the app. The first test covers a fresh start with
 * a four-page intro; the second starts from a stored date and reopens a one-page intro from the
 * sign row.
 */
package com.ixrito.app.intro;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.activities.HoroscopeActivity;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.flavor.BuildFlavor;
import com.ixrito.app.flavor.HoroscopeSettings;
import com.ixrito.app.viewmodel.CardViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static com.ixrito.app.MainLoop.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 and 2: the birthday intro on the first start and from the toolbar's decade action.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroductionTest {

    @Test
    public void theFirstStartAsksForTheBirthDateAndOpensTheUsersOwnSign() throws Exception {
        // No birth date is stored yet, so setup() alone is enough to make MainActivity start the
        // intro for a result.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult intro = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IntroductionActivity.class.getName(), intro.intent.getComponent().getClassName());
        assertEquals(MainActivity.INTRO_ACTIVITY, intro.requestCode);

        // the first page's swipe hint bounces for ever: frames come only as time passes
        ShadowChoreographer.setPaused(true);
        // The intro is built from the captured intent, so it sees whatever extras MainActivity put
        // on it.
        IntroductionActivity introActivity = Robolectric.buildActivity(IntroductionActivity.class, intro.intent).setup().get();
        ViewPager pager = (ViewPager) introActivity.findViewById(R.id.intro_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages, the one with the date buttons. The pager may not
        // have created it yet, so the test waits until date_plus exists.
        pager.setCurrentItem(3);
        await(() -> introActivity.findViewById(R.id.date_plus) != null);

        // The picker is expected to open on today's date, so today is the reference Calendar.
        Calendar date = Calendar.getInstance();
        // Each field gets plus once and then minus twice, a net of one step down. roll wraps
        // inside the field without carrying into others. For example, day 1 minus one gives the
        // month's last day in the same month, and the displays must wrap the same way.
        click(introActivity, R.id.date_plus, date, Calendar.DAY_OF_MONTH, true);
        click(introActivity, R.id.date_minus, date, Calendar.DAY_OF_MONTH, false);
        click(introActivity, R.id.date_minus, date, Calendar.DAY_OF_MONTH, false);
        click(introActivity, R.id.month_plus, date, Calendar.MONTH, true);
        click(introActivity, R.id.month_minus, date, Calendar.MONTH, false);
        click(introActivity, R.id.month_minus, date, Calendar.MONTH, false);
        click(introActivity, R.id.year_plus, date, Calendar.YEAR, true);
        click(introActivity, R.id.year_minus, date, Calendar.YEAR, false);
        click(introActivity, R.id.year_minus, date, Calendar.YEAR, false);
        // The label is read after the last click. It is compared later with the sign and birthday
        // texts that MainActivity shows.
        String label = text(introActivity, R.id.intro_birthday);

        introActivity.findViewById(R.id.intro_exit).performClick();
        assertTrue(introActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(introActivity).getResultCode());
        assertEquals(date.get(Calendar.DAY_OF_MONTH), (int) HoroscopeSettings.zodiacDay.get());
        // The stored month counts from 1 while Calendar counts from 0, hence the +1.
        assertEquals(date.get(Calendar.MONTH) + 1, (int) HoroscopeSettings.zodiacMonth.get());
        assertEquals(date.get(Calendar.YEAR), (int) HoroscopeSettings.zodiacYear.get());

        // After RESULT_OK, MainActivity opens the user's sign in HoroscopeActivity. That start can
        // come later on the main loop, so the test peeks until it is queued.
        shadowOf(main).receiveResult(intro.intent, Activity.RESULT_OK, null);
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult details = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HoroscopeActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_CODE_START_DETAILS, details.requestCode);
        assertTrue(details.intent.getBooleanExtra(CardViewModel.AUTOMATIC, false));
        String sign = text(main, R.id.zodiac);
        // The intro label is the sign name, a space, and MainActivity's birthday text, for example
        // "Virgo 1. decade".
        assertEquals(label, sign + " " + text(main, R.id.birthday));
        Application application = (Application) RuntimeEnvironment.getApplication();
        // The first item in the app's list carries the chosen sign's name as its title.
        assertEquals(sign, application.getAllItems().get(0).getTitle());
    }

    @Test
    public void theDecadeActionChangesTheBirthDateAndWithItSignDecadeAndLabel() throws Exception {
        // the user gave 5 August 1990 before: Leo, second decade
        BuildFlavor.getInstance().setupZodiac(1990, Calendar.AUGUST, 5);
        HoroscopeSettings.zodiacDecadeDialogShown.set(true);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a date already stored, MainActivity opens the details screen by itself. Taking that
        // start off the queue means the next start read here is the intro.
        await(() -> shadowOf(main).getNextStartedActivityForResult() != null);
        assertEquals("Leo", text(main, R.id.zodiac));
        assertEquals("2. decade", text(main, R.id.birthday));

        ((View) main.findViewById(R.id.zodiac).getParent()).performClick();
        ShadowActivity.IntentForResult intro = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IntroductionActivity.class.getName(), intro.intent.getComponent().getClassName());
        assertEquals(MainActivity.INTRO_ACTIVITY, intro.requestCode);
        IntroductionActivity introActivity = Robolectric.buildActivity(IntroductionActivity.class, intro.intent).setup().get();
        // When the intro is reopened with a date already stored, it has only the date page.
        assertEquals(1, ((ViewPager) introActivity.findViewById(R.id.intro_pager)).getAdapter().getCount());
        // Worked through: 5 August plus one month is 5 September, and three days down is 2
        // September. That date falls in Virgo's first decade.
        Calendar date = new GregorianCalendar(1990, Calendar.AUGUST, 5);
        click(introActivity, R.id.month_plus, date, Calendar.MONTH, true);
        for (int i = 0; i < 3; i++) {
            click(introActivity, R.id.date_minus, date, Calendar.DAY_OF_MONTH, false);
        }
        assertEquals("Virgo 1. decade", text(introActivity, R.id.intro_birthday));
        introActivity.findViewById(R.id.intro_exit).performClick();

        // The intro's own result code is handed back, not an assumed RESULT_OK.
        shadowOf(main).receiveResult(intro.intent, shadowOf(introActivity).getResultCode(), null);
        assertEquals("Virgo", text(main, R.id.zodiac));
        assertEquals("1. decade", text(main, R.id.birthday));
        // Waits for the next activity start that MainActivity queues before the item titles are
        // read.
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Application application = (Application) RuntimeEnvironment.getApplication();
        assertEquals("Virgo", application.getAllItems().get(0).getTitle());
    }

    /**
     * Presses one button and rolls the matching Calendar field one step up or down, without
     * changing larger fields. The three displays must then match that Calendar formatted as "dd",
     * "MMM" and "yyyy" in the default locale.
     */
    private static void click(Activity _activity, int _button, Calendar _date, int _field, boolean _up) {
        _activity.findViewById(_button).performClick();
        _date.roll(_field, _up);
        assertEquals(new SimpleDateFormat("dd").format(_date.getTime()), text(_activity, R.id.date_display));
        assertEquals(new SimpleDateFormat("MMM").format(_date.getTime()), text(_activity, R.id.month_display));
        assertEquals(new SimpleDateFormat("yyyy").format(_date.getTime()), text(_activity, R.id.year_display));
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if no view
     * has that id.
     */
    private static String text(Activity _activity, int _id) {
        return ((TextView) _activity.findViewById(_id)).getText().toString();
    }
}
