/*
 * Covers the full-screen video preview, PreviewActivity2, opened the way a home list opens it,
 * using the test backend's seeded videos, comments and ad config. The main test walks through one
 * session: playback, comments mixed with ads, sending a comment while logged out and logged in,
 * liking, setting a wallpaper through PaperService, paging between videos in the RecyclerView, and
 * picking recommendations from the pause screen. Other tests reach private members through
 * reflection to check where ads are inserted into the comment list, the three-second action guard,
 * recovery after a failed download or comment send, and comment paging. AppDataManager's lists and
 * login user are shared static state, so tests that change them restore them in finally blocks.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.adapter.CommentAdapter;
import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.model.LoginUser;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.model.VideoItem;
import live.app.angjoy.com.lingganlp.model.VideoMeta;
import live.app.angjoy.com.lingganlp.service.PaperService;
import live.app.angjoy.com.lingganlp.util.AppUtils;
import live.app.angjoy.com.lingganlp.widget.RoundProgressBar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivity2Test {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.loadAppData();
    }

    /** Opens the preview as a home list does: the tapped video first, from the "推荐" section. */
    private PreviewActivity2 open(int id) throws Exception {
        // Section 1's list is reordered in place so the tapped video comes first, because the
        // preview starts from the first item of the section named by menuSelectIndex.
        LinkedList<VideoInfo> videos = AppDataManager.indexTableGroups.get(1).getItems();
        for (VideoInfo v : videos) {
            if (v.getId() == id) {
                AppDataManager.moveToFront(videos, v);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity2.class)
                .putExtra("menuSelectIndex", 1).putExtra("from", 0);
        final PreviewActivity2 a = Robolectric.buildActivity(PreviewActivity2.class, intent).setup().get();
        // videoView is only assigned once the first page has been bound, so the helper waits for
        // it.
        TestBackend.waitFor(() -> a.videoView != null, 5000);
        return a;
    }

    private static Object field(Object o, String name) throws Exception {
        // Fields are always looked up on PreviewActivity2 itself, which reaches private fields
        // declared there.
        Field f = PreviewActivity2.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static View page(RecyclerView rv) {
        // The first attached child; once a scroll has settled with its top at 0, this is the page
        // on screen.
        return rv.getChildAt(0);
    }

    private static String name(RecyclerView rv) {
        return ((TextView) page(rv).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void previewJob() throws Exception {
        // MainActivity under the preview holds the listener that collecting and downloading tell.
        Robolectric.buildActivity(MainActivity.class).setup();
        final VideoInfo video = AppDataManager.findMediaById("101");
        // Taking the video out of the collected list and deleting its local file makes the like
        // and the wallpaper download below start from nothing.
        AppDataManager.collectList.remove(video);
        new java.io.File(AppUtils.getLocalPath(video)).delete();
        final PreviewActivity2 a = open(101);
        final RecyclerView rv = a.findViewById(R.id.recycler);

        // The page shows the name and the loaded thumbnail, and the first video plays.
        assertEquals("落日海边", name(rv));
        TestBackend.waitFor(() -> {
            Drawable d = ((ImageView) page(rv).findViewById(R.id.img_thumb)).getDrawable();
            // The thumbnail counts as loaded once the gray placeholder has been replaced.
            return d != null && shadowOf(d).getCreatedFromResId() != R.drawable.live_load_gray;
        }, 5000);
        // The player in use is the one inside the page on screen.
        assertSame(page(rv).findViewById(R.id.video_view), a.videoView);
        assertTrue(a.videoView.isPlaying());

        // Comments: the seeds load, with the configured ad at position 2 (ads are asked for only
        // once the ad config has arrived).
        TestBackend.waitFor(() -> a.itemsPerAd == 5, 5000);
        // Opens the comment panel, which loads the comments and the ad.
        page(rv).findViewById(R.id.btn_comment).performClick();
        // Index 0 is a comment and index 2 is the ad, inserted at the configured first position.
        TestBackend.waitFor(() -> a.comments.size() > 2 && a.comments.get(2) instanceof VideoItem, 5000);
        assertTrue(a.comments.get(0) instanceof VideoMeta);

        EditText edit = a.findViewById(R.id.edittext);
        // The current user is saved and put back in finally, whatever the assertions do.
        LoginUser saved = AppDataManager.loginUser;
        try {
            // Logged out: sending opens login.
            AppDataManager.loginUser = new LoginUser();
            edit.setText("好看");
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());

            LoginUser user = new LoginUser();
            // A logged-in phone user whose avatar is a relative path on the backend.
            user.setLoginType(4);
            user.setLogin(true);
            user.setUserName("测试者");
            user.setAvatar("/img/avatar_default.png");
            AppDataManager.loginUser = user;
            edit.setText("");
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // An empty comment only produces a toast and sends nothing.
            assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

            // Logged in: the comment shows at the top at once and reaches the stand-in.
            edit.setText("预览测试评论");
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // The input is cleared once the comment has been sent.
            TestBackend.waitFor(() -> edit.getText().length() == 0, 5000);
            assertEquals("预览测试评论", ((VideoMeta) a.comments.get(0)).getContent());
            // Reads the first 50 comments of video 101; the new one comes first, with its content
            // in c and the author in b.
            JSONObject top = ServerApi.getInstance().commentGet(101, 0, 50).getJSONArray("d").getJSONObject(0);
            assertEquals("预览测试评论", top.getString("c"));
            assertEquals("测试者", top.getString("b"));
            // Closes the comment panel so the page's buttons can be used again.
            a.findViewById(R.id.comment_back).performClick();

            // Like: the icon turns and the video is collected; a second like only shows the toast.
            page(rv).findViewById(R.id.btn_zan).performClick();
            final View zan = page(rv).findViewById(R.id.img_zan);
            TestBackend.waitFor(() -> AppDataManager.isCollected(video)
                    && shadowOf(zan.getBackground()).getCreatedFromResId() == R.drawable.live_btn_zan2, 5000);
            // A second like finds the video already collected and only shows the toast.
            page(rv).findViewById(R.id.btn_zan).performClick();
            assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());

            // Set as wallpaper: the download shows its progress, then PaperService records it.
            page(rv).findViewById(R.id.btn_set).performClick();
            final View setView = a.findViewById(R.id.setview);
            final RoundProgressBar2 bar = a.findViewById(R.id.set_progress);
            // The progress overlay appears as soon as the download starts.
            assertEquals(View.VISIBLE, setView.getVisibility());
            // The download reaches 100 and the overlay then hides; larger files need the longer
            // timeout.
            TestBackend.waitFor(() -> bar.getProgress() == 100 && setView.getVisibility() != View.VISIBLE, 10000);
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(PaperService.class.getName(), service.getComponent().getClassName());
            // Robolectric only records the service start, so the service is created and given the
            // command by hand.
            Robolectric.buildService(PaperService.class, service).create().startCommand(0, 1);
            // PaperService stores the downloaded file's local path under paperUrl in the linggan
            // preferences.
            assertEquals(AppUtils.getLocalPath(video),
                    a.getSharedPreferences("linggan", 0).getString("paperUrl", ""));
            TestBackend.waitFor(() -> AppDataManager.downloadedList.contains(video), 5000);
            // TestBackend.start returns the running backend, whose CountSetSing records must
            // include one for video 101.
            TestBackend.waitFor(() -> {
                for (JSONObject c : TestBackend.start().counts("CountSetSing")) {
                    if (c.getInt("b") == 101) {
                        return true;
                    }
                }
                return false;
            }, 5000);
        } finally {
            AppDataManager.loginUser = saved;
        }

        // Paging to the next video plays it (the page that scrolled in stands at the top; the
        // layout may keep the following page attached below the screen).
        final String next = AppDataManager.recentList.get(1).getVideoName();
        // The page scrolled to shows the second video in recentList.
        rv.smoothScrollToPosition(1);
        // Scrolling must settle with the new page at the top, showing its name, with that page's
        // player in use and playing.
        TestBackend.waitFor(() -> rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && page(rv).getTop() == 0 && next.equals(name(rv))
                && a.videoView == page(rv).findViewById(R.id.video_view) && a.videoView.isPlaying(), 5000);
        // And back to the first one, as a user swipes back down.
        rv.smoothScrollToPosition(0);
        // Scrolling back shows the first video again, still playing.
        TestBackend.waitFor(() -> rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && page(rv).getTop() == 0 && "落日海边".equals(name(rv)) && a.videoView.isPlaying(), 5000);

        // Tap pauses and shows the recommendations; tap again plays.
        View pause = a.findViewById(R.id.preview_pause);
        // A tap on the page pauses playback and shows the recommendation panel.
        page(rv).findViewById(R.id.clickview).performClick();
        assertFalse(a.videoView.isPlaying());
        assertEquals(View.VISIBLE, pause.getVisibility());
        // A second tap resumes playback and hides the panel.
        page(rv).findViewById(R.id.clickview).performClick();
        assertTrue(a.videoView.isPlaying());
        assertEquals(View.INVISIBLE, pause.getVisibility());

        // A recommendation switches to that video and plays it.
        page(rv).findViewById(R.id.clickview).performClick();
        // The recommendation's name is read before the click, because the click changes the
        // screen.
        final String recommended = ((TextView) a.findViewById(R.id.pause_recommand_txt_01)).getText().toString();
        a.findViewById(R.id.pause_recommand_01).performClick();
        TestBackend.waitFor(() -> recommended.equals(name(rv))
                && a.videoView == page(rv).findViewById(R.id.video_view) && a.videoView.isPlaying(), 5000);
        // The private videoInfo follows the switch, so later actions apply to the video being
        // shown.
        assertEquals(recommended, ((VideoInfo) field(a, "videoInfo")).getVideoName());

        // From the second page too, the video picked is the one shown and acted on.
        rv.smoothScrollToPosition(1);
        // The name check ensures the page really moved away from the recommended video.
        TestBackend.waitFor(() -> rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && page(rv).getTop() == 0
                && !recommended.equals(name(rv)) && a.videoView == page(rv).findViewById(R.id.video_view), 5000);
        page(rv).findViewById(R.id.clickview).performClick();
        final String picked = ((TextView) a.findViewById(R.id.pause_recommand_txt_01)).getText().toString();
        a.findViewById(R.id.pause_recommand_01).performClick();
        TestBackend.waitFor(() -> picked.equals(name(rv)) && a.videoView == page(rv).findViewById(R.id.video_view), 5000);
        assertEquals(picked, ((VideoInfo) field(a, "videoInfo")).getVideoName());

        // The back key finishes the preview.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void sectionOfOneVideoRecommendsIt() throws Exception {
        // The section is cut down to video 102 alone, and a copy of its contents is kept for
        // restoring.
        LinkedList<VideoInfo> items = AppDataManager.indexTableGroups.get(1).getItems();
        LinkedList<VideoInfo> saved = new LinkedList<>(items);
        items.clear();
        for (VideoInfo v : saved) {
            if (v.getId() == 102) {
                items.add(v);
            }
        }
        try {
            PreviewActivity2 a = open(102);
            String name = items.get(0).getVideoName();
            assertEquals(name, ((TextView) a.findViewById(R.id.pause_recommand_txt_01)).getText().toString());
            // With one video in the section, both recommendation slots show that same video.
            assertEquals(name, ((TextView) a.findViewById(R.id.pause_recommand_txt_02)).getText().toString());
        } finally {
            // Puts the shared section back as it was for later tests.
            items.clear();
            items.addAll(saved);
        }
    }

    @Test
    public void adsGoAtFirstPositionPlusItemsPerAd() throws Exception {
        final PreviewActivity2 a = open(102);
        // The stand-in's config: first ad at 2, then one every 5 items.
        TestBackend.waitFor(() -> a.itemsPerAd == 5 && a.firstAdPosition == 2, 5000);
        ((CommentAdapter) field(a, "commentAdapter")).setup(a, a.comments);
        @SuppressWarnings("unchecked")
        List<Object> ads = (List<Object>) field(a, "adList");
        Method addAdViews = PreviewActivity2.class.getDeclaredMethod("addAdViews");
        addAdViews.setAccessible(true);
        VideoItem ad1 = new VideoItem(), ad2 = new VideoItem(), ad3 = new VideoItem();
        ads.add(ad1);
        ads.add(ad2);
        ads.add(ad3);
        // Slots are firstAdPosition plus multiples of itemsPerAd: 2, 7, 12 and so on.
        for (int i = 0; i < 8; i++) {
            a.comments.add(new VideoMeta());
        }
        // 8 comments: slots 2 and 7 fit (7 is below the size once the first ad is in), 12 not.
        addAdViews.invoke(a);
        // Trace: inserting at 2 gives 9 items, 7 is below 9 so the list grows to 10, and 12 is not
        // below 10, so 2 ads are placed.
        assertEquals(2, a.adInsertedCount);
        assertSame(ad1, a.comments.get(2));
        assertSame(ad2, a.comments.get(7));
        assertEquals(10, a.comments.size());
        // A later page reaches slot 12; the placed ads stay where they are.
        for (int i = 0; i < 5; i++) {
            a.comments.add(new VideoMeta());
        }
        addAdViews.invoke(a);
        // Adding 5 items gives 15, so slot 12 is filled, the list grows to 16 and the count
        // reaches 3.
        assertEquals(3, a.adInsertedCount);
        assertSame(ad3, a.comments.get(12));
        assertSame(ad2, a.comments.get(7));

        // No comments and a first slot of 0: the ad goes to the top.
        a.comments.clear();
        ads.clear();
        ads.add(ad1);
        // Resetting the count makes the next insertion start again from the first slot.
        a.adInsertedCount = 0;
        a.firstAdPosition = 0;
        addAdViews.invoke(a);
        // Slot 0 on an empty list is accepted, which leaves only the ad.
        assertEquals(1, a.comments.size());
        assertSame(ad1, a.comments.get(0));
    }

    @Test
    public void actionGuardAllowsOneActionEvery3Seconds() throws Exception {
        PreviewActivity2 a = open(102);
        // The first action is allowed, and an immediate second one is refused.
        assertTrue(a.shouldAllowAction());
        assertFalse(a.shouldAllowAction());
        // 2900 ms ago is still inside the 3000 ms window.
        a.lastClickTime = System.currentTimeMillis() - 2900;
        assertFalse(a.shouldAllowAction());
        a.lastClickTime = System.currentTimeMillis() - 3100;
        // 3100 ms ago is outside it; each allowed action starts a new window, so the next call is
        // refused.
        assertTrue(a.shouldAllowAction());
        assertFalse(a.shouldAllowAction());
    }

    @Test
    public void failedWallpaperDownloadAndCommentSendCanBeTriedAgain() throws Exception {
        final PreviewActivity2 a = open(102);
        final RecyclerView rv = a.findViewById(R.id.recycler);
        TestBackend.waitFor(() -> a.itemsPerAd == 5, 5000);
        // The server has no such media: the overlay goes and setting may be tried again.
        VideoInfo video = (VideoInfo) field(a, "videoInfo");
        // The local copy is deleted so the wallpaper action really downloads.
        new java.io.File(AppUtils.getLocalPath(video)).delete();
        String url = video.getNetUrl();
        // The altered file name is one the backend does not serve.
        video.setNetUrl(url.replace(".mp4", "x.mp4"));
        try {
            page(rv).findViewById(R.id.btn_set).performClick();
            TestBackend.waitFor(() -> a.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()), 5000);
            // After the error the in-progress flag is cleared and the overlay hidden, so setting
            // can be tried again.
            assertFalse(a.settingInProgress);
            assertEquals(View.INVISIBLE, a.findViewById(R.id.setview).getVisibility());
        } finally {
            // VideoInfo objects are shared through AppDataManager, so the URL must be put back.
            video.setNetUrl(url);
        }

        // A comment sent while the server can't be reached does not block the next one.
        LoginUser saved = AppDataManager.loginUser;
        ServerApi live = ServerApi.getInstance();
        // A ServerApi takes its server from this property when constructed. The next instance
        // therefore points at port 1 on the loopback address, and the property is set back at once
        // for any later instance.
        System.setProperty("lingganlp.server", "http://127.0.0.1:1");
        ServerApi unreachable = new ServerApi();
        System.setProperty("lingganlp.server", TestBackend.start().baseUrl());
        try {
            LoginUser user = new LoginUser();
            user.setLogin(true);
            user.setUserName("测试者");
            AppDataManager.loginUser = user;
            final EditText edit = a.findViewById(R.id.edittext);
            // The singleton is swapped through reflection so the activity's next request goes to
            // the unreachable instance.
            ReflectionHelpers.setStaticField(ServerApi.class, "instance", unreachable);
            edit.setText("断网时的评论");
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // The posting flag clears after the failed send, which is what allows the next send.
            TestBackend.waitFor(() -> !(Boolean) field(a, "commentPosting"), 5000);
            // The working instance is restored before the second send.
            ReflectionHelpers.setStaticField(ServerApi.class, "instance", live);
            edit.setText("重发的评论");
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            TestBackend.waitFor(() -> edit.getText().length() == 0, 5000);
            // The resent comment is the newest on video 102.
            assertEquals("重发的评论", ServerApi.getInstance().commentGet(102, 0, 50)
                    .getJSONArray("d").getJSONObject(0).getString("c"));
        } finally {
            ReflectionHelpers.setStaticField(ServerApi.class, "instance", live);
            AppDataManager.loginUser = saved;
        }
    }

    /** Fills the list with comments and ads, shows its end and lets it come to rest there. */
    private void scrollToEnd(final PreviewActivity2 a, int comments, int ads) throws Exception {
        // Rebuilds the comment list with the given numbers of comments and ads.
        a.comments.clear();
        for (int i = 0; i < comments; i++) {
            VideoMeta m = new VideoMeta();
            m.setUserName("u" + i);
            m.setContent("c" + i);
            m.setTime("" + System.currentTimeMillis());
            a.comments.add(m);
        }
        for (int i = 0; i < ads; i++) {
            // Ads go in at 2, 7, 12 and so on, the same slots the backend's config gives.
            a.comments.add(2 + 5 * i, new VideoItem());
        }
        // The count is kept equal to the ads inserted, as addAdViews would leave it.
        a.adInsertedCount = ads;
        CommentAdapter adapter = (CommentAdapter) field(a, "commentAdapter");
        adapter.setup(a, a.comments);
        adapter.notifyDataSetChanged();
        final ListView list = a.findViewById(R.id.listview);
        // Jumps to the last row.
        list.setSelection(list.getCount() - 1);
        // Waits until the list shows every row plus its footers and the last row is visible.
        TestBackend.waitFor(() -> list.getCount() == a.comments.size() + list.getFooterViewsCount()
                && list.getLastVisiblePosition() == list.getCount() - 1, 5000);
        // A real scroll that stops fires the idle state; firing it by hand runs the activity's
        // check for loading more.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void commentPagingCountsOnlyRealComments() throws Exception {
        final PreviewActivity2 a = open(102);
        // The comment panel is shown, as a user would open it before scrolling.
        a.findViewById(R.id.comment_view).setVisibility(View.VISIBLE);
        // 50 comments and 2 ads: a full page, so page 1 is asked for.
        scrollToEnd(a, 50, 2);
        // 52 rows, but only 50 real comments: a full page, so the next page is requested. Counting
        // the ads would give 52 and wrongly look like a partial page.
        assertEquals(1, field(a, "commentPage"));
        // Runs the work posted to the main looper; no toast means the end was not reported.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        // 73 comments and 2 ads: a partial page, so there is no more.
        scrollToEnd(a, 73, 2);
        // 73 real comments do not make a full page, so the page number stays at 1 and the
        // end-of-comments toast is shown.
        assertEquals(1, field(a, "commentPage"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有更多评论了", ShadowToast.getTextOfLatestToast());
    }
}
