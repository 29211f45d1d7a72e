/*
 * Robolectric tests of VideoInfo. They check how the video size is shown with its unit, how
 * placeholder names and authors are replaced, what a video read from the server through ServerApi
 * keeps, and the sort order of local videos by the modified time of their files. The local helper
 * builds a local video, type 1, on a temporary file, setting its modified time or deleting the
 * file.
 */
package live.app.angjoy.com.lingganlp.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.api.ServerApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoTest {

    @Test
    public void sizeGetsItsUnitAndLeadingZero() {
        VideoInfo video = new VideoInfo();
        // Each pair is the input and the expected output: the unit MB is added when missing, a
        // bare M gets B, and a leading dot gets a 0.
        String[][] cases = {{"12.5", "12.5MB"}, {".8", "0.8MB"}, {"2.3M", "2.3MB"}, {"3MB", "3MB"}};
        for (String[] c : cases) {
            video.setVideoSize(c[0]);
            assertEquals(c[1], video.getVideoSize());
        }
    }

    @Test
    public void nameAndAuthorPlaceholdersBecomeDisplayNames() {
        VideoInfo video = new VideoInfo();
        video.setVideoName("defaultring.mp4");
        assertEquals("铃感来电默认视频", video.getVideoName());
        video.setVideoName("无");
        assertEquals("佚名", video.getVideoName());
        video.setVideoName("海边");
        assertEquals("海边", video.getVideoName());

        // null, an empty string, markup and the placeholder all give the same default author name.
        for (String author : new String[]{null, "", "<b>x</b>", "无"}) {
            video.setVideoAuthor(author);
            assertEquals("佚名", video.getVideoAuthor());
        }
        video.setVideoAuthor("小林");
        assertEquals("小林", video.getVideoAuthor());
    }

    /** A video from the server keeps its cover, and its sort index (negative: premium) wins over position. */
    @Test
    public void videoFromServerKeepsCoverAndSortIndex() throws Exception {
        TestBackend.start();
        // The video with id 103 is read from the running TestBackend.
        VideoInfo video = ServerApi.getInstance().getVideoInfo("103");
        assertEquals("樱花飘落", video.getVideoName());
        assertTrue(video.getPicurl().endsWith("/img/l103.png"));
        assertEquals("0.06MB", video.getVideoSize());
        // -2 is the index the server gives; a negative index marks a premium video.
        assertEquals(-2, video.getSortIndex());
        assertEquals(0, video.getType());
    }

    /** Local videos sort newest file first; equal times tie and missing files go last. */
    @Test
    public void localVideosSortNewestFirstAndMissingLast() throws Exception {
        VideoInfo older = local(1000000), newer = local(2000000), missing = local(-1);
        List<VideoInfo> videos = new ArrayList<>(Arrays.asList(missing, older, newer));
        Collections.sort(videos);
        assertEquals(Arrays.asList(newer, older, missing), videos);
        // Files with equal modified times compare as 0, so a sort keeps them in their current
        // order.
        assertEquals(0, older.compareTo(local(1000000)));
    }

    /** A local video whose file was last modified at time, or whose file is gone when time < 0. */
    private static VideoInfo local(long time) throws Exception {
        File file = File.createTempFile("video", ".mp4");
        // A negative time deletes the file so that the video points at a missing file; asserting
        // the boolean result catches a failed delete or setLastModified.
        assertTrue(time < 0 ? file.delete() : file.setLastModified(time));
        VideoInfo video = new VideoInfo();
        video.setType(1);
        video.setDiyVideoPath(file.getPath());
        return video;
    }
}
