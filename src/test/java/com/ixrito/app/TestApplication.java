package com.ixrito.app;

import com.android.volley.RequestQueue;
import com.ixrito.app.activities.MagicAdvertActivity;
import com.ixrito.app.flavor.BuildFlavor;
import com.ixrito.app.flavor.HoroscopeSettings;
import com.ixrito.app.net.ContentHandler;
import com.ixrito.app.net.HoroscopeHandler;
import com.ixrito.app.util.MopubNativAdWrapper;
import com.ixrito.app.util.settings.Settings;
import com.ixrito.app.util.settings.binding.SettingsBinder;
import com.ixrito.app.viewmodel.HoroscopeSlideViewModel;
import com.parse.Parse;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import stubserver.StubServer;

/**
 * The Application of every test (robolectric.properties). The tests of one sandbox share the app's
 * static state, so each test starts as a fresh process would: the settings bound anew from this
 * test's (empty) preferences, the static caches empty, and the content server the stub server.
 * Then the app's own onCreate runs as it does on a device. A test that needs the server down or
 * failing sets Settings.serverUrlBase itself afterwards.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        try {
            String base = StubServer.start();
            SettingsBinder.init(this);
            rebind(Settings.class);
            rebind(HoroscopeSettings.class);
            // the handlers' Volley queue: no answer to an earlier test's request arrives in this one
            RequestQueue queue = (RequestQueue) field(ContentHandler.class, "sQueue").get(null);
            if (queue != null) {
                // an answer still in flight is dropped when it arrives, not handed to this test
                queue.cancelAll(request -> true);
                queue.stop();
            }
            reset(ContentHandler.class, "sQueue", null);
            reset(HoroscopeHandler.class, "mItemsArray", null);
            reset(HoroscopeHandler.class, "mItemsLoaded", false);
            reset(HoroscopeHandler.class, "mLastLoadedContent", 0L);
            reset(HoroscopeHandler.class, "mLoadingItems", false);
            reset(MopubNativAdWrapper.class, "WE_RECEIVED_NO_ADS_FROM_MOPUB", false);
            reset(MagicAdvertActivity.class, "ADS_INDEX", 0);
            reset(HoroscopeSlideViewModel.class, "mPopupOnEndOfListShown", false);
            reset(BuildFlavor.class, "SINGLE_INSTANCE", null);
            reset(Settings.class, "sType", null);
            Settings.serverUrlBase.set(base);
            // Parse is set up once per process: undone, so the app's onCreate sets it up again (its
            // command cache never started here, without network permission, and is only dropped)
            reset(Parse.class, "eventuallyQueue", null);
            method(Parse.class, "destroy").invoke(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }

    /**
     * Replaces every static SettingsBinder of _class by a new one with the same key, default and
     * type, which loads its value from the preferences bound now.
     */
    @SuppressWarnings("unchecked")
    private static void rebind(Class<?> _class) throws Exception {
        for (Field field : _class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == SettingsBinder.class) {
                SettingsBinder<Object> old = (SettingsBinder<Object>) field.get(null);
                String key = (String) field(SettingsBinder.class, "mPropertyKeyValue").get(old);
                Object initial = field(SettingsBinder.class, "mInitial").get(old);
                field.set(null, new SettingsBinder<Object>(key, initial, (Class<Object>) old.getType()));
            }
        }
    }

    private static void reset(Class<?> _class, String _field, Object _value) throws Exception {
        field(_class, _field).set(null, _value);
    }

    private static Method method(Class<?> _class, String _method) throws Exception {
        Method method = _class.getDeclaredMethod(_method);
        method.setAccessible(true);
        return method;
    }

    private static Field field(Class<?> _class, String _field) throws Exception {
        Field field = _class.getDeclaredField(_field);
        field.setAccessible(true);
        return field;
    }
}
