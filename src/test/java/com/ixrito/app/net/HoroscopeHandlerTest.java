/*
 * Tests that run HoroscopeHandler against the stub server. They cover items for four periods of
 * twelve signs each, settings merged over local defaults, and errors from a down server or a
 * failing base and backup. Before each test the static content cache is deleted and a new handler
 * made, so every load goes to the server. After each test the stored sign is reset to 0. Several
 * tests let the main loop idle after the first callback to show no second callback follows.
 */
package com.ixrito.app.net;

import com.google.gson.Gson;
import com.ixrito.app.R;
import com.ixrito.app.flavor.HoroscopeSettings;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.net.result.ZodiacResult;
import com.ixrito.app.util.settings.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import static com.ixrito.app.MainLoop.await;
import static com.ixrito.app.MainLoop.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 1-3 of the horoscope build: the horoscope content, the app settings and the error path.
 */
public class HoroscopeHandlerTest extends StubServerTest {
    /**
     * A new handler is made for each test, bound to mListener.
     */
    private HoroscopeHandler mHandler;

    @Before
    public void forgetTheCache() {
        HoroscopeHandler.deleteContent();
        mHandler = new HoroscopeHandler(mApplication, mListener);
    }

    @After
    public void forgetTheBirthDate() {
        HoroscopeSettings.zodiacSign.set(0);
    }

    @Test
    public void fillsEveryPeriodWithAllSignsAndAnswersFromTheCache() throws Exception {
        // Only the last argument, the period, matters in these calls. Period 1 lands at index 0,
        // and period 3 at index 2.
        mHandler.getItems(null, 0, 0, 1);
        await(() -> mListener.calls() > 0);
        // One load fills all four periods but reports to the listener only once.
        assertEquals(1, mListener.received.size());
        List<List<ImageItem>> periods = mHandler.getItemsArray();
        assertEquals(4, periods.size());
        for (List<ImageItem> signs : periods) {
            assertEquals(12, signs.size());
            for (int i = 0; i < 12; i++) {
                ZodiacResult.Zodiac zodiac = (ZodiacResult.Zodiac) signs.get(i).getCustomObject();
                // Signs are in order: index i holds zodiac_id i+1.
                assertEquals(i + 1, zodiac.getZodiac_id().intValue());
                Set<Integer> themes = new HashSet<>();
                for (ZodiacResult.Theme theme : zodiac.getThemes()) {
                    themes.add(theme.getTheme_id());
                }
                // Each sign carries themes 0 to 3 plus 994 and 990. Theme 994 holds the six lucky
                // numbers checked below.
                assertEquals(new HashSet<>(Arrays.asList(0, 1, 2, 3, 994, 990)), themes);
                assertTrue(zodiac.getGeneralQuality() > 0 && zodiac.getHealthQuality() > 0);
                // With no sign stored, theme 0's text has no decade passage.
                assertFalse(theme(zodiac, 0).getText().contains("decade"));
            }
        }
        assertEquals(6, theme((ZodiacResult.Zodiac) periods.get(0).get(0).getCustomObject(), 994).getLuckynumbersAsArray().length);
        // The listener receives the same objects the handler holds, not copies.
        assertSame(periods.get(0).get(0), mListener.received.get(0).getItems().get(0));

        // within the hour the cached items answer
        mHandler.getItems(null, 0, 0, 3);
        await(() -> mListener.received.size() == 2);
        // Period 3 is served from index 2 of those same lists, again as the same objects.
        assertSame(periods.get(2).get(4), mListener.received.get(1).getItems().get(4));
    }

    @Test
    public void aStoredBirthDateSendsSignAndDecade() throws Exception {
        // The stored date is 1 August with sign 5 and decade 2. Only sign 5, at index 4, gets the
        // decade image leo_2 and the decade text. Other signs such as Aries keep their plain image
        // and text.
        HoroscopeSettings.zodiacDay.set(1);
        HoroscopeSettings.zodiacMonth.set(8);
        HoroscopeSettings.zodiacDecade.set(2);
        HoroscopeSettings.zodiacSign.set(5);
        mHandler.getItems(null, 0, 0, 1);
        await(() -> mListener.calls() > 0);
        List<ImageItem> day = mHandler.getItemsArray().get(0);
        assertEquals("file:///android_asset/images/leo_2.png", day.get(4).getImageUrl());
        assertEquals("file:///android_asset/images/aries.png", day.get(0).getImageUrl());
        assertTrue(theme((ZodiacResult.Zodiac) day.get(4).getCustomObject(), 0).getText().contains("second decade"));
        assertFalse(theme((ZodiacResult.Zodiac) day.get(0).getCustomObject(), 0).getText().contains("decade"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSignWithoutThemesStillEndsTheLoad() throws Exception {
        mHandler.getItems(null, 0, 0, 1);
        // the stub server's reply is cancelled and one without a theme list delivered instead
        AtomicReference<GsonRequest<ZodiacResult>> request = new AtomicReference<>();
        // The cancelAll filter captures the first horoscope request as it cancels it, so the
        // stub's answer never arrives. A hand-made reply delivered on the captured request then
        // runs the handler's response code directly. That reply has one period whose single sign
        // has no theme list.
        mHandler.mQueue.cancelAll(r -> r.getUrl().contains("get_horoscope.php") && request.compareAndSet(null, (GsonRequest<ZodiacResult>) r));
        request.get().deliverResponse(new Gson().fromJson("{\"horoscope\":{\"time\":[{\"zodiacs\":[{\"zodiac_id\":1}]}]}}", ZodiacResult.class));
        // Even with a sign missing its themes, the load still ends with exactly one received
        // result.
        assertEquals(1, mListener.received.size());
    }

    @Test
    public void settingsPutTheServersValuesOverTheDefaults() throws Exception {
        SettingsResult settings = settings();
        // The server supplies 2 push days, push time 8, 4 ads per item and a share message. The
        // categories stay the local day, week, month and year.
        assertEquals(2, settings.getPushDays().intValue());
        assertEquals(8, settings.getPushTime().intValue());
        assertEquals(4, settings.getAdsPerItem().intValue());
        assertEquals("My horoscope - read yours too!", settings.getShareMessage());
        assertEquals(0, settings.getAdsNativMopub().intValue());
        assertCategories(settings);
    }

    @Test
    public void settingsAreTheDefaultsWhenTheServerIsDown() throws Exception {
        Settings.serverUrlBase.set(downBase());
        SettingsResult settings = settings();
        // With nothing answering, the local defaults hold: 1 push day, push time 9, 3 ads per item
        // and no share message.
        assertEquals(1, settings.getPushDays().intValue());
        assertEquals(9, settings.getPushTime().intValue());
        assertEquals(3, settings.getAdsPerItem().intValue());
        assertNull(settings.getShareMessage());
        assertCategories(settings);
    }

    @Test
    public void aServerDownGivesOneErrorToEveryCaller() throws Exception {
        // Two handlers ask for different periods while the server is down. Each gets exactly one
        // callback: the first a network error, the second an error result.
        Settings.serverUrlBase.set(downBase());
        Recorder waiting = new Recorder();
        mHandler.getItems(null, 0, 0, 1);
        new HoroscopeHandler(mApplication, waiting).getItems(null, 0, 0, 2);
        await(() -> mListener.calls() > 0 && waiting.calls() > 0);
        idle(500);
        assertEquals(1, mListener.networkErrors);
        assertEquals(1, mListener.calls());
        assertEquals(1, waiting.errors.size());
        assertEquals(1, waiting.calls());
    }

    @Test
    public void aServerErrorIsRetriedOnTheBackup() throws Exception {
        // The base answers with HTTP 500 and the backup is the working stub. The single load must
        // succeed from the backup with all twelve signs filled.
        Settings.serverUrlBase.set(errorBase());
        Settings.serverUrlBackup.set(mBase);
        mHandler.getItems(null, 0, 0, 1);
        await(() -> mListener.calls() > 0);
        idle(500);
        assertEquals(1, mListener.calls());
        assertEquals(12, mListener.received.get(0).getItems().size());
        assertNotNull(mListener.received.get(0).getItems().get(11).getCustomObject());
    }

    @Test
    public void aFailingBackupGivesOneError() throws Exception {
        // Both bases answer with HTTP 500, and the listener must still get one network error, not
        // one per base.
        Settings.serverUrlBase.set(errorBase());
        Settings.serverUrlBackup.set(errorBase());
        mHandler.getItems(null, 0, 0, 1);
        await(() -> mListener.calls() > 0);
        idle(500);
        assertEquals(1, mListener.networkErrors);
        assertEquals(1, mListener.calls());
    }

    private SettingsResult settings() throws Exception {
        final AtomicReference<SettingsResult> settings = new AtomicReference<>();
        mHandler.getSettings(settings::set);
        await(() -> settings.get() != null);
        return settings.get();
    }

    private void assertCategories(SettingsResult _settings) {
        // Category ids run from 1 to 4 and carry these four strings' names in this order.
        int[] names = {R.string.day, R.string.week, R.string.month, R.string.year};
        assertEquals(4, _settings.getCategories().size());
        for (int i = 0; i < 4; i++) {
            assertEquals(mApplication.getString(names[i]), _settings.getCategories().get(i).getName());
            assertEquals(i + 1, _settings.getCategories().get(i).getId());
        }
    }

    /**
     * Returns null when the sign lacks the theme, so a missing theme fails where it is first used.
     */
    private static ZodiacResult.Theme theme(ZodiacResult.Zodiac _zodiac, int _id) {
        for (ZodiacResult.Theme theme : _zodiac.getThemes()) {
            if (theme.getTheme_id() == _id) {
                return theme;
            }
        }
        return null;
    }
}
