package live.app.angjoy.com.lingganlp;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Starts the backend stand-in once and points the app at it; runs the main looper while waiting
 * for the app's worker threads.
 */
public final class TestBackend {

    private static BackendServer server;

    private TestBackend() {
    }

    /** Call before anything builds ServerApi. */
    public static synchronized BackendServer start() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("lingganlp.server", server.baseUrl());
        }
        return server;
    }

    /** Idles the main looper until the condition holds; fails after timeoutMillis. */
    public static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
