/*
 * Exercises the splash activity, LogoActivity: how it handles the permission request, when it
 * hands over to MainActivity, and when it times out to LoadOverActivity, plus the home screen
 * exiting on a second back press. Helpers launch the splash with a launcher intent, feed it
 * permission results as the system would, and poll Robolectric's record of started activities
 * until a given target appears. Which path the splash takes depends on shared state, namely
 * AppDataManager.dataLoaded and the "First" preference, so the tests that need a path set these
 * before launching.
 */
package live.app.angjoy.com.lingganlp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    private static LogoActivity launch() {
        // The same MAIN/LAUNCHER intent the home screen sends.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LogoActivity.class, intent).setup().get();
    }

    /** Answers the splash's permission request as the user would, with the given results. */
    private static void answer(LogoActivity logo, int... results) {
        // Results are matched by index to the permissions in the activity's last request.
        PermissionsRequest request = shadowOf(logo).getLastRequestedPermission();
        for (int i = 0; i < results.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                // Granted permissions are recorded on the application first, so permission checks
                // made inside the callback agree with the results passed in.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
        }
        logo.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the looper until the activity starts target; skips other intents (permission screen). */
    static Intent waitForStart(final android.app.Activity from, final Class<?> target) throws Exception {
        // A one-element array, because the polling lambda can only capture effectively final
        // locals.
        final Intent[] found = new Intent[1];
        TestBackend.waitFor(() -> {
            // Each poll takes one recorded intent off the queue, so intents for other screens are
            // dropped and polling continues for up to 30 seconds.
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                found[0] = i;
            }
            return found[0] != null;
        }, 30000);
        return found[0];
    }

    private static void pressBack(MainActivity main) {
        // A full key press is sent as a down event followed by an up event.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void launcherOpensHomeAndBackTwiceExits() throws Exception {
        // A fresh process: nothing loaded yet (earlier tests leave the data in memory).
        AppDataManager.dataLoaded = false;
        LogoActivity logo = launch();
        // Granting both permissions lets loading go ahead and the splash move on to home.
        answer(logo, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                waitForStart(logo, MainActivity.class)).setup();
        MainActivity main = home.get();
        // The splash finishes once it has started the home screen.
        assertTrue(logo.isFinishing());
        // The first launch is recorded, so the next one is a later launch.
        assertFalse(AppUtils.getPreferences().getBoolean("First", true));

        ListView list = (ListView) main.findViewById(R.id.listview);
        // The home list shows seven rows from the data loaded from the backend.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("编辑推荐", ((TextView) main.findViewById(R.id.recommand_title)).getText().toString());

        pressBack(main);
        // The first back press only shows the exit tip and keeps the activity open.
        assertEquals(main.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        pressBack(main);
        // A second back press finishes the home screen.
        assertTrue(main.isFinishing());
        // Exiting cleared the loaded data; load it again for whatever runs next.
        TestBackend.loadAppData();
        // Runs the remaining lifecycle so the activity is torn down before the next test.
        home.pause().stop().destroy();
    }

    @Test
    public void laterLaunchCountsDownThenTimesOutToLoadOver() throws Exception {
        // Committed synchronously before launch, so the splash reads it as a later launch.
        AppUtils.getPreferences().edit().putBoolean("First", false).commit();
        final LogoActivity logo = launch();
        // No answer to the permission request, so no data arrives before the timeout.
        logo.timeoutMillis = 0;
        final View adTime = logo.findViewById(R.id.ad_time);
        // On a later launch the countdown view appears and starts at 5.
        TestBackend.waitFor(() -> adTime.getVisibility() == View.VISIBLE, 5000);
        assertEquals("5", ((TextView) logo.findViewById(R.id.ad_time_text)).getText().toString());

        // With a zero timeout and no data, the splash goes to LoadOverActivity and finishes
        // itself.
        Intent over = waitForStart(logo, LoadOverActivity.class);
        assertTrue(logo.isFinishing());

        LoadOverActivity loadOver = Robolectric.buildActivity(LoadOverActivity.class, over).setup().get();
        // Retry starts the splash again and closes the load-over screen.
        loadOver.findViewById(R.id.retry).performClick();
        assertEquals(LogoActivity.class.getName(),
                shadowOf(loadOver).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loadOver.isFinishing());
    }

    @Test
    public void deniedPermissionClosesSplash() throws Exception {
        LogoActivity logo = launch();
        // One denied permission out of two is enough for the splash to show the storage toast and
        // close.
        answer(logo, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals("请开启读写手机存储权限", ShadowToast.getTextOfLatestToast());
        assertTrue(logo.isFinishing());
    }
}
