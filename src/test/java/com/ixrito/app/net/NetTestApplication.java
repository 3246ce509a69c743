package com.ixrito.app.net;

import com.ixrito.app.Application;
import com.ixrito.app.util.settings.binding.SettingsBinder;

/**
 * The app's Application without the rest of its start (SDKs, ads, analytics, the settings
 * requests): the net tests need only the Settings, bound here as Application.onCreate binds them.
 */
public class NetTestApplication extends Application {
    @Override
    public void onCreate() {
        SettingsBinder.init(this);
    }
}
