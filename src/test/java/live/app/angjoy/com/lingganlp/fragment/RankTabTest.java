/*
 * Robolectric tests of the rank tab, each run after TestBackend is started and the app data is
 * loaded. The first test drives the whole MainActivity: it opens the rank tab, waits for the list
 * filled from AppDataManager.hotList, then clicks hot_rank and waits for the rows of
 * recommendList. The second test hosts RankFragment alone in a bare FragmentActivity and asks its
 * adapter for rows directly, so row colours can be checked without any scrolling. assertRows and
 * text read the row TextViews by id.
 */
package live.app.angjoy.com.lingganlp.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.ui.MainActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RankTabTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.loadAppData();
        // bannerPosition is static and survives between tests, so it is reset here; the later
        // check that it equals 1 then proves that the hot_rank click set it.
        AppDataManager.bannerPosition = 0;
    }

    /** The new ranking lists hotList, the hot one recommendList; rows are numbered from 1. */
    @Test
    public void rankTabSwitchesLists() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rank).performClick();
        // The tab's content appears asynchronously, so this polls for up to 5000 ms until hot_rank
        // is in the view tree.
        TestBackend.waitFor(() -> main.findViewById(R.id.hot_rank) != null, 5000);
        // The ListView is reached by climbing three parents from hot_rank, which ties this lookup
        // to the current layout nesting; moving hot_rank in the layout breaks it.
        ListView list = ((View) main.findViewById(R.id.hot_rank).getParent().getParent().getParent()).findViewById(R.id.listview);
        // More than one child must be laid out, because assertRows reads children 0 and 1.
        TestBackend.waitFor(() -> list.getChildCount() > 1, 5000);
        // getCount is the adapter's row count of 20, not the number of children that are currently
        // laid out.
        assertEquals(20, list.getCount());
        assertRows(list, AppDataManager.hotList.get(0).getVideoName(), AppDataManager.hotList.get(1).getVideoName());
        // The like count is the server's praise_num.
        assertEquals(String.valueOf(AppDataManager.hotList.get(0).getPraiseNum()), text(list.getChildAt(0), R.id.zan_num));

        main.findViewById(R.id.hot_rank).performClick();
        // The list refills asynchronously after the switch, so this waits until the first row's
        // name matches recommendList's first entry.
        TestBackend.waitFor(() -> text(list.getChildAt(0), R.id.video_name).equals(AppDataManager.recommendList.get(0).getVideoName()), 5000);
        assertRows(list, AppDataManager.recommendList.get(0).getVideoName(), AppDataManager.recommendList.get(1).getVideoName());
        assertEquals(1, AppDataManager.bannerPosition);
    }

    /** Ranks 1 to 3 take the highlight colour, later ranks the default one, also on a reused row. */
    @Test
    public void topThreeHighlighted() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RankFragment fragment = new RankFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getView().findViewById(R.id.listview);
        int top = host.getResources().getColor(R.color.rank_top_color);
        int plain = host.getResources().getColor(R.color.default_font_color);
        // Position 2 is rank 3, the last highlighted rank; passing null as the convert view makes
        // the adapter build a fresh row.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(top, ((TextView) row.findViewById(R.id.top_position)).getCurrentTextColor());
        // The rank-3 row is handed back as the convert view for position 3, so this checks that
        // the adapter resets the colour rather than keeping the highlight.
        row = list.getAdapter().getView(3, row, list);
        assertEquals("4", text(row, R.id.top_position));
        assertEquals(plain, ((TextView) row.findViewById(R.id.top_position)).getCurrentTextColor());
    }

    private static void assertRows(ListView list, String first, String second) {
        assertEquals("1", text(list.getChildAt(0), R.id.top_position));
        assertEquals(first, text(list.getChildAt(0), R.id.video_name));
        assertEquals("2", text(list.getChildAt(1), R.id.top_position));
        assertEquals(second, text(list.getChildAt(1), R.id.video_name));
    }

    /**
     * findViewById returns null for a missing id, and the cast and getText would then throw a
     * NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
