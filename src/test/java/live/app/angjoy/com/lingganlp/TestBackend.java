/*
 * Static helpers shared by the Robolectric tests. They hold a lazily started server for the whole
 * JVM, load the app data through AppDataManager against it, remove downloaded ads between tests
 * and poll with a wait that advances the main looper, so posted work and the results of worker
 * threads get to run. start must come before loadAppData and before anything reads the server
 * property.
 */
package live.app.angjoy.com.lingganlp;

import android.os.Looper;

import org.robolectric.Shadows;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;
import live.app.angjoy.com.lingganlp.config.AppDataManager;

/**
 * Starts the backend stand-in once and points the app at it; runs the main looper while waiting
 * for the app's worker threads.
 */
public final class TestBackend {

    /**
     * Static, so every test in the JVM shares one server; the synchronized methods keep two
     * callers from starting two of them.
     */
    private static BackendServer server;

    private TestBackend() {
    }

    /** Call before anything builds ServerApi. */
    public static synchronized BackendServer start() {
        if (server == null) {
            server = BackendServer.start(0);
            // The property is set only once, from the first server; later calls return that same
            // server unchanged.
            System.setProperty("lingganlp.server", server.baseUrl());
        }
        return server;
    }

    /** Loads the server data as the splash does, once per test sandbox. */
    public static synchronized void loadAppData() {
        start();
        // The flag keeps a repeated call from loading the data twice.
        if (!AppDataManager.isDataReady()) {
            AppDataManager.loadPrefs();
            AppDataManager.loadServerData();
        }
    }

    /** Deletes the start-up ads downloaded so far, so that none covers a later test's screens. */
    public static void clearAds() {
        File[] ads = new File(AppDataManager.adDir).listFiles();
        // listFiles returns null when the directory doesn't exist, which the loop condition treats
        // as nothing to delete; the results of delete are ignored.
        for (int i = 0; ads != null && i < ads.length; i++) {
            ads[i].delete();
        }
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds;
     * fails after timeoutMillis.
     */
    public static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // idleFor moves the paused main looper's clock on by 20 ms and runs whatever has
            // become due, while the real sleep below gives worker threads time to finish.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // The condition is checked once more after the last idle before the deadline fails the
            // wait, so a result that arrives on the final step still counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
