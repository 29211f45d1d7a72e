/*
 * Checks the records screen in both of its modes against one member's saved content. Setup
 * registers four set videos and two collected videos for a new member id through the server API,
 * then loads that member's data. The test opens RecordActivity with a "type" extra of 1 or 2,
 * reads the list adapter directly, and follows the preview intent that a row's image starts. The
 * user id and the user data are static app state, so setup and teardown swap them in and out
 * around every test.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.model.VideoInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /**
     * Holds the static AppDataManager.userId from before the test so that tearDown can restore it
     * for later tests.
     */
    private int savedUserId;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.loadAppData();
        // A member of its own: four set videos, two collected
        savedUserId = AppDataManager.userId;
        AppDataManager.userId = 8102;
        ServerApi api = ServerApi.getInstance();
        for (int id = 601; id <= 604; id++) {
            api.getOpMemberContent(AppDataManager.userId, id, "TYPE_DOWNLOAD", "ADD");
        }
        api.getOpMemberContent(AppDataManager.userId, 105, "TYPE_COLLECT", "ADD");
        api.getOpMemberContent(AppDataManager.userId, 106, "TYPE_COLLECT", "ADD");
        // This must come after the server calls above, so that the loaded user data already
        // includes all six additions.
        AppDataManager.initUserData();
    }

    @After
    public void tearDown() {
        AppDataManager.clearUserData();
        AppDataManager.userId = savedUserId;
    }

    /**
     * Builds and fully starts the activity. Type 1 is the set record list and type 2 is the
     * collected list, as the titles checked below confirm.
     */
    private RecordActivity open(int type) {
        Intent intent = new Intent().putExtra("type", type);
        return Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
    }

    @Test
    public void setAndCollectedRecordsThreeARowOpenThePreview() {
        RecordActivity set = open(1);
        assertEquals("设置记录", ((TextView) set.findViewById(R.id.title)).getText().toString());
        ListView list = set.findViewById(R.id.listview);
        // Four set videos give 2 rows and two collected videos give 1 row, which matches three
        // items per row.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("猫咪打哈欠", ((TextView) row.findViewById(R.id.right_text)).getText().toString());
        row.findViewById(R.id.right_img).performClick();
        Intent preview = shadowOf(set).getNextStartedActivity();
        assertEquals(PreviewActivity2.class.getName(), preview.getComponent().getClassName());
        assertEquals(601, ((VideoInfo) preview.getSerializableExtra("VideoInfo")).getId());
        assertEquals(3, preview.getIntExtra("from", 0));

        RecordActivity collect = open(2);
        assertEquals("我的收藏", ((TextView) collect.findViewById(R.id.title)).getText().toString());
        list = collect.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        row = list.getAdapter().getView(0, null, list);
        assertEquals("极光之夜", ((TextView) row.findViewById(R.id.right_text)).getText().toString());
        assertEquals("雨滴窗台", ((TextView) row.findViewById(R.id.mid_text)).getText().toString());
    }
}
