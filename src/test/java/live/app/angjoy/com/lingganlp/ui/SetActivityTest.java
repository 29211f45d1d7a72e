/*
 * Tests the settings screen: cache size and clearing, the about and feedback links, and logout.
 * Each test starts from an empty video directory, creates sized files in it, builds SetActivity,
 * and waits for the size text that a background count writes. UMShareAPI is shadowed by
 * RecordingShareApi, so logout's revocations are recorded instead of run. One test swaps
 * Robolectric's log stream to pause the counting worker. The login user is static app state, so
 * teardown resets it to a new LoginUser.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.model.LoginUser;
import live.app.angjoy.com.lingganlp.util.AppUtils;
import live.app.angjoy.com.lingganlp.util.UserInfoParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SetActivityTest.RecordingShareApi.class)
public class SetActivityTest {

    /** Records the platforms whose authorisation is revoked. */
    @Implements(UMShareAPI.class)
    public static class RecordingShareApi {
        /**
         * Static because Robolectric creates the shadow instances itself. Entries build up across
         * calls, so the test clears the list before each logout it checks.
         */
        static final List<SHARE_MEDIA> revoked = new ArrayList<>();

        @Implementation
        protected void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
            revoked.add(platform);
        }
    }

    private BackendServer backend;
    private File dir;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        TestBackend.loadAppData();
        TestBackend.clearAds();
        dir = new File(AppDataManager.videoDir);
        dir.mkdirs();
        // Deletes earlier files so each test counts only the files it creates.
        for (File f : dir.listFiles()) {
            f.delete();
        }
    }

    @After
    public void tearDown() {
        AppDataManager.loginUser = new LoginUser();
    }

    private File cacheFile(String name, long bytes) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        // setLength gives the file its exact size without writing any data. For "sub/v2.mp4", the
        // mkdirs call above creates the nested folder.
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(bytes);
        }
        return f;
    }

    private String shownCacheSize(SetActivity set) throws Exception {
        final TextView size = set.findViewById(R.id.cache_size);
        // Waits for the first value other than 0.00MB. A test whose countable files add up to zero
        // would therefore time out here rather than pass.
        TestBackend.waitFor(() -> !"0.00MB".equals(size.getText().toString()), 5000);
        return size.getText().toString();
    }

    @Test
    public void settingsClearCacheAboutFeedbackAndLogout() throws Exception {
        ServerApi api = ServerApi.getInstance();
        api.getSmsCode("13600136301");
        // Registers by phone using the SMS code the backend recorded, then stores the returned "d"
        // object as a type 4 login, so logout has a logged-in user to act on.
        UserInfoParser.handleUserInfo(4, api.phoneRegister(AppDataManager.userId, "13600136301",
                backend.lastSmsCode("13600136301")).getJSONObject("d"));
        // 3 * 1024 * 1024 bytes is exactly 3 MB, which is shown as 3.00MB with two decimals.
        File video = cacheFile("v1.mp4", 3 * 1024 * 1024);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my).performClick();
        TestBackend.waitFor(() -> main.findViewById(R.id.set) != null, 5000);
        main.findViewById(R.id.set).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SetActivity set = Robolectric.buildActivity(SetActivity.class, intent).setup().get();

        assertEquals("3.00MB", shownCacheSize(set));
        assertEquals("退出登录", ((TextView) set.findViewById(R.id.tv_logout)).getText().toString());
        set.findViewById(R.id.clear_cache).performClick();
        // After clearing, the toast and the label use a whole-number format (3MB and 0MB) rather
        // than the two-decimal one.
        assertEquals("已清理缓存3MB", ShadowToast.getTextOfLatestToast());
        assertEquals("0MB", ((TextView) set.findViewById(R.id.cache_size)).getText().toString());
        assertFalse(video.exists());

        set.findViewById(R.id.about_us).performClick();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        FeedbackAPI.feedbackOpened = false;
        set.findViewById(R.id.feedback).performClick();
        assertTrue(FeedbackAPI.feedbackOpened);

        set.findViewById(R.id.logout).performClick();
        assertTrue(set.isFinishing());
        assertFalse(AppDataManager.loginUser.isLoggedIn());
        // Logout writes login type 0 to preferences; the -1 default would show up only if the key
        // were never written.
        assertEquals(0, AppUtils.getPreferences().getInt("login_user_login_type", -1));
        final TextView nickname = main.findViewById(R.id.nickname);
        // The main screen behind the settings screen must update its nickname to the logged-out
        // prompt.
        TestBackend.waitFor(() -> "点击登录".equals(nickname.getText().toString()), 5000);
    }

    @Test
    public void cacheSizeSkipsDefaultRingPaperAndFolders() throws Exception {
        File video = cacheFile("v1.mp4", 1024 * 1024);
        File ring = cacheFile(AppDataManager.defaultRingVideo, 1024 * 1024);
        File paper = cacheFile("paper_7.mp4", 1024 * 1024);
        File inFolder = cacheFile("sub/v2.mp4", 1024 * 1024);
        // Four 1 MB files are created, but only 2.00MB is shown. The default ring file and the
        // file in a subfolder are not counted, while paper_7.mp4 still is because no paper path is
        // stored yet.
        assertEquals("2.00MB", shownCacheSize(Robolectric.buildActivity(SetActivity.class).setup().get()));

        // Once paperUrl names that file, it is skipped too. That leaves only v1.mp4 at 1.00MB, and
        // clearing deletes only that file.
        AppUtils.getPreferences().edit().putString("paperUrl", paper.getPath()).commit();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals("1.00MB", shownCacheSize(set));
        set.findViewById(R.id.clear_cache).performClick();
        assertFalse(video.exists());
        assertTrue(ring.exists() && paper.exists() && inFolder.exists());
    }

    @Test
    public void cacheSizeIsSetOnTheUiThread() throws Exception {
        cacheFile("v1.mp4", 1024 * 1024);
        // The worker is held at its size log line until the view is watched. The line is taken
        // whole, outside PrintStream's lock, so other threads' log lines never wait on it.
        final CountDownLatch watched = new CountDownLatch(1);
        // Kept so it can be restored in finally, because ShadowLog.stream is static and shared
        // with later tests.
        PrintStream log = ShadowLog.stream;
        ShadowLog.stream = new PrintStream(new OutputStream() {
            // Log output for this test is dropped; println is overridden only to hold the worker.
            public void write(int b) {
            }
        }) {
            @Override
            public void println(String line) {
                try {
                    if (line.contains("size==")) {
                        // If the latch is not released within five seconds, the worker goes on
                        // anyway, so any wait here is bounded.
                        watched.await(5, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        try {
            SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
            final Thread[] setter = new Thread[1];
            ((TextView) set.findViewById(R.id.cache_size)).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Records which thread set the text. An array is used because the anonymous
                    // class can only capture effectively final locals.
                    setter[0] = Thread.currentThread();
                }

                public void afterTextChanged(Editable s) {
                }
            });
            // Released only after the watcher is attached, so the size text cannot change before
            // it is observed.
            watched.countDown();
            assertEquals("1.00MB", shownCacheSize(set));
            assertEquals(Looper.getMainLooper().getThread(), setter[0]);
        } finally {
            ShadowLog.stream = log;
        }
    }

    @Test
    public void logoutRevokesByLoginType() {
        // The index is the login type. Types 0 and 4 revoke nothing, 1 revokes WEIXIN, 2 revokes
        // QQ then WEIXIN, and 3 revokes SINA. List equality also checks the order and that each
        // platform is revoked once.
        List<List<SHARE_MEDIA>> expected = Arrays.asList(
                Arrays.<SHARE_MEDIA>asList(),
                Arrays.asList(SHARE_MEDIA.WEIXIN),
                Arrays.asList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN),
                Arrays.asList(SHARE_MEDIA.SINA),
                Arrays.<SHARE_MEDIA>asList());
        for (int type = 0; type <= 4; type++) {
            LoginUser user = new LoginUser();
            user.setLoginType(type);
            user.setLogin(true);
            AppDataManager.loginUser = user;
            RecordingShareApi.revoked.clear();
            SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
            set.findViewById(R.id.logout).performClick();
            assertEquals("type " + type, expected.get(type), RecordingShareApi.revoked);
        }
    }
}
