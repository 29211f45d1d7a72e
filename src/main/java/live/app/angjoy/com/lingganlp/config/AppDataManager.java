/*
 * Holds the app's shared state in static fields and fills it from the server: the banner with its
 * ad slots, the recommend and hot lists, topic and config data, the index sections and, for a
 * logged-in user, the download, collect and upload lists. loadServerData runs these loaders in
 * turn on the calling thread, clearing dataLoaded first and setting it again at the end, and
 * isDataReady pairs that flag with a non-empty section list. User identity and tip flags
 * round-trip through SharedPreferences, so loadPrefs is expected before loadServerData reads
 * loginUser. Single-slot listener fields carry changes back to the UI, and the collect and
 * download operations change the local lists only after the server answers with r equal to 1.
 */
package live.app.angjoy.com.lingganlp.config;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import live.app.angjoy.com.lingganlp.analytics.StatsReporter;
import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.api.lesson.Lesson;
import live.app.angjoy.com.lingganlp.api.model.banner.BannerData;
import live.app.angjoy.com.lingganlp.api.model.ranking.ListResult;
import live.app.angjoy.com.lingganlp.api.model.login.LoginResponse;
import live.app.angjoy.com.lingganlp.api.model.search.MediaListResult;
import live.app.angjoy.com.lingganlp.api.model.topic.SpecialTopicResponse;
import live.app.angjoy.com.lingganlp.model.tree.LessonGroup;
import live.app.angjoy.com.lingganlp.model.tree.NodeGroup;
import live.app.angjoy.com.lingganlp.model.tree.TreeNode;
import live.app.angjoy.com.lingganlp.api.model.version.SoftVersionResponse;
import live.app.angjoy.com.lingganlp.json.parser.LessonParser;
import live.app.angjoy.com.lingganlp.callback.MessageCallback;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.LoginUser;
import live.app.angjoy.com.lingganlp.model.Section;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.model.VideoItem;
import live.app.angjoy.com.lingganlp.util.AppUtils;
import live.app.angjoy.com.lingganlp.util.NetworkUtils;
import live.app.angjoy.com.lingganlp.util.SystemUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDataManager {
    public static int currentTab = 1;

    public static String sessionKey;                //会话Key
    public static String phoneNumber;               //电话号码

    public static int pageIndex;
    public static int pageSize;
    public static int userId;
    public static int retryCount;

    public static VideoInfo currentMedia;
    public static JSONObject configJson;
    public static BannerData bannerData;
    /**
     * Cleared at the start of loadServerData and by resetState, and set again when loadServerData
     * returns, even after a failed step.
     */
    public static boolean dataLoaded = false;
    public static boolean loadingTopic = false;
    public static SpecialTopicResponse topicData;




    public static boolean needRefresh = false;

    /** The second argument of the keyword search: 0 searches every video. */
    public static int searchType = 0;


    /**
     * Each directory is built once at class load from the external storage root, so all of them
     * share the /vic prefix and end with a slash; a later change of storage root is not picked up.
     */
    public final static String videoDir = Environment.getExternalStorageDirectory().getPath() + "/vic" + "/download/video/";
    public final static String musicDir = Environment.getExternalStorageDirectory().getPath() + "/vic" + "/download/music/";
    public final static String dataDir = Environment.getExternalStorageDirectory().getPath() + "/vic" + "/data/";
    public final static String categoryDir = Environment.getExternalStorageDirectory().getPath() + "/vic" + "/download/category/";
    public final static String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/vic" + "/download/";
    public final static String adDir = Environment.getExternalStorageDirectory().getPath() + "/vic" + "/ad/";

    public static boolean isPlaying = false;

    /**
     * Downloaded videos as last fetched from the server; loadDownloadList clears and refills this
     * same object, and downloadMedia puts new entries at the head.
     */
    public static final LinkedList<VideoInfo> downloadedList = new LinkedList<>();

    private static final String themeDataFile = "theme.data";

    public static String versionName;
    public static int versionCode;
    public static boolean firstLaunch;
    public static String umengChannel;
    /**
     * collectList, uploadList, recommendList and hotList are each cleared and refilled by their
     * loader rather than replaced, so a reference held elsewhere keeps seeing the newest contents.
     */
    public static LinkedList<VideoInfo> collectList = new LinkedList<>();
    public static  List<VideoInfo> uploadList= new LinkedList<>();
    public static  LinkedList<VideoInfo> recommendList= new LinkedList<>();
    public static  LinkedList<VideoInfo> hotList= new LinkedList<>();
    /**
     * Index sections in display order; when the type tree holds node 110 its self-shoot section is
     * put at position 0, and nextMedia, randomRecommend, fetchGroupPage and loadGroupItems all
     * address sections by their position here.
     */
    public static  LinkedList<Section> indexTableGroups = new LinkedList<>();
    /**
     * Points at the same Section that loadIndexTableGroups puts at the head of indexTableGroups;
     * it stays null until a type tree containing node 110 is loaded, and from 3 in nextMedia and
     * randomRecommend reads it.
     */
    private static Section selfShootGroup;

    private static List<VideoInfo> selfShootList = new LinkedList<>();
    private static List<VideoInfo> tempList = new LinkedList<>();
    private static TextCallback textCallback;
    public static Map<String,Integer> configMap = new HashMap<>();
    public static final String defaultRingVideo = "defaultring_001.mp4";

    static {
        //获取版本信息
        try {
            // Reads the installed package's version name and code and the channel string from its
            // manifest meta-data once at class load; if the package lookup fails, versionName and
            // umengChannel stay null and versionCode stays 0.
            Context ctx = LiveApplication.getInstance();
            ApplicationInfo appInfo = ctx
                    .getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA);
            PackageInfo info = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
            Log.d("bobowa", "info==" + appInfo.metaData);

            umengChannel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each listener field holds one registration: a setter replaces the previous listener, and
     * passing null silences that notification because the notify and dispatch methods check for
     * null first.
     */
    private static CountCallback countListener;
    private static MainListener mainListener;
    private static PlayerListener playerListener;
    private static StateListener stateListener;
    private static TipListener tipListener;
    private static MessageListener messageListener;
    private static AdListener adListener;
    private static NoticeListener noticeListener;

    private static IndexCallback indexListener;

    public static LoginUser loginUser;

    public static void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    /**
     * Delivers the text to the one registered message listener, on the caller's thread; with no
     * listener the message is dropped.
     */
    public static void dispatchMessage(String message) {
        if (messageListener != null) {
            messageListener.onMessage(message);
        }
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * true maps to onAdShow and false to onAdHide; with no ad listener registered neither is
     * called.
     */
    public static void notifyAdState(boolean state) {
        if (state) {
            if (adListener != null) {
                adListener.onAdShow();
            }
        } else {
            if (adListener != null) {
                adListener.onAdHide();
            }
        }
    }

    public static void setNoticeListener(NoticeListener listener) {
        noticeListener = listener;
    }

    /**
     * true maps to onNoticeShow and false to onNoticeHide, only when a notice listener is
     * registered.
     */
    public static void notifyNoticeState(boolean state) {
        if (state) {
            if (noticeListener != null) {
                noticeListener.onNoticeShow();
            }
        } else {
            if (noticeListener != null) {
                noticeListener.onNoticeHide();
            }
        }
    }

    /**
     * Ad request size from an ad answer, -1 until one supplies it; fetchBannerAds fills the
     * click-link placeholders only when a value is above -1, and a later answer lacking the keys
     * leaves the earlier values in place.
     */
    public static int reqWidth = -1;
    public static int reqHeight = -1;


    public static void setMainListener(MainListener listener) {
        mainListener = listener;
    }


    public static void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    public static void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public static void setTipListener(TipListener listener) {
        tipListener = listener;
    }


    /**
     * If getPreferences throws, restoreUser does not run and loginUser keeps its previous value,
     * null before the first restore.
     */
    public static void loadPrefs() {
        try {
            restoreUser(AppUtils.getPreferences());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public static int bannerIndex;
    public static int bannerPosition;
    public static int bannerCount;
    public static int pendingIndex;
    public static int pendingCount;

    /**
     * Fetches the banner, counts its Integer entries, which mark ad slots, and asks for that many
     * ads only when there is at least one; a banner without such entries is left as fetched. A
     * failed reload keeps the previous bannerData.
     */
    private static void loadBannerList() {
        try {
            bannerData = ServerApi.getInstance().getSpecialBannerWithAd();
        } catch (JSONException e) {
            e.printStackTrace();
            // On a first load there is nothing to keep, so the banner starts empty.
            if (bannerData == null) {
                bannerData = new BannerData();
            }
        }
        int adSlotCount = 0;
        for (Object currentObj : bannerData.getItems()) {
            if (currentObj instanceof Integer) {
                adSlotCount++;
            }
        }

        if (adSlotCount > 0) {
            fetchBannerAds(adSlotCount);
        }
    }

    /**
     * Requests count native ads with device, network and package details, then swaps each Integer
     * slot in bannerData for one ad in list order. Slots beyond the ads returned are dropped, and
     * all slots are dropped when the request fails or r is not 1.
     */
    public static void fetchBannerAds(int count) {
        JSONObject bannerResult = null;
        try {
            ServerApi serverApi = ServerApi.getInstance();
            int density = AppUtils.getDensityDpi(LiveApplication.getInstance().getApplicationContext());
            String appPackageName = LiveApplication.getInstance().getApplicationContext().getPackageName();
            String osVersion = android.os.Build.VERSION.RELEASE;
            String deviceModel = android.os.Build.MODEL;
            String deviceMaker = android.os.Build.MANUFACTURER;
            String imei = SystemUtil.getDeviceId(LiveApplication.getInstance().getApplicationContext());
            String mac = "";
            String androidId = AppUtils.getAndroidId(LiveApplication.getInstance().getApplicationContext());
            int operatorType = SystemUtil.getSimOperatorType(LiveApplication.getInstance().getApplicationContext());

            int connectionType = NetworkUtils.getNetworkLevel(LiveApplication.getInstance().getApplicationContext());
            int appType = 0;
            int minAppVersion = 0;
            double forceBid = 0d;
            long os = 0;
            bannerResult = serverApi.gdtAd(density, appPackageName, "android",
                    "native", osVersion, deviceModel, deviceMaker,
                    imei, mac, androidId, operatorType, connectionType,
                    appType, minAppVersion, forceBid, os, count);
        } catch (JSONException e) {
            // A failed request leaves bannerResult null, which routes to the branch below that
            // strips every slot.
            e.printStackTrace();
        }

        Log.d("bobowa", "bannerResult" + bannerData);
        try {
            // r equal to 1 marks a successful answer, and d holds the ad array.
            if (bannerResult != null && bannerResult.getInt("r") == 1) {
                JSONArray array = bannerResult.getJSONArray("d");

                try {
                    reqWidth = bannerResult.getInt("__REQ_WIDTH__");
                    reqHeight = bannerResult.getInt("__REQ_HEIGHT__");
                } catch (Exception ex) {
                    Log.d("bobowa", "Exception __REQ_WIDTH__");
                }

                int adSize = array.length();

                int order = 0;
                // Example: items [A, 0, B, 0] with one ad returned. At i=1 the slot is removed and
                // the ad inserted there, order becomes 1. At i=3 the slot is removed with no ad
                // left, i drops to 2, the loop moves to 3, which equals the new size 3, and the
                // list ends as [A, ad, B].
                for (int i = 0; i < bannerData.getItems().size(); i++) {
                    Object currentOne = bannerData.getItems().get(i);
                    if (currentOne instanceof Integer) {
                        // Removing and then inserting at the same index keeps the ad in the slot's
                        // position and the size unchanged for that step.
                        bannerData.getItems().remove(i);

                        if (order < adSize) {
                            //这时候才取出对象
                            VideoItem item = new VideoItem();

                            // The slots take the ads in the answer's order, one each.
                            JSONObject obj = array.getJSONObject(order);
                            String title = obj.getString("title");
                            String description = obj.getString("description");
                            int crtType = obj.getInt("crt_type");
                            int interactType = obj.getInt("interact_type");
                            String clickLink = obj.getString("click_link");
                            // The link's size placeholders are filled only once some answer has
                            // supplied a size; otherwise they stay as literal text.
                            if (reqWidth > -1) {
                                clickLink = clickLink.replaceAll("__REQ_WIDTH__", "" + reqWidth);
                            }
                            if (reqHeight > -1) {
                                clickLink = clickLink.replaceAll("__REQ_HEIGHT__", "" + reqHeight);
                            }
                            String img2Url = obj.getString("img2_url");
                            String imgUrl = obj.getString("img_url");

                            String impression_link = obj.getString("impression_link");    //效果监测串

                            String adId = obj.getString("ad_id");

                            item.setTitle(title);
                            item.setDescription(description);
                            item.setCrtType(crtType);
                            item.setInteractType(interactType);
                            item.setClickLink(clickLink);
                            item.setImg2Url(img2Url);
                            item.setImgUrl(imgUrl);
                            item.setImpressionLink(impression_link);
                            item.setAdId(adId);

                            bannerData.getItems().add(i, item);

                            order++;
                        } else {
                            // Nothing took its place, so position i is looked at again.
                            i--;
                        }

                    }
                }


            } else {
                // Without a usable ad answer every slot is removed, stepping i back after each
                // removal so the element that slid into position i is checked too.
                for (int i = 0; i < bannerData.getItems().size(); i++) {
                    Object currentOne = bannerData.getItems().get(i);
                    if (currentOne instanceof Integer) {
                        bannerData.getItems().remove(i);
                        i--;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Every key has a default, so a fresh install gives userId 0, firstLaunch true and empty
     * session strings. Login types 1 to 4 count as logged in; the default 0 leaves the user logged
     * out. The keys mirror saveLoginUser (the nickname key holds the display name, the open_id key
     * the uid), so a save followed by a restore round-trips.
     */
    public static void restoreUser(SharedPreferences sp) {
        try {
            Log.d("debug", "loaduser");
            userId = sp.getInt("userId", 0);
            firstLaunch = sp.getBoolean("First", true);
            sessionKey = sp.getString("SessionKey", "");
            phoneNumber = sp.getString("PhoneNumber", "");

            // A fresh LoginUser replaces loginUser on each restore, so code holding the old
            // instance keeps the old state.
            loginUser = new LoginUser();
            loginUser.setLoginType(sp.getInt("login_user_login_type", 0));
            loginUser.setUserName(sp.getString("login_user_nickname", ""));
            loginUser.setUserImg(sp.getString("login_user_img", ""));
            loginUser.setSex(sp.getInt("login_user_sex", 0));
            loginUser.setUid(sp.getString("login_user_open_id", ""));
            loginUser.setAvatar(sp.getString("login_user_icon_url", ""));
            if (loginUser.getLoginType() == 2) {
                loginUser.setLogin(true);
            }
            if (loginUser.getLoginType() == 1) {
                loginUser.setLogin(true);
            }
            if (loginUser.getLoginType() == 3) {
                loginUser.setLogin(true);
            }
            if (loginUser.getLoginType() == 4) {
                loginUser.setLogin(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the anonymous identity fields; the LoginUser fields are written by saveLoginUser
     * instead. commit writes synchronously and its boolean result is not checked.
     */
    public static void saveUser(boolean reset) {
        try {
            SharedPreferences.Editor editor = AppUtils.getPreferences().edit();
            editor.putInt("userId", userId);
            editor.putBoolean("First", firstLaunch);
            editor.putString("SessionKey", sessionKey);
            editor.putString("PhoneNumber", phoneNumber);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks for the collect list for the current userId in one request, with 0 and
     * Integer.MAX_VALUE as the last two arguments; the list is cleared before the request, so a
     * failed or non-1 answer leaves it empty.
     */
    public static void loadCollectList() {
        collectList.clear();
        JSONObject jsonObject = null;
        try {
            ServerApi serverApi = ServerApi.getInstance();
            jsonObject = serverApi.getMemberContent(userId, "TYPE_COLLECT", 0, Integer.MAX_VALUE);
            if (jsonObject != null && jsonObject.getInt("r") == 1) {
                JSONArray array = jsonObject.getJSONArray("d");
                List<Lesson> lessons = LessonParser.parseLessons(array);
                for (Lesson lesson : lessons) {
                    VideoInfo videoInfo = new VideoInfo(lesson);
                    collectList.add(videoInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request shape as loadCollectList with the download type; the list is emptied first, so
     * any failure leaves no downloads listed.
     */
    public static void loadDownloadList() {
        downloadedList.clear();
        JSONObject jsonObject = null;
        try {
            ServerApi serverApi = ServerApi.getInstance();
            jsonObject = serverApi.getMemberContent(userId, "TYPE_DOWNLOAD", 0, Integer.MAX_VALUE);
            if (jsonObject != null && jsonObject.getInt("r") == 1) {
                JSONArray array = jsonObject.getJSONArray("d");
                List<Lesson> lessons = LessonParser.parseLessons(array);
                for (Lesson lesson : lessons) {
                    VideoInfo videoInfo = new VideoInfo(lesson);
                    downloadedList.add(videoInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the download, collect and upload loaders in turn, then tells the main listener to
     * refresh all five lists, including recommend and hot, which are not reloaded here.
     */
    public static void initUserData() {
        Log.d("bobowa", "initUserData");
        loadDownloadList();
        loadCollectList();

        loadUploadList();

        if (mainListener != null) {
            //登录以后参数都不需要了;直接刷新.
            mainListener.onDownloadAdded(null);
            mainListener.onCollectAdded(null);
            mainListener.onRecommendLoaded();
            mainListener.onHotLoaded();
            mainListener.onUploadLoaded();
        }
    }

    /**
     * Turns off the friend, local and collect tip flags, empties the three member lists and sends
     * the same refresh calls as initUserData; recommendList and hotList keep their contents.
     */
    public static void clearUserData() {
        setFriendTips(false);
        setLocalTips(false);
        setCollectTips(false);

        downloadedList.clear();
        collectList.clear();
        uploadList.clear();
        if (mainListener != null) {
            //登出以后参数都不需要了;直接刷新.
            mainListener.onDownloadAdded(null);
            mainListener.onCollectAdded(null);
            mainListener.onRecommendLoaded();
            mainListener.onHotLoaded();
            mainListener.onUploadLoaded();
        }
    }

    /**
     * Same request shape as loadCollectList with the upload type.
     */
    private static void loadUploadList() {
        //从网络获取该列表,不在本地保存
        uploadList.clear();
        JSONObject jsonObject = null;
        try {
            ServerApi serverApi = ServerApi.getInstance();
            jsonObject = serverApi.getMemberContent(userId, "TYPE_UPLOAD", 0, Integer.MAX_VALUE);
            if (jsonObject != null && jsonObject.getInt("r") == 1) {

                JSONArray array = jsonObject.getJSONArray("d");
                List<Lesson> lessons = LessonParser.parseLessons(array);
                for (Lesson lesson : lessons) {
                    VideoInfo videoInfo = new VideoInfo(lesson);
                    uploadList.add(videoInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The list is cleared first either way; only an answer with result 1 and a non-null lesson
     * list adds items, in the order given.
     */
    public static  void loadHotList() {
        //从网络获取该列表,不在本地保存
        hotList.clear();
        ListResult listResult = null;
        try {
            listResult = ServerApi.getInstance().getServenDayTopRank();
            int result = listResult.getResult();
            if ((result == 1) && (listResult.getLessons() != null)) {
                for (Lesson lesson : listResult.getLessons()) {
                    VideoInfo videoInfo = new VideoInfo(lesson);
                    hotList.add(videoInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cleared first, then filled from getTopSing when its result is 1.
     */
    public static void loadRecommendList() {
        //从网络获取该列表,不在本地保存
        recommendList.clear();
        ListResult listResult = null;
        try {
            listResult = ServerApi.getInstance().getTopSing();
            int result = listResult.getResult();
            if (result == 1) {
                for (Lesson lesson : listResult.getLessons()) {
                    VideoInfo videoInfo = new VideoInfo(lesson);
                    recommendList.add(videoInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * An index load that failed still lets loadServerData set dataLoaded but leaves the section
     * list empty, so this stays false in that case.
     */
    public static boolean isDataReady() {
        return dataLoaded && indexTableGroups.size() > 0;
    }

    /**
     * Loaders run in this order: config, banner with its ads, recommend, hot, topic, index
     * sections, then member lists. One exception skips every later step, yet dataLoaded is still
     * set to true at the end, so readiness rests on isDataReady's section check.
     */
    public static void loadServerData() {
        Log.d("bobowa", "loadSeverBit start");

        dataLoaded = false;
        long start = System.currentTimeMillis();
        try {
            loadConfig();
            loadBannerList();
            loadRecommendList();
            loadHotList();
            loadTopicFromServer();
            loadIndexTableGroups();
            //载入用户数据
            if (AppDataManager.loginUser.isLogin()) {
                initUserData();
            }

        } catch (Exception ex) {
            Log.d("bobowa", "loadSeverBit Exception" + ex);
            ex.printStackTrace();
        }

        dataLoaded = true;
        long end = System.currentTimeMillis();
        Log.d("bobowa", "loadSeverBit end" + (end - start));

    }


    /**
     * A failed request keeps the previous topicData.
     */
    private static void loadTopicFromServer() {
        try {
            topicData = ServerApi.getInstance().getSpecialTopic();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed request keeps the previous configJson.
     */
    private static void loadConfig() {
        try {
            configJson = ServerApi.getInstance().getMainPageIndex();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The section's nextPage is used as the page number, with a page size of 24. The index must be
     * within indexTableGroups. Returns null when parsing fails.
     */
    public static MediaListResult fetchGroupPage(int index) {
        Section section = indexTableGroups.get(index);

        MediaListResult result = null;

        try {
            ServerApi api = ServerApi.getInstance();
            result = api.getSearchDownload(section.getNextPage(), 24, section.getId(), 0, 0, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same request as fetchGroupPage, for a Section passed directly rather than by its position in
     * indexTableGroups.
     */
    public static MediaListResult fetchGroupPageFor(Section section) {

        MediaListResult result = null;

        try {
            ServerApi api = ServerApi.getInstance();
            result = api.getSearchDownload(section.getNextPage(), 24, section.getId(), 0, 0, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Uses the section's nextPage as the recommend page number.
     */
    public static LessonGroup fetchTableInfo(int index) {
        LessonGroup lessonGroup = null;

        try {
            Section section = indexTableGroups.get(index);
            ServerApi api = ServerApi.getInstance();
            lessonGroup = api.getRecommend(section.getNextPage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lessonGroup;
    }

    /**
     * Rebuilds indexTableGroups from the type tree: each node becomes a Section starting at page 1
     * and receives its first page through loadGroupItems, which reads the section by position and
     * bumps its page. Each section is inserted before loadGroupItems runs because of that lookup
     * by index. An exception part way leaves the sections built so far in place.
     */
    public static void loadIndexTableGroups() {
        long start = System.currentTimeMillis();
        Log.d("bobowa", "initIndexTableGroup start");
        try {
            indexTableGroups.clear();
            ServerApi api = ServerApi.getInstance();

            NodeGroup typeTree = api.getTypeInit();
            if (typeTree != null) {
                int result = typeTree.getResult();
                if (result == 1) {
                    for (TreeNode node : typeTree.getNodes()) {
                        Log.d("lyx", "todata.getId()" + node.getId());
                        // Node 110 becomes the self-shoot section at the head; later nodes are
                        // appended, so size()-1 still points at the section just added.
                        if (node.getId() == 110) {
                            //自拍比较特殊，单独做成一个group
                            selfShootGroup = new Section();
                            selfShootGroup.populateFrom(node, true);
                            selfShootGroup.setTitle("自拍");
                            selfShootGroup.setNextPage(1);
                                // addFirst on each item in turn reverses selfShootList's order:
                                // [a, b] ends as [b, a], and the fetched items are appended after
                                // them.
                                for (VideoInfo lesson : selfShootList) {
                                    //保证自拍始终显示在较前的位置
                                    selfShootGroup.getItems().addFirst(lesson);
                                }

                            indexTableGroups.addFirst(selfShootGroup);
                            // Index 0 is right here because the section was just put at the head.
                            LinkedList<VideoInfo> items = loadGroupItems(0);
                            selfShootGroup.getItems().addAll(items);
                        } else {
                            Section section = new Section();
                            section.setNextPage(1);
                            section.populateFrom(node, true);
                            indexTableGroups.add(section);

                            LinkedList<VideoInfo> items = loadGroupItems(indexTableGroups.size() - 1);
                            section.getItems().addAll(items);
                        }

                    }
                }
            }
        } catch (Exception ex) {
            Log.d("lyx", "e=" + ex);
            ex.printStackTrace();
        }
        long end = System.currentTimeMillis();
        Log.d("bobowa", "initIndexTableGroup end" + (end - start));

    }


    /**
     * Runs on a new thread and returns without doing anything if READ_PHONE_STATE is not granted.
     * It logs in anonymously with the subscriber and device ids, stores userId and sessionKey only
     * on result 1, and then saves and sends the current values either way, so a failed login
     * persists whatever identity was already held.
     */
    public static void registerDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String imei = "";
                String imsi = "";
                try {
                    if (ActivityCompat.checkSelfPermission(LiveApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    TelephonyManager tm = (TelephonyManager) LiveApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    imsi = tm.getSubscriberId();
                    // A null subscriber id is sent as an empty string; the device id is sent as
                    // returned.
                    if (imsi == null) imsi = "";
                    imei = tm.getDeviceId();

                    LoginResponse res = ServerApi.getInstance().anonyLogin(imei, imsi, umengChannel, versionName);
                    if (res != null && res.getResult() == 1) {
                        AppDataManager.userId = res.getData().getUserId();
                        AppDataManager.sessionKey = res.getData().getSessionKey();
                    }
                    AppDataManager.saveUser(false);
                    ServerApi.getInstance().saveWxUnion("" + versionName, umengChannel, "" + AppDataManager.userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public static SoftVersionResponse versionInfo = null;

    /**
     * A failure leaves versionInfo at its previous value, null until a fetch succeeds, and
     * hasNewVersion then reports false.
     */
    public static void loadVersionInfo() {
        try {
            versionInfo = ServerApi.getInstance().getSoftLiveVersion(umengChannel);
        } catch (Exception e) {
            Log.d("bobowa", "version()=" + e);
            e.printStackTrace();
        }
    }

    /**
     * Passes the local versionCode and the server's code to AppUtils.compareInts and reports a
     * newer version when the result is negative; a missing answer or data block gives false.
     */
    public static boolean hasNewVersion() {
        if ((versionInfo != null) && (versionInfo.getData() != null)) {
            int netVersion = versionInfo.getData().getVersionCode();
            Log.d("bobowa", "localVersion==" + versionCode);
            Log.d("bobowa", "netVersion==" + netVersion);
            boolean isNew = AppUtils.compareInts(versionCode, netVersion) < 0;
            Log.d("bobowa", "hasNewVersion==" + isNew);

            return isNew;
        } else {
            return false;
        }

    }


    /**
     * from picks the list: 0 the index section at menuSelectIndex, 1 downloads, 2 collects, 3 the
     * self-shoot section, 4 ring items; any other value leaves the list empty and so yields null.
     */
    public static VideoInfo nextMedia(VideoInfo currentVideo, int from, int menuSelectIndex) {
        Log.d("bobowa", "from==" + from);
        LinkedList<VideoInfo> currentList = new LinkedList<>();

        if (from == 0) {
            Log.d("bobowa", "indexTableGroupList==" + indexTableGroups);
            Log.d("bobowa", "indexTableGroupList.size==" + indexTableGroups.size());

            currentList = indexTableGroups.get(menuSelectIndex).getItems();
        }

        if (from == 1) {
            currentList = downloadedList;
        }

        if (from == 2) {
            currentList = collectList;
        }

        if (from == 3) {
            currentList = selfShootGroup.getItems();
        }

        if (from == 4) {
            // Fresh VideoInfo objects are built from AppState.ringItems, so finding currentVideo
            // among them rests on VideoInfo's equals.
            LinkedList<Lesson> ringItems = AppState.ringItems;
            currentList = new LinkedList<>();
            if (ringItems != null) {
                for (Lesson lesson : ringItems) {
                    currentList.add(new VideoInfo(lesson));
                }
            }
        }


        //继续逻辑是,播下一列表,最后一个wrap around;
        int nextIndex = currentList.indexOf(currentVideo) >= (currentList.size() - 1) ? 0 : (currentList.indexOf(currentVideo) + 1);
        // Example for nextIndex: in a list of 3, the item at 1 gives 2 and the item at 2 wraps to
        // 0; an item not in the list has indexOf -1 and gives 0. An empty list also gives 0, whose
        // get throws and is caught, so null is returned.
        VideoInfo rec = null;
        try {
            rec = currentList.get(nextIndex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rec;
    }

    /**
     * Searches the sections in order and returns the first item whose id equals the parsed id;
     * parsing happens on each comparison, so a non-numeric id throws NumberFormatException once
     * any section holds an item, while no sections or items give null.
     */
    public static VideoInfo findMediaById(String id) {
        for (int i = 0; i < indexTableGroups.size(); i++) {
            LinkedList<VideoInfo> category = indexTableGroups.get(i).getItems();
            for (VideoInfo rec : category) {
                if (rec.getId() == Integer.parseInt(id)) {
                    return rec;
                }

            }
        }
        return null;
    }

    /**
     * from 0, 1, 2 and 4 draw from the index section at menuSelectIndex, and from 3 draws from the
     * self-shoot section. The method calls itself until the set holds two distinct items, or the
     * one item of a section that holds only one.
     */
    public static Set<VideoInfo> randomRecommend(VideoInfo currentVideo, int menuSelectIndex, int from) {
        Log.d("bobowa", "from==" + from);
        Log.d("bobowa", "menuSelectIndex==" + menuSelectIndex);

        // A HashSet drops a repeated draw, which is what can leave it short and trigger the retry
        // below.
        Set set = new HashSet();
        //only display 2 items.

        if ((from == 0) || (from == 4) || (from == 1) || (from == 2)) {
            List<VideoInfo> items = indexTableGroups.get(menuSelectIndex).getItems();
            Random random = new Random();
            for (int i = 0; i < 2; i++) {
                int index = random.nextInt(items.size());
                VideoInfo item = items.get(index);
                if (item != null) {
                    set.add(item);
                }
            }
        }

        if (from == 3) {
            List<VideoInfo> items = selfShootGroup.getItems();
            Random random = new Random();
            for (int i = 0; i < 2; i++) {
                int index = random.nextInt(items.size());
                VideoInfo item = items.get(index);
                if (item != null) {
                    set.add(item);
                }

            }
        }

        // Example: with 5 items and both draws landing on index 3 the set holds one, fewer than
        // min(2, 5) = 2, so the whole draw repeats with a new set; with 1 item the minimum is 1
        // and one draw suffices.
        if (set.size() < Math.min(2, (from == 3 ? selfShootGroup : indexTableGroups.get(menuSelectIndex)).getItems().size())) {
            return randomRecommend(currentVideo, menuSelectIndex, from);
        }

        return set;
    }

    /**
     * Fetches one video by id on the calling thread; a parse failure returns null. fetchMediaAsync
     * makes the same call on a worker thread.
     */
    public static VideoInfo getMediaFromServer(String id) {
        VideoInfo videoInfo = null;
        try {
            videoInfo = ServerApi.getInstance().getVideoInfo(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videoInfo;
    }

    /**
     * @description 获取指定分组中尚未包含的新条目, 有新条目时分组页数加一
     */
    public static LinkedList<VideoInfo> loadGroupItems(int index) {
        MediaListResult mediaListResult;
        LinkedList<VideoInfo> result = new LinkedList<>();
        Section section = indexTableGroups.get(index);
        if (section != null) {
            // Section id 8 pages through getRecommend; every other section pages through
            // getSearchDownload via fetchGroupPage, with the same filtering and page bump.
            if (section.getId() == 8) {
                LessonGroup recommendGroup = null;
                try {
                    recommendGroup = ServerApi.getInstance().getRecommend(section.getNextPage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int appendCount = 0;
                LinkedList<VideoInfo> items = new LinkedList<>();
                if (recommendGroup != null && recommendGroup.getLessons() != null) {
                    for (int j = 0; j < recommendGroup.getLessons().size(); j++) {
                        Lesson lessonEntity = recommendGroup.getLessons().get(j);
                        VideoInfo viewRecord = new VideoInfo(lessonEntity);
                        // contains compares with VideoInfo's equals against items already in the
                        // section; only the returned list holds the new ones, so the caller adds
                        // them to the section itself.
                        if (!section.getItems().contains(viewRecord)) {
                            //只在现有总数据中没有的情况下,才添加进入;
                            appendCount++;
                            items.add(viewRecord);
                        }
                    }
                }

                // Example: page 1 returns 24 lessons, 20 already present; 4 come back and nextPage
                // becomes 2. If all 24 are present the page stays at 1 and the next call asks for
                // page 1 again.
                if (appendCount > 0) {
                    section.setNextPage(section.getNextPage() + 1);
                }
                result = items;
            } else {
                mediaListResult = fetchGroupPage(index);
                if (mediaListResult != null && mediaListResult.getResult() == 1) {
                    // A non-1 result or an empty lesson list returns an empty list and leaves the
                    // page unchanged.
                    if (mediaListResult.getLessons().size() > 0) {

                        int appendCount = 0;

                        LinkedList<VideoInfo> items = new LinkedList<>();
                        for (int j = 0; j < mediaListResult.getLessons().size(); j++) {
                            Lesson lessonEntity = mediaListResult.getLessons().get(j);
                            VideoInfo viewRecord = new VideoInfo(lessonEntity);
                            if (!section.getItems().contains(viewRecord)) {
                                appendCount++;
                                items.add(viewRecord);
                            }

                        }

                        if (appendCount > 0) {
                            section.setNextPage(section.getNextPage() + 1);
                        }
                        result = items;
                    }
                }
            }
        }

        return result;
    }


    /**
     * Unlike loadGroupItems, adds new items straight into selfShootGroup and returns how many were
     * added; 0 covers a failed request, an empty page and a page of only known items.
     * selfShootGroup has to be set by loadIndexTableGroups first.
     */
    public static int loadSelfShootPage() {
        MediaListResult mediaListResult = fetchGroupPageFor(selfShootGroup);
        if (mediaListResult != null && mediaListResult.getResult() == 1) {
            if (mediaListResult.getLessons().size() > 0) {

                int appendCount = 0;

                for (int j = 0; j < mediaListResult.getLessons().size(); j++) {
                    Lesson lessonEntity = mediaListResult.getLessons().get(j);
                    VideoInfo viewRecord = new VideoInfo(lessonEntity);
                    if (!selfShootGroup.getItems().contains(viewRecord)) {
                        appendCount++;
                        selfShootGroup.getItems().add(viewRecord);
                    }
                }

                if (appendCount > 0) {
                    selfShootGroup.setNextPage(selfShootGroup.getNextPage() + 1);
                }

                return appendCount;
            }
        }
        return 0;
    }

    /**
     * @description 设置广告位置信息
     */
    public static void setBannerPosition(int position) {
        SharedPreferences.Editor editor = AppUtils.getPreferences().edit();
        editor.putInt("banner_pos", position);
        editor.commit();
    }

    /**
     * Defaults to 1 when never set, the same value resetState writes.
     */
    public static int getBannerPosition() {
        return AppUtils.getPreferences().getInt("banner_pos", 1);
    }


    /**
     * Stored and read through AppUtils under the key TopicData; readTopicData casts whatever that
     * key yields.
     */
    public static void saveTopicData(SpecialTopicResponse data) {
        AppUtils.saveObject(data, "TopicData");
    }

    public static SpecialTopicResponse readTopicData() {
        return (SpecialTopicResponse) AppUtils.loadObject("TopicData");
    }

    /**
     * Each tip flag has its own preference key, written with a synchronous commit; the matching
     * getters default to false.
     */
    public static void setLocalTips(boolean display) {
        SharedPreferences.Editor editor = AppUtils.getPreferences().edit();
        editor.putBoolean("local_tips", display);
        editor.commit();
    }

    public static void setCollectTips(boolean display) {
        SharedPreferences.Editor editor = AppUtils.getPreferences().edit();
        editor.putBoolean("collect_tips", display);
        editor.commit();
    }


    public static void setFriendTips(boolean display) {
        SharedPreferences.Editor editor = AppUtils.getPreferences().edit();
        editor.putBoolean("friend_tips", display);
        editor.commit();
    }

    public static void setAllowFriendTips(boolean display) {
        SharedPreferences.Editor editor = AppUtils.getPreferences().edit();
        editor.putBoolean("allow_friend_tips", display);
        editor.commit();
    }

    public static boolean isCollectTips() {
        return AppUtils.getPreferences().getBoolean("collect_tips", false);
    }

    public static boolean isLocalTips() {
        return AppUtils.getPreferences().getBoolean("local_tips", false);
    }

    public static void setNewVersionTip(boolean status) {
        SharedPreferences.Editor editor = AppUtils.getPreferences().edit();
        editor.putBoolean("new_version", status);
        editor.commit();
    }

    /**
     * Checks the collect, local and new-version tip flags in that order and returns true at the
     * first one set; the friend tip flags are not consulted.
     */
    public static boolean hasAnyTip() {

        if (isCollectTips()) {
            return true;
        }

        if (isLocalTips()) {
            return true;
        }

        if (isNewVersionTip()) {
            return true;
        }


        return false;

    }

    public static boolean isNewVersionTip() {
        return AppUtils.getPreferences().getBoolean("new_version", false);
    }


    /**
     * Clears loaded data and marks it not loaded, so isDataReady is false until the next
     * loadServerData; the member lists, hotList, topic and config data and login state are kept.
     */
    public static void resetState() {
        AppDataManager.setBannerPosition(1);

        dataLoaded = false;
        loadingTopic = false;

        bannerData = new BannerData();
        indexTableGroups.clear();
        tempList.clear();

        recommendList.clear();
    }


    /**
     * Reads selfShootList, whose entries loadIndexTableGroups places ahead of the fetched
     * self-shoot items.
     */
    public static boolean hasSelfShoot() {
        return !selfShootList.isEmpty();
    }


    /**
     * Sends one play state to the player, state and tip listeners in that order, skipping any not
     * registered: playing maps to onPlay, onActive and onTipShow, paused to onPause, onInactive
     * and onTipHide.
     */
    public static void notifyPlayState(boolean playing) {
        if (playing) {
            if (playerListener != null) {
                playerListener.onPlay();
            }
            if (stateListener != null) {
                stateListener.onActive();
            }
            if (tipListener != null) {
                tipListener.onTipShow();
            }
        } else {
            if (playerListener != null) {
                playerListener.onPause();
            }
            if (stateListener != null) {
                stateListener.onInactive();
            }
            if (tipListener != null) {
                tipListener.onTipHide();
            }
        }
    }

    /**
     * Writes the LoginUser fields under the keys restoreUser reads; with loginUser null nothing is
     * put but commit still runs, leaving the stored values unchanged.
     */
    public static void saveLoginUser() {
        SharedPreferences.Editor editor = AppUtils.getPreferences().edit();
        if (loginUser != null) {
            editor.putString("login_user_nickname", loginUser.getUserName());
            editor.putString("login_user_img", loginUser.getUserImg());
            editor.putInt("login_user_login_type", loginUser.getLoginType());
            editor.putInt("login_user_sex", loginUser.getSex());
            editor.putString("login_user_open_id", loginUser.getUid());
            editor.putString("login_user_icon_url", loginUser.getAvatar());
        }

        editor.commit();
    }

    private static String clientId;
    private static String clientTag;

    public static String getClientId() {
        return clientId;
    }

    public static void setClientId(String id) {
        clientId = id;
    }

    public static String getClientTag() {
        return clientTag;
    }

    public static void setClientTag(String clientTag) {
        AppDataManager.clientTag = clientTag;
    }


    public static void setCountListener(CountCallback listener) {
        countListener = listener;
    }

    public static void setIndexListener(IndexCallback listener) {
        indexListener = listener;
    }

    /**
     * Passes the count to the registered count listener on the caller's thread; with none
     * registered nothing happens.
     */
    public static void notifyCountListener(int count) {
        if (countListener != null) {
            countListener.onCountChanged(count);
        }
    }

    /**
     * Returns false with no server call when rec is already collected. On an answer with r 1 the
     * item goes to the head of collectList and the main listener, which has to be registered, is
     * told; any other answer or a parse failure returns false.
     */
    public static boolean collectMedia(VideoInfo rec) {
        if (collectList != null && collectList.contains(rec)) {
            return false;
        }
        boolean result = false;
        ServerApi api = ServerApi.getInstance();
        JSONObject json;
        try {
            json = api.getOpMemberContent(userId, rec.getId(), "TYPE_COLLECT", "ADD");
            if (json != null && json.getInt("r") == 1) {
                collectList.addFirst(rec);
                result = true;
                mainListener.onCollectAdded(rec);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * The local list and listener change only when the server confirms and rec is still in
     * collectList, so a repeated call sends the delete again but notifies once.
     */
    public static void uncollectMedia(VideoInfo rec) {
        ServerApi api = ServerApi.getInstance();
        JSONObject json;
        try {
            json = api.getOpMemberContent(userId, rec.getId(), "TYPE_COLLECT", "DELETE");
            if (json != null && json.getInt("r") == 1) {
                if (collectList.contains(rec)) {
                    collectList.remove(rec);
                    mainListener.onCollectRemoved();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On server confirmation rec is removed locally and the main listener is notified, even when
     * rec was not in downloadedList.
     */
    public static void deleteDownload(VideoInfo rec) {
        ServerApi api = ServerApi.getInstance();
        JSONObject json;
        try {
            json = api.getOpMemberContent(userId, rec.getId(), "TYPE_DOWNLOAD", "DELETE");
            if (json != null && json.getInt("r") == 1) {
                downloadedList.remove(rec);
                mainListener.onDownloadRemoved();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports the download to StatsReporter before the server call, so failed attempts are counted
     * too. Returns true on server confirmation even when rec was already listed, in which case
     * neither the list nor the listener changes.
     */
    public static boolean  downloadMedia(VideoInfo rec) {
        StatsReporter.reportSingDownload(rec.getId());
        ServerApi api = ServerApi.getInstance();
        JSONObject json;
        try {
            json = api.getOpMemberContent(userId, rec.getId(), "TYPE_DOWNLOAD", "ADD");
            if (json != null && json.getInt("r") == 1) {
                if (!downloadedList.contains(rec)) {
                    downloadedList.addFirst(rec);
                    mainListener.onDownloadAdded(rec);
                }
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;

    }


    public static boolean isCollected(VideoInfo record) {
        boolean result = false;
        if (collectList.contains(record)) {
            result = true;
        }
        return result;
    }

    /**
     * A null callback returns at once without a request. The callback runs on the worker thread
     * and receives either the video or the text server error; a parse failure calls neither.
     */
    public static void fetchMediaAsync(String id, final MessageCallback callback) {
        if (callback == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoInfo videoInfo = ServerApi.getInstance().getVideoInfo(id);
                    if (videoInfo != null) {
                        callback.onPayload(videoInfo);
                    } else {
                        callback.onMessage("server error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the text after the last slash: a/b/c.mp4 gives c.mp4, and a name without slashes
     * comes back whole. String.split drops trailing empty parts, so a/b/ gives b.
     */
    public static String fileNameOf(String source) {
        String[] frags = source.split("/");
        return frags[frags.length - 1];
    }


    public interface TextCallback {
        void onTextChanged(String text);
    }

    public static void setTextCallback(TextCallback callback) {
        textCallback = callback;
    }

    /**
     * Passes the text to the one registered text callback on the caller's thread; with none
     * registered it is dropped.
     */
    public static void notifyTextCallback(String text) {
        if (textCallback != null) {
            textCallback.onTextChanged(text);
        }
    }


    /**
     * Checks only whether a file exists at the local path AppUtils gives for the video; a null
     * video or a null path gives false.
     */
    public static boolean isMediaDownloaded(VideoInfo video) {
        if(video == null)    return false;
        boolean exists = false;
        String path = AppUtils.getLocalPath(video);
        if(path == null)   return false;
        File file = new File(path);
        exists = file.exists();
        return exists;
    }

    public static LinkedList<VideoInfo> recentList = new LinkedList<>();
    /**
     * Works on a shallow copy: removes the first element equal to video, puts video at index 0 and
     * makes the copy the new recentList, leaving the passed list untouched. Example: [x, y, z]
     * with y gives [y, x, z]; a video not present is simply added at the front.
     */
    public static void moveToFront(LinkedList<VideoInfo> list, VideoInfo video) {
        LinkedList<VideoInfo> cloned  = (LinkedList<VideoInfo>) list.clone();
        cloned.remove(video);
        cloned.add(0,video);
        recentList = cloned;
    }

    public interface PlayerListener {
        void onStart();

        void onStop();

        void onPlay();

        void onPause();
    }

    public interface AdListener {
        void onAdShow();

        void onAdHide();
    }

    public interface StateListener {
        void onActive();

        void onInactive();
    }

    public interface NoticeListener {
        void onNoticeShow();

        void onNoticeHide();
    }


    public interface TipListener {

        void onTipShow();

        void onTipHide();
    }


    public interface CountCallback {
        void onCountChanged(int count);
    }

    public interface IndexCallback {
        void onIndexChanged(int index);
    }

    public interface MessageListener {
        void onMessage(String message);
    }

    /**
     * This class calls onDownloadAdded and onCollectAdded with null to mean a full refresh, and
     * with the item after a single add.
     */
    public static interface MainListener {

        void onMessage(String message);

        void onItemEvent(String event, VideoInfo item);

        void onItemChanged(VideoInfo item);


        void onCollectAdded(VideoInfo item);

        void onDownloadAdded( VideoInfo item);

        void onCollectRemoved();

        void onSync();

        void onRecommendLoaded();

        void onDownloadRemoved();

        void onHotLoaded();

        void onUploadLoaded();
    }
}
