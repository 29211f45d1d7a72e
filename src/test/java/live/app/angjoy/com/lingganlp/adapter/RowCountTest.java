/*
 * Checks how the two list adapters group videos into rows: three a row for VideoGridAdapter and
 * two a row for ShowListAdapter. In each, a short last row shows the videos that are left and
 * hides its empty slots. A real RecommendListFragment is attached to a Robolectric host so each
 * adapter has a fragment to be set up with. The videos are built locally, and each one's id and
 * name are its position counted from 1.
 */
package live.app.angjoy.com.lingganlp.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.fragment.RecommendListFragment;
import live.app.angjoy.com.lingganlp.model.VideoInfo;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RowCountTest {

    /** Rows of three and of two; a short last row shows the rest and hides its empty slots. */
    @Test
    public void gridAndShowListShowTheShortLastRow() {
        // Loads the shared app data first, then attaches the fragment with commitNow so it is in
        // place before either adapter is set up with it.
        TestBackend.loadAppData();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecommendListFragment fragment = new RecommendListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        VideoGridAdapter grid = new VideoGridAdapter();
        grid.setup(fragment, videos(7));
        // Seven videos in rows of three take 7 / 3 rounded up, which is 3 rows: row 1 holds videos
        // 4 to 6 and row 2 holds only video 7.
        assertEquals(3, grid.getCount());
        assertEquals("4", ((TextView) grid.getView(1, null, null).findViewById(R.id.right_text)).getText().toString());
        // Row 0's view is passed back in as the recycled view, so the short row must hide the slot
        // a full row had shown, not just leave it unfilled.
        View row = grid.getView(2, grid.getView(0, null, null), null);
        assertEquals("7", ((TextView) row.findViewById(R.id.right_text)).getText().toString());
        assertEquals(View.INVISIBLE, ((View) row.findViewById(R.id.mid_img).getParent().getParent()).getVisibility());
        // Two videos still take a whole row, so the count rounds up to 1 rather than down to 0.
        grid.setup(fragment, videos(2));
        assertEquals(1, grid.getCount());

        ShowListAdapter show = new ShowListAdapter();
        show.setData(fragment, videos(5));
        // Five videos in rows of two take 3 rows: row 1 holds videos 3 and 4, and row 2 holds only
        // video 5 in its left slot.
        assertEquals(3, show.getCount());
        assertEquals("4", ((TextView) show.getView(1, null, null).findViewById(R.id.right_text)).getText().toString());
        // The full row 0 is recycled here as well, so the empty right slot must be hidden again.
        row = show.getView(2, show.getView(0, null, null), null);
        assertEquals("5", ((TextView) row.findViewById(R.id.left_text)).getText().toString());
        assertEquals(View.INVISIBLE, ((View) row.findViewById(R.id.right_img).getParent().getParent()).getVisibility());
        show.setData(fragment, videos(1));
        assertEquals(1, show.getCount());
    }

    /**
     * Builds a fresh list whose videos have ids 1 to count, each named by its own id, so a label
     * on screen tells which video a slot holds.
     */
    private static LinkedList<VideoInfo> videos(int count) {
        LinkedList<VideoInfo> videos = new LinkedList<>();
        for (int i = 1; i <= count; i++) {
            VideoInfo video = new VideoInfo();
            video.setId(i);
            video.setVideoName("" + i);
            videos.add(video);
        }
        return videos;
    }
}
