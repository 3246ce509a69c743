/*
 * A BuildFlavor for tests that passes every hook it overrides to one private BaseBuildFlavor, so
 * the default-flavour behaviour answers through the BuildFlavor singleton. install changes three
 * things in place: it writes the app type into the shadowed package's application meta-data, sets
 * Settings.sType to null, and puts a new DefaultFlavor into BuildFlavor's SINGLE_INSTANCE. A test
 * calls install before it builds the screens it checks.
 */
package com.ixrito.app.flavor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import com.ixrito.app.activities.BaseActivity;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.net.ContentHandler;
import com.ixrito.app.net.ContentResult;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.util.settings.Settings;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The app as a default-flavour build has it: BuildFlavor.getInstance() answers with the default
 * hooks of BaseBuildFlavor (a build of another flavour compiles its own BuildFlavor), and the
 * manifest names the given app type. Tests of the default flavour's screens install it.
 */
public class DefaultFlavor extends BuildFlavor {

    /**
     * Each override delegates to this one instance, so any state BaseBuildFlavor keeps is shared
     * by all calls on this flavour object. Each install creates a new DefaultFlavor and so a new
     * BaseBuildFlavor.
     */
    private final BaseBuildFlavor mBase = new BaseBuildFlavor();

    /**
     * _type is stored under the meta-data key app_type. The package info from the shadow package
     * manager is changed in place, so later reads of the manifest meta-data see the new value.
     */
    public static void install(Context _context, int _type) {
        shadowOf(_context.getPackageManager()).getInternalMutablePackageInfo(_context.getPackageName())
                .applicationInfo.metaData.putInt("app_type", _type);
        // Both fields are static, so they are read and written with null as the target object.
        // setAccessible lets the test write them from outside their class.
        try {
            Field type = Settings.class.getDeclaredField("sType");
            type.setAccessible(true);
            type.set(null, null);
            Field instance = BuildFlavor.class.getDeclaredField("SINGLE_INSTANCE");
            instance.setAccessible(true);
            // This is set last. From here on BuildFlavor.getInstance() returns this delegating
            // flavour for the rest of the test.
            instance.set(null, new DefaultFlavor());
        } catch (Exception e) {
            // A renamed or missing field becomes a NoSuchFieldException. It is wrapped here
            // unchecked, so it fails the test that called install.
            throw new RuntimeException(e);
        }
    }

    /**
     * The overrides below only pass calls through. Any BuildFlavor method not overridden here
     * keeps the behaviour it inherits from BuildFlavor.
     */
    @Override public Intent getDetailsIntent(BaseActivity _activity) { return mBase.getDetailsIntent(_activity); }
    @Override public List<ImageItem> getDetailsArray(int _position, ContentHandler _handler) { return mBase.getDetailsArray(_position, _handler); }
    @Override public int getMainNativeAdAmount() { return mBase.getMainNativeAdAmount(); }
    @Override public boolean handlePushContent(Context _context, ContentResult _result) { return mBase.handlePushContent(_context, _result); }
    @Override public void requestPushContent(ContentHandler _handler) { mBase.requestPushContent(_handler); }
    @Override public boolean showDrawerAtFirstStart() { return mBase.showDrawerAtFirstStart(); }
    @Override public Integer getDefaultPushDays() { return mBase.getDefaultPushDays(); }
    @Override public Intent startIntentIfNecessary(MainActivity _activity) { return mBase.startIntentIfNecessary(_activity); }
    @Override public String getZodiacSign() { return mBase.getZodiacSign(); }
    @Override public Class getScreenSlideFragment() { return mBase.getScreenSlideFragment(); }
    @Override public Class getCardAdapter() { return mBase.getCardAdapter(); }
    @Override public ContentHandler getContentHandler(Context _context, ContentHandler.ContentListener _listener) { return mBase.getContentHandler(_context, _listener); }
    @Override public Dialog showBuildFlavorDialog(Context _context, DIALOG_TYPE _type) { return mBase.showBuildFlavorDialog(_context, _type); }
    @Override public int getMenuMain() { return mBase.getMenuMain(); }
    @Override public void onCreateOptionsMenuMain(Context _context, Menu _menu) { mBase.onCreateOptionsMenuMain(_context, _menu); }
}
