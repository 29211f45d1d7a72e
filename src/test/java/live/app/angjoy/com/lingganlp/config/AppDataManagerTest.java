/*
 * Exercises AppDataManager's static state against the test backend. It covers the splash load of
 * preferences and server data, page by page loading of section items, filling banner ad slots,
 * falling back to the cache once the server is gone, random picks, the recent list and next-media
 * wrap, and saving and restoring the user. The manager's fields outlive each test. So setUp saves
 * the banners, tearDown resets the user fields and lists, and tests that page sections reload the
 * first pages when they finish.
 */
package live.app.angjoy.com.lingganlp.config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import backend.BackendServer;
import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.api.data.TopicGroup;
import live.app.angjoy.com.lingganlp.api.model.banner.BannerData;
import live.app.angjoy.com.lingganlp.model.LoginUser;
import live.app.angjoy.com.lingganlp.model.Section;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.model.VideoItem;
import live.app.angjoy.com.lingganlp.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppDataManagerTest {

    /**
     * Saved so a test that replaces bannerData does not leave its own list for the next test; it
     * is restored only when one was loaded.
     */
    private BannerData savedBanners;

    @Before
    public void setUp() {
        TestBackend.start();
        savedBanners = AppDataManager.bannerData;
    }

    @After
    public void tearDown() {
        if (savedBanners != null) {
            AppDataManager.bannerData = savedBanners;
        }
        // Every test ends logged out, with no member id and with empty collect, download and
        // recent lists.
        AppDataManager.loginUser = new LoginUser();
        AppDataManager.userId = 0;
        AppDataManager.collectList.clear();
        AppDataManager.downloadedList.clear();
        AppDataManager.recentList = new LinkedList<>();
    }

    /** The splash's load, for a logged-in phone user with one collect and one download. */
    @Test
    public void loadFillsConfigBannersListsTopicsSectionsAndUserLists() throws Exception {
        ServerApi api = ServerApi.getInstance();
        // The backend answers each add with r of 1; these give member 30001 one collect (504) and
        // one download (601) to load back.
        assertEquals(1, api.getOpMemberContent(30001, 504, "TYPE_COLLECT", "ADD").getInt("r"));
        assertEquals(1, api.getOpMemberContent(30001, 601, "TYPE_DOWNLOAD", "ADD").getInt("r"));
        // commit() writes at once, so loadPrefs below reads this member id and login type.
        AppUtils.getPreferences().edit().putInt("userId", 30001).putInt("login_user_login_type", 4).commit();

        // Preferences come first, so the server load knows which user's collect and download lists
        // to fetch.
        AppDataManager.loadPrefs();
        AppDataManager.loadServerData();

        assertTrue(AppDataManager.isDataReady());
        assertEquals(6, AppDataManager.configJson.getJSONArray("d").length());
        List<Object> banners = AppDataManager.bannerData.getItems();
        // Four banner items, with a topic exercise first and the ad gdt1 in the third place.
        assertEquals(4, banners.size());
        assertTrue(banners.get(0) instanceof TopicGroup.Exercise);
        assertEquals("gdt1", ((VideoItem) banners.get(2)).getAdId());
        assertEquals(20, AppDataManager.recommendList.size());
        assertEquals(20, AppDataManager.hotList.size());
        assertTrue(AppDataManager.recommendList.getFirst().getPicurl().endsWith(".png"));
        assertEquals(5, AppDataManager.topicData.getItems().size());

        // Node 110 goes first as "自拍"; every section holds its first page and asks for page 2 next.
        List<Integer> ids = new ArrayList<>();
        for (Section section : AppDataManager.indexTableGroups) {
            ids.add(section.getId());
            assertFalse(section.getItems().isEmpty());
            assertEquals(2, section.getNextPage());
        }
        assertEquals(Arrays.asList(110, 8, 3, 5, 6), ids);
        assertEquals("自拍", AppDataManager.indexTableGroups.get(0).getTitle());
        // The 搞笑 section's first page holds 24 videos, the page size that loadGroupItems pages by
        // below.
        assertEquals(24, AppDataManager.indexTableGroups.get(2).getItems().size());

        assertEquals(504, AppDataManager.collectList.getFirst().getId());
        assertEquals(601, AppDataManager.downloadedList.getFirst().getId());
    }

    /** nextPage is the next page (24 a page); what a section already holds is left out. */
    @Test
    public void loadGroupItemsPagesAndSkipsHeldItems() {
        AppDataManager.loadIndexTableGroups();
        Section funny = AppDataManager.indexTableGroups.get(2);
        assertEquals(3, funny.getId());

        // The argument is the position in indexTableGroups, so 2 is section 3 here.
        LinkedList<VideoInfo> page2 = AppDataManager.loadGroupItems(2);
        assertEquals(24, page2.size());
        assertFalse(funny.getItems().contains(page2.getFirst()));
        assertEquals(3, funny.getNextPage());
        funny.getItems().addAll(page2);
        // With pages 1 and 2 held, page 3 yields the last 12: 24 + 24 + 12 = 60 videos.
        assertEquals(12, AppDataManager.loadGroupItems(2).size());
        assertEquals(4, funny.getNextPage());
        // Page 4 has nothing, and nextPage only moves when something new comes back, so it stays
        // at 4.
        assertTrue(AppDataManager.loadGroupItems(2).isEmpty());
        assertEquals(4, funny.getNextPage());

        // Page 1 again: nothing new, so nextPage stays.
        funny.setNextPage(1);
        assertTrue(AppDataManager.loadGroupItems(2).isEmpty());
        assertEquals(1, funny.getNextPage());

        // Section 8 pages through GetRecommend_<nextPage>.
        Section recommend = AppDataManager.indexTableGroups.get(1);
        assertEquals(8, recommend.getId());
        // Dropping section 8's last item and asking for page 1 again brings back just that item,
        // as the rest are held, and moves nextPage from 1 to 2.
        VideoInfo dropped = recommend.getItems().removeLast();
        recommend.setNextPage(1);
        LinkedList<VideoInfo> back = AppDataManager.loadGroupItems(1);
        assertEquals(1, back.size());
        assertEquals(dropped, back.getFirst());
        assertEquals(2, recommend.getNextPage());
        // Puts every section back on its first page for the tests that follow.
        AppDataManager.loadIndexTableGroups();
    }

    /** Each ad slot gets the next ad; slots beyond the ads are dropped, side by side or not. */
    @Test
    public void fetchBannerAdsFillsSlotsInOrderAndDropsTheRest() {
        AppDataManager.bannerData = new BannerData();
        // The strings are titles and each 0 is an ad slot, so there are four slots and two titles.
        AppDataManager.bannerData.getItems().addAll(Arrays.<Object>asList("t1", 0, 0, "t2", 0, 0));

        AppDataManager.fetchBannerAds(2);

        List<Object> items = AppDataManager.bannerData.getItems();
        // The two ads fill the first two slots in order and the other two slots are dropped: t1,
        // gdt1, gdt2, t2.
        assertEquals(4, items.size());
        assertEquals("t1", items.get(0));
        assertEquals("gdt1", ((VideoItem) items.get(1)).getAdId());
        assertEquals("gdt2", ((VideoItem) items.get(2)).getAdId());
        assertEquals("t2", items.get(3));
        // The size tokens in the click link take the sizes the ad answer gave.
        assertTrue(((VideoItem) items.get(1)).getClickLink().contains("?w=640&h=320&"));
    }

    /** A server gone away: the cached list is shown and the ad slots are dropped. */
    @Test
    public void failedRequestsFallBackToCacheAndDropAdSlots() throws Exception {
        // ServerApi keeps its instance in a static field; clearing it by reflection makes the next
        // getInstance build against the URL now set in the system property.
        Field instance = ServerApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object liveApi = instance.get(null);
        String liveUrl = System.getProperty("lingganlp.server");
        BackendServer second = BackendServer.start(0);
        try {
            System.setProperty("lingganlp.server", second.baseUrl());
            instance.set(null, null);
            // The first load comes from the second server and fills the cache that is read once it
            // is stopped.
            AppDataManager.loadRecommendList();
            assertEquals(20, AppDataManager.recommendList.size());
            ServerApi.getInstance().getTypeInit();
            second.stop();

            // With the server stopped, the same 20 items come back from the cache.
            AppDataManager.loadRecommendList();
            assertEquals(20, AppDataManager.recommendList.size());

            AppDataManager.bannerData = new BannerData();
            AppDataManager.bannerData.getItems().addAll(Arrays.<Object>asList("t1", 0, 0, "t2"));
            // The ad request fails, so both slots are dropped and the titles stay.
            AppDataManager.fetchBannerAds(2);
            assertEquals(Arrays.<Object>asList("t1", "t2"), AppDataManager.bannerData.getItems());

            // A first load with no banner and no section-8 page cached: both stay empty, the rest loads.
            AppDataManager.bannerData = null;
            AppDataManager.indexTableGroups.clear();
            AppDataManager.loginUser = new LoginUser();
            AppDataManager.loadServerData();
            assertTrue(AppDataManager.bannerData.getItems().isEmpty());
            assertEquals(5, AppDataManager.indexTableGroups.size());
            assertTrue(AppDataManager.indexTableGroups.get(1).getItems().isEmpty());
        } finally {
            // Puts the live URL and the saved instance back, then reloads server data so later
            // tests see the usual state.
            System.setProperty("lingganlp.server", liveUrl);
            instance.set(null, liveApi);
            AppDataManager.loadServerData();
        }
    }

    /** A section of one or two: each item is picked, the last one too, from a section or self-shoot. */
    @Test
    public void randomRecommendTakesEveryItemOfOneOrTwo() {
        // Starts from first pages, so the sections cleared below are the only ones changed.
        AppDataManager.loadIndexTableGroups();
        VideoInfo a = video(1), b = video(2);
        for (int index : new int[]{2, 0}) {
            LinkedList<VideoInfo> items = AppDataManager.indexTableGroups.get(index).getItems();
            items.clear();
            items.add(a);
            // Position 0 is the 自拍 section, which is asked for with from 3; position 2 uses 0.
            int from = index == 0 ? 3 : 0;
            // With one item the pick holds it even though it is the video passed in, and with two
            // it holds both.
            assertEquals(new HashSet<>(Arrays.asList(a)), AppDataManager.randomRecommend(a, index, from));
            items.add(b);
            assertEquals(new HashSet<>(Arrays.asList(a, b)), AppDataManager.randomRecommend(a, index, from));
        }
        AppDataManager.loadIndexTableGroups();
    }

    /** recentList gets a copy with the chosen video first; nextMedia wraps round to the start. */
    @Test
    public void moveToFrontAndNextMediaWrap() {
        VideoInfo a = video(1), b = video(2), c = video(3);
        LinkedList<VideoInfo> list = new LinkedList<>(Arrays.asList(a, b, c));
        // recentList is a new list with c moved to the front, and the list passed in keeps its
        // order.
        AppDataManager.moveToFront(list, c);
        assertEquals(Arrays.asList(c, a, b), AppDataManager.recentList);
        assertEquals(Arrays.asList(a, b, c), list);
        // A video not in the list is put at the front as well, so recentList grows to 4.
        AppDataManager.moveToFront(list, video(4));
        assertEquals(4, AppDataManager.recentList.size());
        assertEquals(4, AppDataManager.recentList.getFirst().getId());

        AppDataManager.downloadedList.addAll(list);
        // Type 1 walks the downloaded list: after a comes b, after the last one (c) it wraps to a,
        // and a video not in the list also gets the first.
        assertSame(b, AppDataManager.nextMedia(a, 1, 0));
        assertSame(a, AppDataManager.nextMedia(c, 1, 0));
        assertSame(a, AppDataManager.nextMedia(video(9), 1, 0));
        AppDataManager.collectList.clear();
        // Type 2 on the emptied collect list has nothing to give and returns null.
        assertNull(AppDataManager.nextMedia(a, 2, 0));
    }

    /** saveLoginUser and saveUser write what loadPrefs reads back. */
    @Test
    public void savedUserRestores() throws Exception {
        LoginUser user = new LoginUser();
        user.setLoginType(2);
        user.setUserName("小林");
        user.setUserImg("img");
        user.setSex(2);
        user.setUid("open-id-1");
        user.setAvatar("http://a/b.png");
        AppDataManager.loginUser = user;
        AppDataManager.saveLoginUser();
        AppDataManager.userId = 42;
        AppDataManager.sessionKey = "key";
        AppDataManager.firstLaunch = false;
        AppDataManager.saveUser(false);

        // Clears the user in memory, so everything checked below must come from what was saved.
        AppDataManager.loginUser = null;
        AppDataManager.userId = 0;
        AppDataManager.loadPrefs();
        LoginUser back = AppDataManager.loginUser;
        assertTrue(back.isLogin());
        assertEquals("小林", back.getUserName());
        assertEquals("img", back.getUserImg());
        assertEquals(2, back.getSex());
        assertEquals("open-id-1", back.getUid());
        assertEquals("http://a/b.png", back.getAvatar());
        assertEquals(42, AppDataManager.userId);
        assertEquals("key", AppDataManager.sessionKey);
        assertFalse(AppDataManager.firstLaunch);

        // The server keys the profile by the open id.
        assertEquals("open-id-1", ServerApi.getInstance().saveLoginUserInfo(42, back, 2)
                .getJSONObject("d").getString("d"));

        // Login type 0 (logged out) restores as not logged in.
        AppDataManager.loginUser = new LoginUser();
        AppDataManager.saveLoginUser();
        AppDataManager.loadPrefs();
        assertFalse(AppDataManager.loginUser.isLogin());
    }

    private static VideoInfo video(int id) {
        VideoInfo video = new VideoInfo();
        video.setId(id);
        return video;
    }
}
