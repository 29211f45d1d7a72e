/*
 * Checks the mine tab of MainActivity for a member who registers by phone. It covers the profile
 * header, the preference labels, the short download and collect lists and their buttons, emptying
 * both lists, and how the preference string is split. setUp gives member 8101 four downloads and
 * four collects on the backend, registers and logs it in, and waits for both lists to arrive.
 * tearDown logs out, clears the user data and restores the earlier member id. openMineTab starts a
 * fresh MainActivity each time, opens the tab and returns its MineFragment.
 */
package live.app.angjoy.com.lingganlp.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.model.LoginUser;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.ui.MainActivity;
import live.app.angjoy.com.lingganlp.ui.PersionActivity;
import live.app.angjoy.com.lingganlp.ui.RecordActivity;
import live.app.angjoy.com.lingganlp.util.UserInfoParser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private BackendServer backend;
    /**
     * The member id from before the test, restored in tearDown.
     */
    private int savedUserId;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        TestBackend.loadAppData();
        // No start-up ad from an earlier test's download covers the tabs
        TestBackend.clearAds();
        // A member of its own, so other tests' lists do not mix in
        savedUserId = AppDataManager.userId;
        AppDataManager.userId = 8101;
        ServerApi api = ServerApi.getInstance();
        // Downloads 101 to 104 and collects 501 to 504, four of each.
        for (int id = 101; id <= 104; id++) {
            api.getOpMemberContent(AppDataManager.userId, id, "TYPE_DOWNLOAD", "ADD");
            api.getOpMemberContent(AppDataManager.userId, id + 400, "TYPE_COLLECT", "ADD");
        }
        // A code is asked for first, then the one the backend sent is read back and used to
        // register.
        api.getSmsCode("13900139101");
        // Login type 4 with the register answer's "d" object logs the member in.
        UserInfoParser.handleUserInfo(4, api.phoneRegister(AppDataManager.userId, "13900139101",
                backend.lastSmsCode("13900139101")).getJSONObject("d"));
        // The collect and download lists fill in the background, so both are polled until they
        // hold four.
        TestBackend.waitFor(() -> AppDataManager.collectList.size() == 4
                && AppDataManager.downloadedList.size() == 4, 5000);
    }

    @After
    public void tearDown() {
        AppDataManager.loginUser = new LoginUser();
        AppDataManager.clearUserData();
        AppDataManager.userId = savedUserId;
    }

    private MineFragment openMineTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my).performClick();
        TestBackend.waitFor(() -> main.findViewById(R.id.nickname) != null, 5000);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return (MineFragment) f;
            }
        }
        throw new AssertionError("no mine tab");
    }

    @Test
    public void mineTabShowsUserLabelsAndLastThreeOfEachList() throws Exception {
        // Preferences are set before the tab opens, so its first profile load shows two labels.
        ServerApi.getInstance().setPersonPreference(AppDataManager.loginUser.getUid(), "搞笑,萌宠");
        openMineTab();
        final LabelsView labels = main.findViewById(R.id.my_preference);
        TestBackend.waitFor(() -> labels.getChildCount() == 2, 5000);
        assertEquals("萌宠", ((TextView) labels.getChildAt(1)).getText().toString());
        assertEquals("用户9101", ((TextView) main.findViewById(R.id.nickname)).getText().toString());
        ImageView gender = main.findViewById(R.id.gender);
        assertEquals(View.VISIBLE, gender.getVisibility());
        // The gender view shows the boy icon from resources for this member.
        assertEquals(R.drawable.live_icon_boy, shadowOf(gender.getDrawable()).getCreatedFromResId());
        // The head icon from the backend, blurred into the header
        TestBackend.waitFor(() -> main.findViewById(R.id.head_bg).getBackground() instanceof BitmapDrawable, 5000);

        // Newest first, three of four: one full row each
        ListView settings = main.findViewById(R.id.setting_lv);
        ListView collects = main.findViewById(R.id.collect_lv);
        // The three newest downloads fill exactly one row of three, so the list has one row.
        assertEquals(1, settings.getAdapter().getCount());
        View row = settings.getAdapter().getView(0, null, settings);
        assertEquals("星空延时", ((TextView) row.findViewById(R.id.right_text)).getText().toString());
        assertEquals("城市夜景", ((TextView) row.findViewById(R.id.left_text)).getText().toString());
        row = collects.getAdapter().getView(0, null, collects);
        assertEquals("雪山日出", ((TextView) row.findViewById(R.id.right_text)).getText().toString());
        // The third slot is shown because the row is full.
        assertEquals(View.VISIBLE, row.findViewById(R.id.cv_3).getVisibility());

        main.findViewById(R.id.more_settings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), intent.getComponent().getClassName());
        // The downloads button opens the record screen with type 1 and the collects button with
        // type 2.
        assertEquals(1, intent.getIntExtra("type", 0));
        main.findViewById(R.id.more_collect).performClick();
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("type", 0));
        // A logged-in user's header opens the profile
        main.findViewById(R.id.login).performClick();
        assertEquals(PersionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Once every download and collected item is removed, neither list shows one. */
    @Test
    public void listsEmptyOnceEveryItemIsRemoved() throws Exception {
        openMineTab();
        ListView settings = main.findViewById(R.id.setting_lv);
        ListView collects = main.findViewById(R.id.collect_lv);
        assertEquals(1, collects.getCount());
        // Copies are walked because each removal may change the list it came from.
        for (VideoInfo video : new ArrayList<>(AppDataManager.collectList)) {
            AppDataManager.uncollectMedia(video);
        }
        for (VideoInfo video : new ArrayList<>(AppDataManager.downloadedList)) {
            AppDataManager.deleteDownload(video);
        }
        // Both lists are polled until each shows no row.
        TestBackend.waitFor(() -> collects.getCount() == 0 && settings.getCount() == 0, 5000);
    }

    @Test
    public void labelStringLosesOneTrailingComma() throws Exception {
        String uid = AppDataManager.loginUser.getUid();
        // Only one trailing comma is dropped, which leaves one label.
        ServerApi.getInstance().setPersonPreference(uid, "旅行,");
        MineFragment mine = openMineTab();
        final LabelsView labels = main.findViewById(R.id.my_preference);
        TestBackend.waitFor(() -> labels.getChildCount() == 1, 5000);
        assertEquals("旅行", ((TextView) labels.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, labels.getVisibility());

        // "," becomes "", one empty label: no preferences, hidden
        ServerApi.getInstance().setPersonPreference(uid, ",");
        // Reloads the profile on the open tab rather than starting the activity again.
        mine.refreshProfile();
        TestBackend.waitFor(() -> labels.getVisibility() == View.GONE, 5000);
        assertEquals(1, labels.getChildCount());
    }
}
