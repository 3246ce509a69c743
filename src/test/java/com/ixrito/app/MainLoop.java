package com.ixrito.app;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper of a test, where Volley delivers the stub server's answers, while real time
 * passes for the requests in flight.
 */
public class MainLoop {

    /**
     * Idles the main looper until _done holds (10 s at most).
     */
    public static void await(Callable<Boolean> _done) throws Exception {
        await(_done, 10000);
    }

    /**
     * Idles the main looper until _done holds, _millis ms at most.
     */
    public static void await(Callable<Boolean> _done, long _millis) throws Exception {
        long end = System.currentTimeMillis() + _millis;
        while (!_done.call()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            idle(50);
        }
    }

    /**
     * Idles the main looper for about _millis ms, so late calls would arrive.
     */
    public static void idle(long _millis) throws InterruptedException {
        for (long i = 0; i < _millis; i += 25) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }
}
