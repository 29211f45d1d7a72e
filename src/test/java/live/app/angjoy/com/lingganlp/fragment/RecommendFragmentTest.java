/*
 * Robolectric tests of the home tab in MainActivity, on a screen 2400dp tall so all its rows are
 * laid out. setUp loads the app data and starts the activity through setup, and tearDown walks it
 * through pause, stop and destroy. The first test checks the row texts, confirms that each tapped
 * view starts the right activity with the right extras, clicks a banner page, drags the list to
 * its last row and selects the topics tab. The second test lets the banner carousel advance on its
 * own. tap and text are shared helpers that both read from main.
 */
package live.app.angjoy.com.lingganlp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.api.data.TopicGroup.Exercise;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.config.AppState;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.ui.MainActivity;
import live.app.angjoy.com.lingganlp.ui.PreviewActivity2;
import live.app.angjoy.com.lingganlp.ui.SearchActivity;
import live.app.angjoy.com.lingganlp.ui.SearchResultActivity;
import live.app.angjoy.com.lingganlp.ui.TopicListActivity;

/** The home tab on a screen tall enough to show every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class RecommendFragmentTest {

    /**
     * The controller is kept so that tearDown can end the same activity's lifecycle.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        TestBackend.loadAppData();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Clicks the view and returns the screen it started. */
    private Intent tap(int id, Class<?> expected) {
        main.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each tap sees only
        // the activity it started; if nothing was started, the call to getComponent below throws.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void homeRowsShowAndOpenTheirScreens() throws Exception {
        assertEquals("落日海边", text(R.id.rec_text1));
        assertEquals("焦点视频", text(R.id.focus_title));
        assertEquals("猫咪专辑", text(R.id.album_title));
        assertEquals("海边", text(R.id.like_text1));
        assertEquals("夏日海边", text(R.id.topic_text1));
        assertEquals("限时免费", text(R.id.free_title));

        // A video opens the preview with that video first.
        VideoInfo video = (VideoInfo) tap(R.id.rec_img2, PreviewActivity2.class).getSerializableExtra("VideoInfo");
        assertEquals("城市夜景", video.getVideoName());
        // Opening a video also puts that video at the front of recentList.
        assertEquals(video.getId(), AppDataManager.recentList.getFirst().getId());
        // Topic 201 is a list topic, 202 a single video.
        Exercise topic = (Exercise) tap(R.id.topic_img1, TopicListActivity.class).getSerializableExtra("topic_data");
        assertEquals(201, topic.getId());
        tap(R.id.topic_img2, PreviewActivity2.class);
        // The album's search link and a like search for their word.
        tap(R.id.search, SearchResultActivity.class);
        // The search link stores its word in AppState.searchText before it starts the result
        // screen.
        assertEquals("猫咪", AppState.searchText);
        tap(R.id.like_area_1, SearchResultActivity.class);
        assertEquals("海边", AppState.searchText);
        tap(R.id.index_search, SearchActivity.class);
        // The first banner (page 1) is topic 201.
        ViewPager pager = (ViewPager) main.findViewById(R.id.banner_pageview);
        // Real banner pages are indexed 1 to the banner count, as the carousel test shows, so
        // index 1 is the first banner; false switches the page without animation.
        pager.setCurrentItem(1, false);
        // instantiateItem returns the Fragment for page 1, whose banner_img view is then clicked.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        page.getView().findViewById(R.id.banner_img).performClick();
        assertEquals(TopicListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A drag that ends on the last row asks for more; the first section has no second page.
        ListView list = (ListView) main.findViewById(R.id.listview);
        // The drag runs from y 900 up to y 600, a 300-pixel upward move, with the events at t,
        // t+50 and t+100 ms.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 900, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
        // This waits up to 10 s for the latest toast to equal the no_more_data string.
        TestBackend.waitFor(() -> main.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()), 10000);

        // "More" on the topic row selects the topics tab.
        main.findViewById(R.id.go_topic).performClick();
        // Idling the main looper lets the tab switch commit before fragment visibility is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecommendFragment || f instanceof TopicFragment) {
                // Of the two tab fragments, only TopicFragment may be visible; RecommendFragment
                // must be hidden.
                assertEquals(f instanceof TopicFragment, f.isVisible());
            }
        }
    }

    @Test
    public void carouselStepsWithinRealPages() throws Exception {
        final ViewPager pager = (ViewPager) main.findViewById(R.id.banner_pageview);
        int banners = AppDataManager.bannerData.getItems().size();
        // From the last real page the next step is the first one, then the second.
        pager.setCurrentItem(banners, false);
        TestBackend.waitFor(() -> pager.getCurrentItem() == 1, 8000);
        TestBackend.waitFor(() -> pager.getCurrentItem() == 2, 8000);
        // With more than two banners, page 2 is still a real page, so the second step cannot be a
        // wrap back to the start.
        assertTrue(banners > 2);
    }
}
