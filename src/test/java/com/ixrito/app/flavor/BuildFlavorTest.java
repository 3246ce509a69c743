package com.ixrito.app.flavor;

import com.ixrito.app.util.settings.binding.SettingsBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The birth date a user picks becomes the stored sign and decade.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildFlavorTest {

    @Test
    public void aBirthDateGivesTheStoredSignAndDecadeAlsoOnTheNextStart() {
        // 5 August 1990, as the date picker gives it (months from 0): the fifth sign, Leo, in its
        // second decade (3 to 12 August).
        BuildFlavor.getInstance().setupZodiac(1990, Calendar.AUGUST, 5);

        assertTrue(HoroscopeSettings.isZodiacDaySet());
        assertEquals(5, (int) HoroscopeSettings.zodiacSign.get());
        assertEquals(2, (int) HoroscopeSettings.zodiacDecade.get());
        assertEquals("5", BuildFlavor.getInstance().getZodiacSign());

        // The next start binds the settings anew from what was stored.
        SettingsBinder.init(RuntimeEnvironment.getApplication());
        assertEquals(5, (int) new SettingsBinder<Integer>("zodiacDay", 0, Integer.class).get());
        assertEquals(8, (int) new SettingsBinder<Integer>("zodiacMonth", 0, Integer.class).get());
        assertEquals(1990, (int) new SettingsBinder<Integer>("zodiacYear", 0, Integer.class).get());
        assertEquals(5, (int) new SettingsBinder<Integer>("zodiacSign", 0, Integer.class).get());
        assertEquals(2, (int) new SettingsBinder<Integer>("zodiacDecade", 0, Integer.class).get());
    }
}
