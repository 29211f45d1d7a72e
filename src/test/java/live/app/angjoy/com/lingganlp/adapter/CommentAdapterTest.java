/*
 * Checks CommentAdapter.formatTimeAgo at each unit boundary, passing a millisecond timestamp as a
 * string. Ages up to 60 seconds, including negative ones, give 刚刚, and beyond that it counts
 * minutes up to 60, hours up to 24, days up to 30 and then months.
 */
package live.app.angjoy.com.lingganlp.adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommentAdapterTest {

    /** The comment time "seconds ago"; Robolectric's clock stands still while this runs. */
    private static String ago(long seconds) {
        // Subtracts the age in milliseconds from now, so a negative argument gives a time in the
        // future.
        return CommentAdapter.formatTimeAgo("" + (System.currentTimeMillis() - seconds * 1000));
    }

    @Test
    public void formatTimeAgoBounds() {
        assertEquals("刚刚", ago(-120));
        assertEquals("刚刚", ago(0));
        assertEquals("刚刚", ago(60));
        assertEquals("1分钟前", ago(61));
        assertEquals("60分钟前", ago(3600));
        assertEquals("1小时前", ago(3601));
        assertEquals("24小时前", ago(86400));
        assertEquals("1天前", ago(86401));
        assertEquals("30天前", ago(86400 * 30));
        assertEquals("1月前", ago(86400 * 30 + 1));
        assertEquals("3月前", ago(86400 * 90));
    }
}
