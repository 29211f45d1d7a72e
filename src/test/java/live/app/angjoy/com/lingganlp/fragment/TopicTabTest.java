/*
 * Robolectric tests of the topics tab. The first test opens the tab in MainActivity with the
 * backend running and checks the count and titles of the topic cards. It then taps two cards and
 * checks that a type 2 topic opens TopicListActivity and fills AppState.ringItems, while a type 1
 * topic opens the video preview. The second test hosts TopicFragment in a bare FragmentActivity
 * and feeds a TopicAdapter four topics built by topic(). It checks the caption chosen for each
 * state, including on a reused row.
 */
package live.app.angjoy.com.lingganlp.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.adapter.TopicAdapter;
import live.app.angjoy.com.lingganlp.api.data.TopicGroup;
import live.app.angjoy.com.lingganlp.config.AppState;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.ui.MainActivity;
import live.app.angjoy.com.lingganlp.ui.PreviewActivity2;
import live.app.angjoy.com.lingganlp.ui.TopicListActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicTabTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.loadAppData();
    }

    /** The topics tab lists the stand-in's topics; type 2 opens the topic page, type 1 the preview. */
    @Test
    public void topicsTabShowsCardsAndOpensByType() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.topic).performClick();
        // The tab is added asynchronously, so this polls until topic_list_view exists.
        TestBackend.waitFor(() -> main.findViewById(R.id.topic_list_view) != null, 5000);
        ListView list = main.findViewById(R.id.topic_list_view);
        TestBackend.waitFor(() -> list.getChildCount() > 1, 5000);
        // The adapter holds 5 topics, while only some of them need to be laid out as children.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("夏日海边", title(list.getChildAt(0)));
        assertEquals("雪山日出", title(list.getChildAt(1)));

        // tap sends raw touch events instead of performClick, so the card's touch handling is what
        // opens the screen.
        tap(list.getChildAt(0).findViewById(R.id.topic_mask));
        Intent topicPage = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicListActivity.class.getName(), topicPage.getComponent().getClassName());
        TopicGroup.Exercise topic = (TopicGroup.Exercise) topicPage.getSerializableExtra("topic_data");
        assertEquals(201, topic.getId());
        // Opening topic 201 also loads its 4 items into AppState.ringItems.
        assertEquals(4, AppState.ringItems.size());

        tap(list.getChildAt(1).findViewById(R.id.topic_mask));
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity2.class.getName(), preview.getComponent().getClassName());
        assertEquals(504, ((VideoInfo) preview.getSerializableExtra("VideoInfo")).getId());
    }

    /** Open shows the title, closed and not yet open their captions, other states leave the text. */
    @Test
    public void captionFollowsState() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TopicFragment fragment = new TopicFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TopicAdapter adapter = new TopicAdapter();
        // The states given are 1, 2, 3 and 0, for positions 0 to 3.
        adapter.setData(fragment, Arrays.asList(topic(1), topic(2), topic(3), topic(0)));

        assertEquals("标题", title(adapter.getView(0, null, null)));
        assertEquals("专题已结束", title(adapter.getView(1, null, null)));
        View row = adapter.getView(2, null, null);
        assertEquals("专题即将开启", title(row));
        // State 0 leaves the text untouched, so the row reused from the state 3 topic keeps that
        // topic's caption.
        assertEquals("专题即将开启", title(adapter.getView(3, row, null)));
    }

    private static TopicGroup.Exercise topic(int state) {
        // Every topic gets the same title, so the title appears only where the adapter keeps it,
        // which is state 1.
        TopicGroup.Exercise topic = new TopicGroup.Exercise();
        topic.setState(state);
        topic.setTitle("标题");
        return topic;
    }

    private static String title(View card) {
        return ((TextView) card.findViewById(R.id.topic_title)).getText().toString();
    }

    private static void tap(View view) {
        // Both events have time 0 and land at (1, 1) inside the view, so the down and up pair is
        // treated as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
