package com.ixrito.app.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.Screen;
import com.ixrito.app.controller.ACardViewDataAdapter;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.net.result.ZodiacResult;
import com.ixrito.app.util.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static com.ixrito.app.MainLoop.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 1: the app starts. Application.onCreate sets up the SDKs and loads the settings, and
 * MainActivity shows its toolbar, the tabs Day, Week, Month and Year, and the 12 sign cards of the
 * selected tab with the content the stub server gave.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void theAppStartsWithTheTabsAndTheSignCardsFromTheServer() throws Exception {
        Application application = (Application) RuntimeEnvironment.getApplication();
        // a later start, with the start popup switched off by the server
        Settings.incAppStarts();
        Settings.showPopupStartAdEveryX.set(0);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> Screen.cards(activity) != null && Screen.cards(activity).getAdapter().getItemCount() == 12);

        assertNotNull(application.getTracker());
        // the stub server's push time, stored from its settings
        assertEquals(8, (int) Settings.pushTime.get());
        assertNotNull(Settings.categories.get());

        assertTrue(Screen.onScreen(activity.findViewById(R.id.toolbar_actionbar)));
        TabLayout tabs = activity.getSlidingTabLayout();
        assertTrue(Screen.onScreen(tabs));
        String[] periods = {"Day", "Week", "Month", "Year"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(periods[i], tabs.getTabAt(i).getText());
        }
        // the selected tab's page is the pager's current one
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());

        RecyclerView cards = Screen.cards(activity);
        ACardViewDataAdapter<?> adapter = (ACardViewDataAdapter<?>) cards.getAdapter();
        String[] signs = activity.getResources().getStringArray(R.array.zodiacs);
        List<ZodiacResult.Zodiac> served = servedDay();
        for (int i = 0; i < 12; i++) {
            ImageItem item = adapter.getItem(i);
            assertEquals(signs[i], item.getTitle());
            ZodiacResult.Zodiac zodiac = (ZodiacResult.Zodiac) item.getCustomObject();
            assertEquals(i + 1, zodiac.getZodiac_id().intValue());
            assertEquals(general(served.get(i)), general(zodiac));
        }
        assertEquals("Aries", ((TextView) cards.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    /**
     * The day's horoscope of the twelve signs, as the stub server serves it without a birth date.
     */
    private static List<ZodiacResult.Zodiac> servedDay() throws Exception {
        URL url = new URL(Settings.serverUrlBase.get() + "get_horoscope.php?hl=en&os=android&dec=0&sign=0");
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, ZodiacResult.class).getHoroscope().getTime().get(0).getZodiacs();
        }
    }

    private static String general(ZodiacResult.Zodiac _zodiac) {
        for (ZodiacResult.Theme theme : _zodiac.getThemes()) {
            if (theme.getTheme_id() == 0) {
                return theme.getText();
            }
        }
        return null;
    }
}
