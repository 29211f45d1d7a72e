package live.app.angjoy.com.lingganlp.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.api.ServerApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoTest {

    @Test
    public void sizeGetsItsUnitAndLeadingZero() {
        VideoInfo video = new VideoInfo();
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
        VideoInfo video = ServerApi.getInstance().getVideoInfo("103");
        assertEquals("樱花飘落", video.getVideoName());
        assertTrue(video.getPicurl().endsWith("/img/l103.png"));
        assertEquals("0.06MB", video.getVideoSize());
        assertEquals(-2, video.getSortIndex());
        assertEquals(0, video.getType());
    }
}
