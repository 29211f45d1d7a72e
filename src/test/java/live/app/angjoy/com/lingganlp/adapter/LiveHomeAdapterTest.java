/*
 * Robolectric tests of the home screen's adapters in a live MainActivity, built after
 * TestBackend.loadAppData. The first drives the banner ViewPager, whose adapter has two pages more
 * than the banner list, and checks that the edge pages wrap to the opposite real page and that the
 * lit dot follows the page. The second swaps AppDataManager.configJson for rows written in the
 * test to check LiveHomeAdapter's view type for each row code and a tap on a topic tile, putting
 * back the original config in finally.
 */
package live.app.angjoy.com.lingganlp.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.fragment.RecommendFragment;
import live.app.angjoy.com.lingganlp.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LiveHomeAdapterTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        TestBackend.loadAppData();
        // setup runs the activity through resume, so its fragments and banner are built from the
        // loaded data.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        // Runs the rest of the lifecycle so the next test starts with a fresh activity.
        controller.pause().stop().destroy();
    }

    /** Index of the highlighted dot, or -1. */
    private int litDot() {
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.banner_point);
        // A dot counts as lit when its drawable was created from live_banner_p1; -1 means none is,
        // and if several were, the last index would be returned.
        int lit = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            ImageView dot = (ImageView) dots.getChildAt(i);
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.live_banner_p1) {
                lit = i;
            }
        }
        return lit;
    }

    @Test
    public void bannerWrapsAroundAndLightsItsDot() {
        ViewPager pager = (ViewPager) main.findViewById(R.id.banner_pageview);
        int size = AppDataManager.bannerData.getItems().size();
        // Page 0 and page size + 1 are extra edge pages, so real banner i sits on page i + 1.
        assertEquals(size + 2, pager.getAdapter().getCount());
        assertEquals(size, ((LinearLayout) main.findViewById(R.id.banner_point)).getChildCount());
        // The carousel may have stepped on already; the lit dot follows the page either way.
        assertEquals(pager.getCurrentItem() - 1, litDot());

        // Page 3 shows the third banner, so dot 2 lights, while getBannerPosition reports the page
        // index, 3.
        pager.setCurrentItem(3, false);
        assertEquals(2, litDot());
        assertEquals(3, AppDataManager.getBannerPosition());
        // The page before the first shows the last banner, the page after the last the first.
        pager.setCurrentItem(0, false);
        // With 5 banners, selecting page 0 jumps to page 5 and lights dot 4.
        assertEquals(size, pager.getCurrentItem());
        assertEquals(size - 1, litDot());
        pager.setCurrentItem(size + 1, false);
        // Likewise the trailing edge page, size + 1, jumps to page 1 and lights dot 0.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, litDot());
    }

    @Test
    public void viewTypeFollowsRowCode() throws Exception {
        RecommendFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecommendFragment) {
                home = (RecommendFragment) f;
            }
        }
        JSONObject config = AppDataManager.configJson;
        try {
            AppDataManager.configJson = new JSONObject(
                    "{\"d\":[{\"a\":2},{\"a\":3},{\"a\":4},{\"a\":5},{\"a\":6},{\"a\":7},{\"a\":1},{\"b\":{}}]}");
            LiveHomeAdapter adapter = new LiveHomeAdapter();
            adapter.attach(home, null);
            // Eight rows give nine items: position 0 is an extra item of type 0 and row i sits at
            // position i + 1. Codes 2 to 7 each become their own type, while code 1 and a missing
            // code both give -1.
            assertEquals(9, adapter.getCount());
            int[] expected = {0, 2, 3, 4, 5, 6, 7, -1, -1};
            for (int i = 0; i < expected.length; i++) {
                assertEquals(expected[i], adapter.getItemViewType(i));
            }
            // Rows of an unknown code still get a view
            assertNotNull(adapter.getView(7, null, null));
            // getView is given a null parent, so building these views must not need one.
            assertNotNull(adapter.getView(8, null, null));

            // A topic tile whose tag names no known topic does nothing when tapped
            AppDataManager.configJson = new JSONObject("{\"d\":[{\"a\":6,\"b\":{\"title\":\"专题\","
                    + "\"tags\":[{\"label\":\"\",\"type\":99999,\"value\":\"没有\"}]}}]}");
            // attach reloads the rows from the new config, which puts the single topic row at
            // position 1.
            adapter.attach(home, null);
            adapter.getView(1, null, null).findViewById(R.id.topic_img1).performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            // Restored in finally so that later tests in the same sandbox see the loaded config
            // even when an assertion fails.
            AppDataManager.configJson = config;
        }
    }
}
