package com.ixrito.app.net;

import android.os.Looper;

import com.ixrito.app.util.settings.Settings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests against the stub server: Settings.serverUrlBase points at it, no backup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApplication.class)
public abstract class StubServerTest {
    protected String mBase;
    protected final Recorder mListener = new Recorder();
    protected final android.app.Application mApplication = RuntimeEnvironment.getApplication();

    @Before
    public void pointAtTheStubServer() throws Exception {
        mBase = StubServer.start();
        Settings.serverUrlBase.set(mBase);
        Settings.serverUrlBackup.set(null);
    }

    /**
     * A base where nothing listens.
     */
    protected static String downBase() throws Exception {
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/~zodiac/";
    }

    /**
     * The stub server's base below a prefix it answers with HTTP 500.
     */
    protected String errorBase() {
        return mBase.replace("/~zodiac/", "/error/~zodiac/");
    }

    /**
     * Idles the main looper, where the replies are delivered, until _done holds (10 s at most).
     */
    protected static void await(Callable<Boolean> _done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!_done.call()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            idle(50);
        }
    }

    /**
     * Idles the main looper for about _millis ms, so late calls would arrive.
     */
    protected static void idle(long _millis) throws InterruptedException {
        for (long i = 0; i < _millis; i += 25) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }

    protected static class Recorder implements ContentHandler.ContentListener {
        final List<ContentResult> received = new ArrayList<>();
        final List<ContentResult> errors = new ArrayList<>();
        int networkErrors;
        int uploads;

        int calls() {
            return received.size() + errors.size() + networkErrors + uploads;
        }

        @Override
        public void onContentReceived(ContentResult _result) {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            received.add(_result);
        }

        @Override
        public void onContentError(ContentResult _result) {
            errors.add(_result);
        }

        @Override
        public void onNetworkError() {
            networkErrors++;
        }

        @Override
        public void onUploaded() {
            uploads++;
        }
    }
}
