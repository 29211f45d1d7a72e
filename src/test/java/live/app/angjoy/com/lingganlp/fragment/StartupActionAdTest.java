/*
 * Robolectric tests of the startup ad that MainActivity shows in action_view, run against a
 * BackendServer from TestBackend. The first start downloads an image ad and a video ad. A later
 * start shows one of them, which closes itself and posts a CountKaiping report. A click starts
 * whatever the ad's act_id and data.type name. The countdown holds while the activity is paused,
 * and a playing video ad mutes the music stream only while its screen is resumed. Each ad is built
 * as JSON by ad() and shown through showActionView. idle advances the main looper's clock, so
 * countdown steps land at exact times. Ad files live in AppDataManager.adDir, which clearAds
 * empties before and after each test.
 */
package live.app.angjoy.com.lingganlp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.api.data.TopicGroup;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.model.DownloadTask;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.ui.ActionWebActivity;
import live.app.angjoy.com.lingganlp.ui.MainActivity;
import live.app.angjoy.com.lingganlp.ui.PreviewActivity2;
import live.app.angjoy.com.lingganlp.ui.TopicListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupActionAdTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        TestBackend.loadAppData();
        // Ads are cleared before the test as well, so every test starts with no downloaded ad; the
        // first test depends on this to see a download happen.
        clearAds();
        // AppDataManager fixed its folders in the sandbox that first loaded it; the installer's
        // FileProvider must see the same storage root.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppDataManager.adDir).getParentFile().getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The ad folder is fixed for the whole run, so no downloaded ad is left for other tests. */
    @After
    public void clearAds() {
        TestBackend.clearAds();
    }

    @Test
    public void firstStartDownloadsTheAdsAndTheNextShowsOneThatClosesItself() throws Exception {
        final File image = new File(AppDataManager.adDir + "kp1.jpg");
        final File video = new File(AppDataManager.adDir + "kp2.mp4");
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This waits up to 20 s until both ad files exist and neither has a .download file left
        // beside it.
        TestBackend.waitFor(() -> image.exists() && video.exists()
                && !new File(image + ".download").exists() && !new File(video + ".download").exists(), 20000);
        // Both ads are fetched at once, each whole by its own task.
        assertEquals(new DownloadTask(null, backend.baseUrl() + "/media/kp1.jpg").getTotalSize(), image.length());
        assertEquals(new DownloadTask(null, backend.baseUrl() + "/media/kp2.mp4").getTotalSize(), video.length());
        // On this first start the ads are only downloaded, so action_view stays GONE.
        assertEquals(View.GONE, first.findViewById(R.id.action_view).getVisibility());

        // shown counts the CountKaiping reports already on the server, so that shownCount looks
        // only at newer ones.
        int shown = backend.counts("CountKaiping").size();
        final MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.waitFor(() -> second.actionFragment != null && second.actionFragment.isAdded(), 20000);
        View ad = second.findViewById(R.id.action_view);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.iv).getVisibility());
        // After 4 s of looper time, the ad must have removed its fragment without any click.
        idle(4000);
        assertFalse(second.actionFragment.isAdded());
        JSONObject count = shownCount(shown, 1);
        // is_click is 0 because the ad closed on its timer, not from a tap.
        assertEquals(0, count.getInt("is_click"));
    }

    @Test
    public void clickOnAnAdDoesWhatItsActionNames() throws Exception {
        // An active, connected Wi-Fi network is set before the activity starts; the app ad below
        // downloads an apk.
        wifi();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int events = clickEvents();

        // act_id 1 with type topic and ext_data "201" opens TopicListActivity for topic 201.
        Intent topic = click(main, ad(1, "/media/kp1.jpg", 1, "topic", "201"), R.id.iv);
        assertEquals(TopicListActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(201, ((TopicGroup.Exercise) topic.getSerializableExtra("topic_data")).getId());

        Intent video = click(main, ad(2, "/media/kp2.mp4", 1, "video", "504"), R.id.vv_click);
        assertEquals(PreviewActivity2.class.getName(), video.getComponent().getClassName());
        assertEquals(504, ((VideoInfo) video.getSerializableExtra("VideoInfo")).getId());
        // The video action also puts video 504 first in recentList.
        assertEquals(504, AppDataManager.recentList.get(0).getId());

        Intent web = click(main, ad(3, "/media/kp1.jpg", 1, "web", "http://example.com/a"), R.id.iv);
        assertEquals(ActionWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://example.com/a", web.getStringExtra("link"));

        // Unlike the act_id 1 web ad above, which opens ActionWebActivity with a "link" extra,
        // act_id 2 hands the URL to an ACTION_VIEW intent.
        Intent browser = click(main, ad(4, "/media/kp1.jpg", 2, "web", "http://example.com/b"), R.id.iv);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/b", browser.getDataString());

        JSONObject app = new JSONObject().put("package", "com.example.other").put("activity", "com.example.other.Main")
                .put("install_path", backend.baseUrl() + "/apk/app.apk");
        // com.example.other is not installed, so the apk is downloaded into adDir, 65536 bytes
        // here, and an install intent for the package-archive type is started.
        Intent install = click(main, ad(5, "/media/kp1.jpg", 2, "app", app), R.id.iv);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(65536, new File(AppDataManager.adDir + "app.apk").length());

        // Each of the five clicks logs exactly one MobclickAgent event with the id "16".
        assertEquals(events + 5, clickEvents());

        // An installed app opens on each request, not only on the first
        PackageInfo mine = new PackageInfo();
        mine.packageName = "com.example.mine";
        mine.applicationInfo = new ApplicationInfo();
        mine.applicationInfo.packageName = mine.packageName;
        shadowOf(main.getPackageManager()).installPackage(mine);
        // getNextStartedActivity removes each intent it returns, so the second pass proves that a
        // second launch really started.
        for (int i = 0; i < 2; i++) {
            main.launchOrDownloadApp("com.example.mine", "com.example.mine.Main", null);
            idle(0);
            assertEquals("com.example.mine", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        }
    }

    @Test
    public void countdownRunsToExitHoldsWhilePausedAndCloseEndsIt() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        int shown = backend.counts("CountKaiping").size();
        // act_id 0 and a null type give an ad with no action; show_time 3 makes the countdown
        // start at "3".
        main.showActionView(ad(7, "/media/kp1.jpg", 0, null, null));
        idle(0);
        TextView time = (TextView) main.findViewById(R.id.time);
        assertEquals("3", time.getText().toString());
        idle(1000);
        assertEquals("2", time.getText().toString());
        // While the activity is paused, 5 s pass and the text stays at "2".
        controller.pause();
        idle(5000);
        assertEquals("2", time.getText().toString());
        // The tick after a resume keeps the one-second grid of the real time already shown.
        controller.resume();
        idle(1000);
        assertEquals("1", time.getText().toString());
        idle(1000);
        assertEquals("0", time.getText().toString());
        idle(1000);
        // Trace: "3" at 0 ms, "2" at 1000 ms, a pause, then "1" one second after resume, "0" after
        // two seconds, and the fragment is removed after three.
        assertFalse(main.actionFragment.isAdded());
        // This waits for a CountKaiping report with kaiping_id 7 among the new reports.
        shownCount(shown, 7);

        main.showActionView(ad(8, "/media/kp1.jpg", 0, null, null));
        idle(0);
        main.findViewById(R.id.esc).performClick();
        // esc does not remove the fragment at once; it is still added right after the click and
        // gone within 600 ms.
        assertTrue(main.actionFragment.isAdded());
        idle(600);
        assertFalse(main.actionFragment.isAdded());
    }

    /** An ad without a show time still shows, then closes; a tapped video holds the countdown till it comes. */
    @Test
    public void adWithoutShowTimeClosesAndVideoTapWaitsForTheVideo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSONObject plain = ad(11, "/media/kp1.jpg", 0, null, null);
        // Removing show_time checks that the ad still closes on its own, here within 1 s.
        plain.remove("show_time");
        main.showActionView(plain);
        idle(1000);
        assertFalse(main.actionFragment.isAdded());

        main.showActionView(ad(12, "/media/kp1.jpg", 1, "video", "504"));
        idle(0);
        LiveActionFragment fragment = main.actionFragment;
        // The backend answers only after the countdown's full time has passed
        synchronized (backend) {
            main.findViewById(R.id.iv).performClick();
            idle(4000);
            // After 4 s, longer than the 3 s countdown, the fragment is still added, so the
            // countdown is waiting for the video.
            assertTrue(fragment.isAdded());
        }
        // peekNextStartedActivity leaves the intent in the queue; this waits for the preview once
        // the backend is released.
        TestBackend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 20000);
        assertFalse(fragment.isAdded());

        // A video the server doesn't have: the countdown goes on and closes the ad
        main.showActionView(ad(14, "/media/kp1.jpg", 1, "video", "999999"));
        idle(0);
        LiveActionFragment missing = main.actionFragment;
        main.findViewById(R.id.iv).performClick();
        // Each poll idles 500 ms, because the countdown moves only when the looper clock advances.
        TestBackend.waitFor(() -> {
            idle(500);
            return !missing.isAdded();
        }, 20000);
    }

    /** A playing video ad mutes the music stream only while its screen is in front. */
    @Test
    public void videoAdGivesTheMusicStreamBackWhenPaused() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.showActionView(ad(13, "/media/kp2.mp4", 0, null, null));
        idle(0);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Robolectric's VideoView does not prepare media by itself, so the prepared listener is
        // taken from its shadow and called directly.
        MediaPlayer.OnPreparedListener prepared = shadowOf((VideoView) main.findViewById(R.id.vv)).getOnPreparedListener();
        prepared.onPrepared(null);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        controller.pause();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        controller.resume();
        // After a resume, the ad mutes again only once the video is prepared again.
        prepared.onPrepared(null);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        main.findViewById(R.id.esc).performClick();
        idle(600);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    /**
     * ext is an Object so it can hold a string or, for the app action, a JSONObject; org.json's
     * put with a null value removes the key, so null type and ext leave both out of data.
     */
    private static JSONObject ad(int id, String media, int actId, String type, Object ext) throws Exception {
        return new JSONObject().put("id", id).put("title", "广告" + id).put("content", media).put("content_size", "1")
                .put("show_time", 3).put("act_id", actId)
                .put("data", new JSONObject().put("act", "打开").put("type", type).put("ext_data", ext));
    }

    /** Shows the ad, clicks the view and returns the screen the click starts; the ad closes. */
    private static Intent click(MainActivity main, JSONObject ad, int view) throws Exception {
        main.showActionView(ad);
        idle(0);
        LiveActionFragment fragment = main.actionFragment;
        main.findViewById(view).performClick();
        final Intent[] started = new Intent[1];
        // The one-element array lets the lambda store the intent that getNextStartedActivity
        // returns and removes from the queue.
        TestBackend.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 20000);
        assertFalse(fragment.isAdded());
        return started[0];
    }

    /** The CountKaiping report of the ad, among those after the first skip ones. */
    private JSONObject shownCount(int skip, int ad) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        TestBackend.waitFor(() -> {
            List<JSONObject> counts = backend.counts("CountKaiping");
            for (int i = skip; i < counts.size(); i++) {
                // The loop keeps overwriting found[0], so the last report for the ad after index
                // skip is the one returned.
                found[0] = counts.get(i).getInt("kaiping_id") == ad ? counts.get(i) : found[0];
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    private static int clickEvents() {
        int n = 0;
        // The count of events with id "16" is taken while holding the events list's monitor.
        synchronized (MobclickAgent.events) {
            for (MobclickAgent.Event e : MobclickAgent.events) {
                n += "16".equals(e.id) ? 1 : 0;
            }
        }
        return n;
    }

    private static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, network type Wi-Fi, subtype 0, available true and
        // state CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void idle(long millis) {
        // idleFor moves the main looper's clock forward by millis and runs every task that falls
        // due; idle(0) runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
