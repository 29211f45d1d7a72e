/*
 * Checks how start-screen ad files are downloaded again and then rotated. Ad files live under
 * AppDataManager.adDir, named from each ad's content value, and a sibling ".download" file marks a
 * download in progress. The test seeds a broken image and a wrong-sized video, lets MainActivity
 * fetch both again, then records which ad each later start shows. Ad state is cleared before and
 * after every test.
 */
package live.app.angjoy.com.lingganlp.util;

import android.os.Looper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActionDownloaderRulesTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.loadAppData();
        clearAds();
    }

    @After
    public void clearAds() {
        TestBackend.clearAds();
    }

    @Test
    public void partialOrWrongSizeFilesAreFetchedAgainThenTheAdsTakeTurns() throws Exception {
        JSONArray ads = ServerApi.getInstance().getKaipingAd().getJSONArray("d");
        final File image = new File(AppDataManager.adDir + AppDataManager.fileNameOf(ads.getJSONObject(0).getString("content")));
        final File video = new File(AppDataManager.adDir + AppDataManager.fileNameOf(ads.getJSONObject(1).getString("content")));
        // The expected sizes come from each ad's content_size field, which is sent as a string.
        final long imageSize = Long.parseLong(ads.getJSONObject(0).getString("content_size"));
        final long videoSize = Long.parseLong(ads.getJSONObject(1).getString("content_size"));
        final File marker = new File(image + ".download");
        // A partial image (marker left behind) and a video of the wrong size
        write(image, 5);
        marker.createNewFile();
        write(video, 10);

        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.waitFor(() -> !marker.exists() && image.length() == imageSize
                && video.length() == videoSize && !new File(video + ".download").exists(), 20000);
        // Runs pending main-thread work, so the null below is checked only after the start screen
        // has acted.
        shadowOf(Looper.getMainLooper()).idle();
        // The first start, made while the files were not ready, shows no ad.
        assertNull(start.getActionJson());

        // Each start shows the next ad not yet shown; once all were shown the turn starts again.
        assertEquals(1, shownAd());
        assertEquals(2, shownAd());
        assertEquals(1, shownAd());
    }

    /**
     * Builds a new start screen and returns the id of the ad it shows, waiting up to 20 seconds
     * for it.
     */
    private static int shownAd() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.waitFor(() -> main.getActionJson() != null, 20000);
        return main.getActionJson().getInt("id");
    }

    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
