/*
 * Checks RecordListAdapter's layout of three cards per row inside a real RecordActivity. The row
 * count is the number of videos divided by three and rounded up. A part-filled last row hides its
 * unused cards as INVISIBLE so they keep their space, and a recycled view used for a full row
 * shows them again.
 */
package live.app.angjoy.com.lingganlp.adapter;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;
import java.util.List;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.ui.RecordActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecordListAdapterTest {

    private static List<VideoInfo> videos(int count) {
        // Only the name is set: each video is named v plus its index, which the assertions read
        // back.
        List<VideoInfo> list = new LinkedList<>();
        for (int i = 0; i < count; i++) {
            VideoInfo v = new VideoInfo();
            v.setVideoName("v" + i);
            list.add(v);
        }
        return list;
    }

    @Test
    public void rowsRoundUpAndCardsPastTheEndAreHidden() {
        RecordActivity host = Robolectric.buildActivity(RecordActivity.class).setup().get();
        ListView parent = host.findViewById(R.id.listview);
        RecordListAdapter adapter = new RecordListAdapter();
        assertEquals(0, adapter.getCount());
        // Pairs of video count and expected row count, which fit (n + 2) / 3: 7 videos give (7 +
        // 2) / 3 = 3 rows.
        int[][] rows = {{0, 0}, {1, 1}, {3, 1}, {6, 2}, {7, 3}};
        for (int[] r : rows) {
            // Each setup replaces the previous list instead of adding to it, so after the loop the
            // adapter holds seven videos.
            adapter.setup(host, videos(r[0]));
            assertEquals(r[0] + " videos", r[1], adapter.getCount());
        }

        // Seven videos: the last row shows one card and keeps the room of the other two
        View row = adapter.getView(2, null, parent);
        // Names go from right to left across a row: the lone v6 is in right_text here, and in the
        // full row 1, v5 is in left_text.
        assertEquals("v6", ((TextView) row.findViewById(R.id.right_text)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.cv_1).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.cv_2).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.cv_3).getVisibility());
        // The same view reused for a full row shows all three again
        row = adapter.getView(1, row, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.cv_2).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.cv_3).getVisibility());
        assertEquals("v5", ((TextView) row.findViewById(R.id.left_text)).getText().toString());
    }
}
