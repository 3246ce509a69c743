/*
 * Base class for the stub-server tests. It runs under Robolectric, starts the stub server before
 * each test and keeps the server's base URL in mBase. It also holds one Recorder listener and the
 * application for subclasses to share. downBase and errorBase build bases that fail in two ways:
 * nothing listening, or HTTP 500.
 */
package com.ixrito.app.net;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * Base of the tests against the stub server, which TestApplication made the app's server (no backup).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {
    protected String mBase;
    protected final Recorder mListener = new Recorder();
    protected final android.app.Application mApplication = RuntimeEnvironment.getApplication();

    @Before
    public void pointAtTheStubServer() throws Exception {
        mBase = StubServer.start();
    }

    /**
     * A base where nothing listens.
     */
    protected static String downBase() throws Exception {
        // Binding to port 0 lets the system pick a free port. Closing the socket at once leaves
        // that port with no listener, so connections to it are refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/~zodiac/";
    }

    /**
     * The stub server's base below a prefix it answers with HTTP 500.
     */
    protected String errorBase() {
        // Only the /~zodiac/ segment is rewritten, so a base without it comes back unchanged.
        return mBase.replace("/~zodiac/", "/error/~zodiac/");
    }

    protected static class Recorder implements ContentHandler.ContentListener {
        final List<ContentResult> received = new ArrayList<>();
        final List<ContentResult> errors = new ArrayList<>();
        int networkErrors;
        int uploads;

        /**
         * Every callback is counted once, so calls() == 1 means exactly one answer of any kind.
         */
        int calls() {
            return received.size() + errors.size() + networkErrors + uploads;
        }

        @Override
        public void onContentReceived(ContentResult _result) {
            // Content must arrive on the main thread; delivery from any other thread fails the
            // test here.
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
