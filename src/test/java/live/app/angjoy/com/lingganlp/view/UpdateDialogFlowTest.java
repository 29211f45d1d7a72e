package live.app.angjoy.com.lingganlp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

import backend.BackendServer;
import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogFlowTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        TestBackend.loadAppData();
        // The APK is removed before each test so that the length checked in
        // assertInstallerGetsTheApk comes only from this run's download.
        new File(AppDataManager.downloadDir + "app.apk").delete();
        // AppDataManager fixed its folders in the sandbox that first loaded it; the installer's
        // FileProvider must see the same storage root.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppDataManager.downloadDir).getParentFile().getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void tearDown() {
        // ("2.0", 2) is the app's own version, so after this reload hasNewVersion is false again.
        backend.setSoftVersion("2.0", 2);
        AppDataManager.loadVersionInfo();
    }

    @Test
    public void newerVersionAsksOffWifiDownloadsOnWifiAndTheApkGoesToTheInstaller() throws Exception {
        // Code 3 is higher than the app's own code 2, so building MainActivity below brings up the
        // update dialog.
        backend.setSoftVersion("2.1", 3);
        AppDataManager.loadVersionInfo();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本 2.1", text(dialog, R.id.update_title));
        // The size shown matches the served APK, which BackendServer makes 64 * 1024 = 65536
        // bytes.
        assertEquals("64KB", text(dialog, R.id.update_size));
        assertEquals("1. 优化播放体验\n2. 修复已知问题", text(dialog, R.id.update_content));

        // Not on Wi-Fi the dialog goes and the host asks first; its confirm downloads.
        dialog.findViewById(R.id.update_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_wifi_tips).getVisibility());
        main.findViewById(R.id.no_wifi_confirm).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.no_wifi_tips).getVisibility());
        assertInstallerGetsTheApk(main);

        // On Wi-Fi the download starts at once.
        new File(AppDataManager.downloadDir + "app.apk").delete();
        // The shadow reports an active Wi-Fi network from here on, so showUpdateDialog goes
        // straight to the download without the no-Wi-Fi tips.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.showUpdateDialog();
        assertInstallerGetsTheApk(main);
    }

    /**
     * Polls for up to 20000 ms until MainActivity starts an activity. The intent goes into a
     * one-element array because the lambda can only write through an effectively final reference.
     * The test then requires a VIEW intent with the package-archive type whose data ends in the
     * download folder's app.apk, and a file on disk holding all 65536 served bytes.
     */
    private static void assertInstallerGetsTheApk(final MainActivity main) throws Exception {
        final Intent[] started = new Intent[1];
        // Robolectric's getNextStartedActivity removes the intent it returns, so the second call
        // in the first test only sees the intent from the Wi-Fi download.
        TestBackend.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 20000);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        assertTrue(started[0].getDataString().endsWith("/vic/download/app.apk"));
        assertEquals(65536, new File(AppDataManager.downloadDir + "app.apk").length());
    }

    @Test
    public void onlyAHigherServerVersionCodeIsNew() {
        // With no version info loaded, hasNewVersion must be false; this is checked before any
        // load.
        AppDataManager.versionInfo = null;
        assertFalse(AppDataManager.hasNewVersion());
        // The app's own version code is 2
        int[] codes = {1, 2, 3, 10};
        // The flags pair with the codes by index: 1 (lower) and 2 (equal) are not new, while 3 and
        // 10 are. The name "x" shows that only the code decides.
        boolean[] expected = {false, false, true, true};
        for (int i = 0; i < codes.length; i++) {
            backend.setSoftVersion("x", codes[i]);
            AppDataManager.loadVersionInfo();
            assertEquals("code " + codes[i], expected[i], AppDataManager.hasNewVersion());
        }
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
