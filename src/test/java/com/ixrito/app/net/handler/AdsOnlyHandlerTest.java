/*
 * Installs app type -1, lets ContentHandler.createContentHandler choose the handler, and calls the
 * handler's two methods with no server. getItems answers through the listener's onContentReceived.
 * The test collects those results in a list and waits on the main loop until one arrives.
 * getSettings is given a setter, and its value is read right after the call.
 */
package com.ixrito.app.net.handler;

import com.ixrito.app.flavor.DefaultFlavor;
import com.ixrito.app.net.ContentHandler;
import com.ixrito.app.net.ContentResult;
import com.ixrito.app.net.SettingsResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.ixrito.app.MainLoop.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The handler of the ads-only type (-1), as BaseBuildFlavor builds it: its list is made of the
 * native ads it loads, its settings are its own; no server is asked.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsOnlyHandlerTest {

    /**
     * Filled only by onContentReceived; await polls its size from the main loop.
     */
    private final List<ContentResult> mReceived = new ArrayList<>();

    @Test
    public void withNoFillItsListIsEmptyAndEndedAndItsSettingsAreItsOwn() throws Exception {
        DefaultFlavor.install(RuntimeEnvironment.getApplication(), -1);
        ContentHandler handler = ContentHandler.createContentHandler(RuntimeEnvironment.getApplication(), new ContentHandler.ContentListener() {
            @Override
            public void onContentReceived(ContentResult _result) {
                mReceived.add(_result);
            }

            @Override
            public void onContentError(ContentResult _result) {
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onUploaded() {
            }
        });
        assertTrue(handler instanceof AdsOnlyHandler);

        // With no ad filled, exactly one result arrives, with code 201 and no items.
        handler.getItems(null, 2, 100, 1);
        await(() -> mReceived.size() == 1);
        assertEquals(201, mReceived.get(0).getReturnCode());
        assertTrue(mReceived.get(0).getItems().isEmpty());

        final AtomicReference<SettingsResult> settings = new AtomicReference<>();
        // The value is read at once, so the callback must run before getSettings returns;
        // otherwise settings.get() is still null here.
        handler.getSettings(settings::set);
        assertEquals("Videos", settings.get().getCategories().get(0).getName());
        assertEquals(18, settings.get().getPushTime().intValue());
    }
}
