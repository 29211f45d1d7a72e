/*
 * Tests the topic page for topic 201: its header, its lesson list, its collapsing title, and the
 * preview a lesson opens. It also tests OffsetChangedListener, which turns app bar offsets into
 * EXPANDED, IDLE or COLLAPSED states. Setup finds the topic in the loaded topic data and passes it
 * to TopicListActivity in the "topic_data" extra. Images and rows load asynchronously, so checks
 * on them poll first with a five-second limit.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.api.data.TopicGroup;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.widget.OffsetChangedListener;
import live.app.angjoy.com.lingganlp.widget.OffsetChangedListener.AppBarState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicPageTest {
    private TopicListActivity page;

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.loadAppData();
        // Stays null if no item has id 201; if ids repeat, the last match wins.
        TopicGroup.Exercise topic = null;
        for (TopicGroup.Exercise each : AppDataManager.topicData.getItems()) {
            if (each.getId() == 201) {
                topic = each;
            }
        }
        Intent intent = new Intent().putExtra("topic_data", topic);
        page = Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
    }

    /** Header memo and one row a lesson; the title shows only collapsed; a lesson opens its preview. */
    @Test
    public void topicPageListsLessons() throws Exception {
        // The two full-width spaces at the start are part of the expected memo text.
        assertEquals("　　海风、浪花与日落，把夏天设为壁纸。",
                ((TextView) page.findViewById(R.id.topic_header_memo)).getText().toString());
        ImageView header = page.findViewById(R.id.topic_header_bg);
        // The header starts with the gray placeholder. A loaded image is detected by an intrinsic
        // width that differs from the placeholder's.
        int placeholder = page.getResources().getDrawable(R.drawable.live_load_gray).getIntrinsicWidth();
        TestBackend.waitFor(() -> header.getDrawable().getIntrinsicWidth() != placeholder, 5000);
        RecyclerView list = page.findViewById(R.id.topic_list_view);
        // Child 0 is not a lesson, so four children means three lesson rows, and the first lesson
        // is child 1.
        TestBackend.waitFor(() -> list.getChildCount() == 4, 5000);
        assertEquals("蓝色海湾", ((TextView) list.getChildAt(1).findViewById(R.id.video_name)).getText().toString());

        CollapsingToolbarLayout bar = page.findViewById(R.id.toolbarLayout);
        AppBarLayout appBar = page.findViewById(R.id.appbar);
        // Collapsing without animation is what sets the toolbar title; expanding again clears it
        // back to null.
        appBar.setExpanded(false, false);
        TestBackend.waitFor(() -> bar.getTitle() != null, 5000);
        // The trailing space is part of the expected title.
        assertEquals("夏日海边 ", bar.getTitle().toString());
        appBar.setExpanded(true, false);
        TestBackend.waitFor(() -> bar.getTitle() == null, 5000);

        list.getChildAt(1).findViewById(R.id.img).performClick();
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(PreviewActivity2.class.getName(), preview.getComponent().getClassName());
        assertEquals(502, ((VideoInfo) preview.getSerializableExtra("VideoInfo")).getId());
        // A "from" value of 4 marks the topic page as the opener, where the records screen passes
        // 3.
        assertEquals(4, preview.getIntExtra("from", 0));
        assertEquals(502, AppDataManager.recentList.getFirst().getId());
    }

    /** Offset 0 is expanded, the full scroll range collapsed, anything between idle; only changes are told. */
    @Test
    public void appBarStateFollowsOffset() {
        AppBarLayout appBar = page.findViewById(R.id.appbar);
        // Offsets run from 0 down to -range. The sequence below needs a range above 1 so that -1
        // and -range/2 fall strictly between the two ends.
        int range = appBar.getTotalScrollRange();
        final List<AppBarState> states = new ArrayList<>();
        OffsetChangedListener listener = new OffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, AppBarState state) {
                states.add(state);
            }
        };
        // Six offsets yield four states. -1 and -range/2 are both IDLE, and -range twice is
        // COLLAPSED; each repeat is dropped because only changes are reported.
        for (int offset : new int[]{0, -1, -range / 2, -range, -range, 0}) {
            listener.onOffsetChanged(appBar, offset);
        }
        List<AppBarState> expected = new ArrayList<>();
        expected.add(AppBarState.EXPANDED);
        expected.add(AppBarState.IDLE);
        expected.add(AppBarState.COLLAPSED);
        expected.add(AppBarState.EXPANDED);
        assertEquals(expected, states);
    }
}
