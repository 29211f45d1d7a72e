/*
 * Wraps the app's server calls in one class. Each method builds a JSON request body with
 * single-letter keys and either POSTs it to the API base or GETs a URL under the HTTP base, then
 * parses the reply. Replies share an envelope: 'r' is an integer status, 'e' is a string message
 * and 'd' is the payload. Only a status of 1 leads to parsing 'd' into model objects through the
 * parser classes. Several GET methods keep the last non-empty reply in the app's
 * SharedPreferences, keyed by URL, and fall back to it when a fetch fails or comes back empty;
 * base URLs are fixed per instance at construction and getInstance hands out one shared instance.
 */
package live.app.angjoy.com.lingganlp.api;

import android.content.SharedPreferences;
import android.util.Log;

import live.app.angjoy.com.lingganlp.api.model.BaseModel;
import live.app.angjoy.com.lingganlp.api.model.banner.BannerData;
import live.app.angjoy.com.lingganlp.model.tree.LessonGroup;
import live.app.angjoy.com.lingganlp.model.tree.NodeGroup;
import live.app.angjoy.com.lingganlp.api.model.hotsearch.HotSearchResponse;
import live.app.angjoy.com.lingganlp.api.model.login.LoginResponse;
import live.app.angjoy.com.lingganlp.api.model.login.UserData;
import live.app.angjoy.com.lingganlp.api.model.ranking.ListResult;
import live.app.angjoy.com.lingganlp.api.model.search.MediaListResult;
import live.app.angjoy.com.lingganlp.api.model.topic.SpecialTopicResponse;
import live.app.angjoy.com.lingganlp.api.model.version.SoftVersionInfo;
import live.app.angjoy.com.lingganlp.api.model.version.SoftVersionResponse;
import live.app.angjoy.com.lingganlp.json.parser.ExerciseParser;
import live.app.angjoy.com.lingganlp.json.parser.LessonParser;
import live.app.angjoy.com.lingganlp.json.parser.NodeParser;
import live.app.angjoy.com.lingganlp.json.parser.QuestionParser;
import live.app.angjoy.com.lingganlp.json.parser.WordParser;
import live.app.angjoy.com.lingganlp.model.LoginUser;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.util.AppUtils;
import live.app.angjoy.com.lingganlp.util.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state. The only fields are the base URLs chosen at construction and the
 * lazily created shared instance, so methods can be called independently and in any order.
 */
public class ServerApi {
    /**
     * Prefix for the POST endpoints under interface/. It never changes once the constructor has
     * run.
     */
    private final String apiBaseUrl;
    /**
     * Prefix for the GET endpoints, which are appended as bare names such as GetTopSing. For the
     * cached calls the full URL also serves as the SharedPreferences key.
     */
    private final String httpBaseUrl;
    private final String vicBaseUrl;
    /** The system property "lingganlp.server" (e.g. "http://127.0.0.1:8080") points every call at a test server. */
    private final String testServer = System.getProperty("lingganlp.server");
    /**
     * Field initializers run before the constructor body, so this flag already holds its final
     * value when the constructor reads it. When the property is unset, testServer is null and the
     * fixed production hosts are used.
     */
    private boolean useTestServer = testServer != null;
    private static ServerApi instance;

    /**
     * Picks every base from the one useTestServer flag, so a single system property switches all
     * endpoints together. In test mode the API and HTTP bases get a trailing slash to match the
     * production forms.
     */
    public ServerApi() {
        apiBaseUrl = useTestServer ? testServer + "/" : "http://api.server.example:8080/";
        httpBaseUrl = useTestServer ? testServer + "/" : "http://api.server.example:80/";
        vicBaseUrl = useTestServer ? testServer : "http://www.server.example:8080";
    }

    /** Where head icons are uploaded. */
    public String getUploadUrl() {
        // Built on each call rather than stored, but from the same flag and property, so it always
        // agrees with the constructor's choice.
        return useTestServer ? testServer + "/HeadIconUpload" : "http://upload.example:8080/HeadIconUpload";
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards. The
     * system property is read only when an instance is built, so setting it after this first call
     * does not change the shared instance.
     */
    public static ServerApi getInstance() {
        if (ServerApi.instance == null) {
            ServerApi.instance = new ServerApi();
        }
        return ServerApi.instance;
    }

    /**
     * Sends the whole array under one key and returns the raw reply. A failed request is only
     * logged and leaves '{}', so the caller gets an empty JSONObject instead of an exception. A
     * reply that is not valid JSON still throws JSONException.
     */
    public JSONObject countCommonBehaviour(JSONArray array) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("array", array);
        String result = "{}";
        try {
            result = HttpClient.postJson(apiBaseUrl + "/interface/count/CountCommonBehaviour", param);
        } catch (Exception e) {
            Log.d("analyze", "ERROR");
        }
        JSONObject json = new JSONObject(result);
        return json;
    }

    public BaseModel countKaiping(int memberId, int kaipingId, long showTime, boolean isClick) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("member_id", memberId);
        param.put("kaiping_id", kaipingId);
        // The long is narrowed to int, so values above Integer.MAX_VALUE wrap: 3000000000 becomes
        // -1294967296.
        param.put("show_time", (int) showTime);
        // The boolean travels as 1 for true and 0 for false.
        param.put("is_click", isClick ? 1 : 0);
        String result = "{}";
        try {
            result = HttpClient.postJson(apiBaseUrl + "/interface/count/CountKaiping", param);
        } catch (Exception e) {
            Log.d("analyze", "ERROR");
        }
        // After a failed request the '{}' fallback has no 'r', so getInt throws JSONException. The
        // catch only keeps the network error from escaping as some other exception type.
        JSONObject json = new JSONObject(result);
        BaseModel model = new BaseModel();
        model.setCode(json.getInt("r"));
        model.setMessage(json.getString("e"));
        return model;
    }

    /**
     * No catch surrounds this request, so a failure thrown by postJson reaches the caller
     * directly. The reply must carry both 'r' and 'e'; if either is missing, getInt or getString
     * throws JSONException. No payload is read.
     */
    public BaseModel install(String a, String b, String c, String d, String e, String f, String x, String y)
            throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("c", c);
        param.put("d", d);
        param.put("e", e);
        param.put("f", f);
        param.put("x", x);
        param.put("y", y);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/Install", param);
        JSONObject json = new JSONObject(result);
        BaseModel model = new BaseModel();
        model.setCode(json.getInt("r"));
        model.setMessage(json.getString("e"));
        return model;
    }

    /**
     * Follows the pattern shared by the count methods below. Each argument is copied into the body
     * under its own parameter name, the reply's 'r' and 'e' become a BaseModel, and nothing else
     * in the reply is read.
     */
    public BaseModel countSetSing(int a, int b, int c, int d, String x, String y) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("c", c);
        param.put("d", d);
        param.put("x", x);
        param.put("y", y);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/count/CountSetSing", param);
        JSONObject json = new JSONObject(result);
        BaseModel model = new BaseModel();
        model.setCode(json.getInt("r"));
        model.setMessage(json.getString("e"));
        return model;
    }

    /**
     * Same envelope handling as countSetSing, with three integers and two strings in the body.
     */
    public BaseModel countPraise(int a, int b, int c, String x, String y) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("c", c);
        param.put("x", x);
        param.put("y", y);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/count/CountPraise", param);
        JSONObject json = new JSONObject(result);
        BaseModel model = new BaseModel();
        model.setCode(json.getInt("r"));
        model.setMessage(json.getString("e"));
        return model;
    }

    /**
     * The smallest count body: one integer plus the two string values under x and y.
     */
    public BaseModel countPhotograph(int a, String x, String y) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("x", x);
        param.put("y", y);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/count/CountPhotograph", param);
        JSONObject json = new JSONObject(result);
        BaseModel model = new BaseModel();
        model.setCode(json.getInt("r"));
        model.setMessage(json.getString("e"));
        return model;
    }

    public BaseModel countDeleteSing(int a, int b, int c, String x, String y) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("c", c);
        param.put("x", x);
        param.put("y", y);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/count/CountDeleteSing", param);
        JSONObject json = new JSONObject(result);
        BaseModel model = new BaseModel();
        model.setCode(json.getInt("r"));
        model.setMessage(json.getString("e"));
        return model;
    }

    /**
     * Builds a body identical in shape to countSpecial; the two calls differ only in the endpoint
     * they post to.
     */
    public BaseModel countSpecialClick(int a, int b, int c, int d, String x, String y) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("c", c);
        param.put("d", d);
        param.put("x", x);
        param.put("y", y);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/count/CountSpecialClick", param);
        JSONObject json = new JSONObject(result);
        BaseModel model = new BaseModel();
        model.setCode(json.getInt("r"));
        model.setMessage(json.getString("e"));
        return model;
    }

    public BaseModel countSpecial(int a, int b, int c, int d, String x, String y) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("c", c);
        param.put("d", d);
        param.put("x", x);
        param.put("y", y);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/count/CountSpecial", param);
        JSONObject json = new JSONObject(result);
        BaseModel model = new BaseModel();
        model.setCode(json.getInt("r"));
        model.setMessage(json.getString("e"));
        return model;
    }

    /**
     * Here a is a String rather than an int, so it is sent as a JSON string.
     */
    public BaseModel countSearchByHot(String a, int b, String x, String y) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("x", x);
        param.put("y", y);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/count/CountSearchByHot", param);
        JSONObject json = new JSONObject(result);
        BaseModel model = new BaseModel();
        model.setCode(json.getInt("r"));
        model.setMessage(json.getString("e"));
        return model;
    }

    public BaseModel countSearch(int a, String x, String y) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("x", x);
        param.put("y", y);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/count/CountSearch", param);
        JSONObject json = new JSONObject(result);
        BaseModel model = new BaseModel();
        model.setCode(json.getInt("r"));
        model.setMessage(json.getString("e"));
        return model;
    }

    public BaseModel countSingPreview(int a, int b, int c, String x, String y) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("c", c);
        param.put("x", x);
        param.put("y", y);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/count/CountSingPreview", param);
        JSONObject json = new JSONObject(result);
        BaseModel model = new BaseModel();
        model.setCode(json.getInt("r"));
        model.setMessage(json.getString("e"));
        return model;
    }

    public BaseModel countSingDownload(int a, int b, int c, String x, String y) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("c", c);
        param.put("x", x);
        param.put("y", y);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/count/CountSingDownload", param);
        JSONObject json = new JSONObject(result);
        BaseModel model = new BaseModel();
        model.setCode(json.getInt("r"));
        model.setMessage(json.getString("e"));
        return model;
    }

    /**
     * Any failure of the request or of the envelope parse propagates, as in the other count
     * methods without a catch.
     */
    public BaseModel countSingStatus(int a, int b, String x, String y) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("x", x);
        param.put("y", y);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/count/CountSingStatus", param);
        JSONObject json = new JSONObject(result);
        BaseModel model = new BaseModel();
        model.setCode(json.getInt("r"));
        model.setMessage(json.getString("e"));
        return model;
    }

    /**
     * The last parameter, b, is sent under key 'b' even though it comes after x and y in the
     * signature, so callers must pass arguments by position, not by key order.
     */
    public BaseModel countType(int a, String x, String y, String b) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("x", x);
        param.put("y", y);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/count/CountType", param);
        JSONObject json = new JSONObject(result);
        BaseModel model = new BaseModel();
        model.setCode(json.getInt("r"));
        model.setMessage(json.getString("e"));
        return model;
    }

    /**
     * Returns the raw reply for the caller to interpret. A failed request prints its stack trace
     * and yields an empty object, so callers cannot assume 'r' is present.
     */
    public JSONObject getMemberContent(int a, String b, int c, int d) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("c", c);
        param.put("d", d);
        String result = "{}";
        try {
            result = HttpClient.postJson(apiBaseUrl + "/interface/GetMemberContent", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject(result);
        return json;
    }

    /**
     * Builds a LoginResponse whose user data is filled only when 'r' is 1. Other statuses return
     * just the code and message.
     */
    public LoginResponse anonyLogin(String a, String b, String x, String y) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("x", x);
        param.put("y", y);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/AnonyLogin", param);
        JSONObject json = new JSONObject(result);
        LoginResponse response = new LoginResponse();
        response.setCode(json.getInt("r"));
        response.setMessage(json.getString("e"));
        if (response.getCode() == 1) {
            UserData userData = new UserData();
            // The 'd' object is looked up again for each field. Id, nickname and avatar are
            // required, so a missing one stops the copying at that point, but the partly filled
            // UserData is still attached below.
            try {
                userData.setId(json.getJSONObject("d").getInt("a"));
                userData.setNickname(json.getJSONObject("d").getString("b"));
                userData.setAvatar(json.getJSONObject("d").getString("c"));
                // optString yields an empty string when the session key is absent, so this field
                // never aborts the copy.
                userData.setSessionKey(json.getJSONObject("d").optString("d"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            response.setUserData(userData);
        }
        return response;
    }

    /**
     * Cached GET. A fresh non-empty reply overwrites the stored copy; anything else falls back to
     * it. This is the only list method that checks for 'd' before parsing, so a status of 1
     * without a payload leaves the list unset instead of throwing.
     */
    public ListResult getServenDayTopRank() throws JSONException {
        String url = httpBaseUrl + "GetServenDayTopRank";
        SharedPreferences prefs = AppUtils.getPreferences();
        String result = "";
        // Fetch fresh data and cache it under the URL; fall back to the cached copy
        try {
            result = HttpClient.fetchHtml(url);
            if (result != null && result.length() > 0) {
                // The reply is stored before it is parsed, so any non-empty text replaces the
                // previous copy. commit writes synchronously, so the copy is saved before this
                // method continues.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(url, result);
                editor.commit();
            } else {
                // A null or empty reply falls back to the stored copy, or to '' when nothing was
                // ever stored.
                result = prefs.getString(url, "");
            }
        } catch (Exception e) {
            result = prefs.getString(url, "");
        }
        ListResult response = new ListResult();
        // With no reply and no stored copy, result is '' and the JSONObject constructor throws
        // JSONException. Before any successful fetch, an offline call therefore fails rather than
        // returning an empty list.
        JSONObject json = new JSONObject(result);
        response.setCode(json.getInt("r"));
        response.setMessage(json.getString("e"));
        if (response.getCode() == 1) {
            if (json.has("d")) {
                response.setList(LessonParser.parseLessons(json.getJSONArray("d")));
            }
        }
        return response;
    }

    /**
     * Same cache-or-fallback flow as getServenDayTopRank, but 'd' is read unconditionally. With
     * status 1 and no 'd', getJSONArray throws JSONException.
     */
    public ListResult getTopSing() throws JSONException {
        String url = httpBaseUrl + "GetTopSing";
        SharedPreferences prefs = AppUtils.getPreferences();
        String result = "";
        try {
            result = HttpClient.fetchHtml(url);
            if (result != null && result.length() > 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(url, result);
                editor.commit();
            } else {
                result = prefs.getString(url, "");
            }
        } catch (Exception e) {
            result = prefs.getString(url, "");
        }

        ListResult response = new ListResult();
        JSONObject json = new JSONObject(result);
        response.setCode(json.getInt("r"));
        response.setMessage(json.getString("e"));
        if (response.getCode() == 1) {
            response.setList(LessonParser.parseLessons(json.getJSONArray("d")));
        }
        return response;
    }

    /**
     * Cached like the list calls. The payload array goes through ExerciseParser and becomes the
     * response's exercises.
     */
    public SpecialTopicResponse getSpecialTopic() throws JSONException {
        String url = httpBaseUrl + "GetSpecialTopic";
        SharedPreferences prefs = AppUtils.getPreferences();
        String result = "";
        try {
            result = HttpClient.fetchHtml(url);
            if (result != null && result.length() > 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(url, result);
                editor.commit();
            } else {
                result = prefs.getString(url, "");
            }
        } catch (Exception e) {
            result = prefs.getString(url, "");
        }
        JSONObject json = new JSONObject(result);
        SpecialTopicResponse response = new SpecialTopicResponse();
        response.setCode(json.getInt("r"));
        response.setMessage(json.getString("e"));
        if (response.getCode() == 1) {
            response.setExercises(ExerciseParser.parseExercises(json.getJSONArray("d")));
        }
        return response;
    }

    /**
     * Not cached. A failed fetch leaves '{}', so the caller receives an empty JSONObject and must
     * check for the keys it needs.
     */
    public JSONObject getMainPageIndex() throws JSONException {
        String url = httpBaseUrl + "/GetMainPageIndex";
        String result = "{}";
        try {
            result = HttpClient.fetchHtml(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject(result);
        return json;
    }

    public LessonGroup getRecommend(int a) throws JSONException {
        // The argument becomes part of the URL, so each value gets its own cache entry. For
        // example, a of 3 fetches and caches under httpBaseUrl + 'GetRecommend_3'.
        String url = httpBaseUrl + "GetRecommend_" + a;
        SharedPreferences prefs = AppUtils.getPreferences();
        String result = "";
        try {
            result = HttpClient.fetchHtml(url);
            if (result != null && result.length() > 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(url, result);
                editor.commit();
            } else {
                result = prefs.getString(url, "");
            }
        } catch (Exception e) {
            result = prefs.getString(url, "");
        }
        JSONObject json = new JSONObject(result);
        LessonGroup response = new LessonGroup();
        response.setCode(json.getInt("r"));
        response.setMessage(json.getString("e"));
        if (response.getCode() == 1) {
            response.setLessons(LessonParser.parseLessons(json.getJSONArray("d")));
        }
        return response;
    }

    /**
     * Not cached and not guarded, so request failures propagate. The payload array is parsed into
     * lessons only for status 1.
     */
    public MediaListResult getSearchDownloadByKey(String a, int b) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/GetSearchDownloadByKey", param);
        JSONObject json = new JSONObject(result);
        MediaListResult response = new MediaListResult();
        response.setCode(json.getInt("r"));
        response.setMessage(json.getString("e"));
        if (response.getCode() == 1) {
            response.setList(LessonParser.parseLessons(json.getJSONArray("d")));
        }
        return response;
    }

    /**
     * Sends six integers under keys a to f. The reply is parsed the same way as in
     * getSearchDownloadByKey, with the same lesson parser.
     */
    public MediaListResult getSearchDownload(int a, int b, int c, int d, int e, int f) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("c", c);
        param.put("d", d);
        param.put("e", e);
        param.put("f", f);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/GetSearchDownload", param);
        JSONObject json = new JSONObject(result);
        MediaListResult response = new MediaListResult();
        response.setCode(json.getInt("r"));
        response.setMessage(json.getString("e"));
        if (response.getCode() == 1) {
            response.setList(LessonParser.parseLessons(json.getJSONArray("d")));
        }
        return response;
    }

    /**
     * Cached GET. The payload is parsed by QuestionParser into the banner items.
     */
    public BannerData getSpecialBannerWithAd() throws JSONException {
        String url = httpBaseUrl + "GetSpecialBannerWithAD";
        SharedPreferences prefs = AppUtils.getPreferences();
        String result = "";
        try {
            result = HttpClient.fetchHtml(url);
            if (result != null && result.length() > 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(url, result);
                editor.commit();
            } else {
                result = prefs.getString(url, "");
            }
        } catch (Exception e) {
            result = prefs.getString(url, "");
        }
        JSONObject json = new JSONObject(result);
        BannerData response = new BannerData();
        response.setCode(json.getInt("r"));
        response.setMessage(json.getString("e"));
        if (response.getCode() == 1) {
            response.setItems(QuestionParser.parseQuestions(json.getJSONArray("d")));
        }
        return response;
    }

    /**
     * Cached GET. The cache key contains the full endpoint name, so entries for different
     * endpoints never collide. The payload becomes the node list of a NodeGroup.
     */
    public NodeGroup getTypeInit() throws JSONException {
        String url = httpBaseUrl + "GetTypeInitV5";
        SharedPreferences prefs = AppUtils.getPreferences();
        String result = "";
        try {
            result = HttpClient.fetchHtml(url);
            if (result != null && result.length() > 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(url, result);
                editor.commit();
            } else {
                result = prefs.getString(url, "");
            }
        } catch (Exception e) {
            result = prefs.getString(url, "");
        }
        JSONObject json = new JSONObject(result);
        NodeGroup response = new NodeGroup();
        response.setCode(json.getInt("r"));
        response.setMessage(json.getString("e"));
        if (response.getCode() == 1) {
            response.setNodes(NodeParser.parseNodes(json.getJSONArray("d")));
        }
        return response;
    }

    /**
     * Two strings and an int in the body; the envelope is read as in the other count methods and
     * failures propagate.
     */
    public BaseModel countEnter(String a, String b, int c) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("c", c);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/count/CountEnter", param);
        JSONObject json = new JSONObject(result);
        BaseModel model = new BaseModel();
        model.setCode(json.getInt("r"));
        model.setMessage(json.getString("e"));
        return model;
    }

    /**
     * Fetches version info for a channel with no cache and no catch around the request. The
     * channel, the raw reply and the parsed JSON are logged under the 'apitrace' tag.
     */
    public SoftVersionResponse getSoftLiveVersion(String channelId) throws JSONException {
        Log.d("apitrace", "channelId=" + channelId);
        String url = httpBaseUrl + "GetSoftLiveVersion_" + channelId;
        String result = HttpClient.fetchHtml(url);
        Log.d("apitrace", "result=" + result);
        JSONObject json = new JSONObject(result);
        Log.d("apitrace", "json=" + json);
        SoftVersionResponse response = new SoftVersionResponse();
        response.setCode(json.getInt("r"));
        response.setMessage(json.getString("e"));
        if (response.getCode() == 1) {
            // The six fields of 'd' are read in order into a SoftVersionInfo, which is attached
            // only after all of them succeed. One missing or mistyped field leaves the response
            // with code 1 but no version info.
            try {
                SoftVersionInfo info = new SoftVersionInfo();
                info.setVersionName(json.getJSONObject("d").getString("a"));
                info.setDownloadUrl(json.getJSONObject("d").getString("b"));
                // The size is read as a long, so values beyond int range are kept.
                info.setSize(json.getJSONObject("d").getLong("c"));
                info.setUpdateContent(json.getJSONObject("d").getString("d"));
                info.setForceUpdate(json.getJSONObject("d").getInt("e"));
                info.setVersionCode(json.getJSONObject("d").getInt("f"));
                response.setVersionInfo(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Posts the id and caches the reply under 'VideoInfo_' plus the id, because the POST URL is
     * the same for every id. Returns null for any status other than 1 or when 'd' cannot be
     * parsed. With no reply and no stored copy, parsing '' throws JSONException instead.
     */
    public VideoInfo getVideoInfo(String a) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", String.valueOf(a));
        SharedPreferences prefs = AppUtils.getPreferences();
        String result = "";
        String key = "VideoInfo_" + a;
        try {
            result = HttpClient.postJson(apiBaseUrl + "interface/VideoInfo", param);
            if (result != null && result.length() > 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, result);
                editor.commit();
            } else {
                result = prefs.getString(key, "");
            }
        } catch (Exception e) {
            result = prefs.getString(key, "");
        }
        JSONObject json = new JSONObject(result);
        // This BaseModel only holds the status for the check below and is never returned.
        BaseModel model = new BaseModel();
        model.setCode(json.getInt("r"));
        model.setMessage(json.getString("e"));
        if (model.getCode() == 1) {
            try {
                return new VideoInfo(LessonParser.parseLesson(json.getJSONObject("d")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Raw-reply call like getMemberContent: a failed request prints its stack trace and yields an
     * empty object.
     */
    public JSONObject getOpMemberContent(int a, int b, String c, String d) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("c", c);
        param.put("d", d);
        String result = "{}";
        try {
            result = HttpClient.postJson(apiBaseUrl + "/interface/OPMemberContent", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject(result);
        return json;
    }

    /**
     * POST variant with one argument and no cache or catch. Words are parsed only for status 1.
     */
    public HotSearchResponse getHotSearch(int a) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/GetHotSearch", param);
        JSONObject json = new JSONObject(result);
        HotSearchResponse response = new HotSearchResponse();
        response.setCode(json.getInt("r"));
        response.setMessage(json.getString("e"));
        if (response.getCode() == 1) {
            response.setWords(WordParser.parseWords(json.getJSONArray("d")));
        }
        return response;
    }

    /**
     * Cached GET that returns the raw JSON, leaving status handling to the caller. When the fetch
     * fails, the stored copy may be what is returned.
     */
    public JSONObject getRecKeywords() throws JSONException {
        String url = httpBaseUrl + "GetRecKeywords";
        SharedPreferences prefs = AppUtils.getPreferences();
        String result = "";
        try {
            result = HttpClient.fetchHtml(url);
            if (result != null && result.length() > 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(url, result);
                editor.commit();
            } else {
                result = prefs.getString(url, "");
            }
        } catch (Exception e) {
            result = prefs.getString(url, "");
        }
        JSONObject json = new JSONObject(result);
        return json;
    }

    /**
     * GET counterpart of getHotSearch. It takes no argument and never reads or writes
     * SharedPreferences, and request failures propagate.
     */
    public HotSearchResponse getHotSearchNoCache() throws JSONException {
        String result = HttpClient.fetchHtml(httpBaseUrl + "GetHotSearch");
        JSONObject json = new JSONObject(result);
        HotSearchResponse response = new HotSearchResponse();
        response.setCode(json.getInt("r"));
        response.setMessage(json.getString("e"));
        if (response.getCode() == 1) {
            response.setWords(WordParser.parseWords(json.getJSONArray("d")));
        }
        return response;
    }

    public JSONObject genShareCode(int a, int b, String c) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        // Key 'c' is added only when c is non-null, so the server sees it absent rather than null.
        if (c != null)
            param.put("c", c);
        String result = "{}";
        try {
            result = HttpClient.postJson(apiBaseUrl + "/interface/GenShareCode", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject(result);
        return json;
    }

    public JSONObject commentPublish(int a, String b, String c, int d, String e, int f) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("c", c);
        param.put("d", d);
        param.put("e", e);
        param.put("f", f);
        // Starts from '' instead of '{}'. If the post throws, the stack trace is printed and new
        // JSONObject('') then throws JSONException, so a request failure reaches the caller as a
        // JSON error.
        String result = "";
        try {
            result = HttpClient.postJson(apiBaseUrl + "interface/comment_publish", param);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        JSONObject json = new JSONObject(result);
        return json;
    }

    public JSONObject commentGet(int a, int b, int c) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("c", c);
        // Same '' starting value as commentPublish, with the same outcome on a failed request.
        String result = "";
        try {
            result = HttpClient.postJson(apiBaseUrl + "interface/comment_get", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject(result);
        return json;
    }

    /**
     * Passes the phone number as 'a' and returns the raw reply. Nothing is caught, so request
     * failures reach the caller.
     */
    public JSONObject getSmsCode(String phone) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", phone);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/GetSmsCode", param);
        JSONObject json = new JSONObject(result);
        return json;
    }

    /**
     * Sends user id, phone and SMS code under keys a, b and c. Nothing here ties this call to an
     * earlier getSmsCode; the caller supplies the code, and failures propagate.
     */
    public JSONObject phoneRegister(int userId, String phone, String smsCode) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", userId);
        param.put("b", phone);
        param.put("c", smsCode);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/PhoneRegiester", param);
        JSONObject json = new JSONObject(result);
        return json;
    }

    /**
     * loginUser must be non-null because its getters are called while the body is built, before
     * any request. Request failures are discarded without logging and yield an empty object.
     */
    public JSONObject saveLoginUserInfo(int userId, LoginUser loginUser, int loginType) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", userId);
        param.put("b", loginUser.getUserName());
        param.put("c", loginUser.getSex());
        param.put("d", loginType);
        param.put("e", loginUser.getUid());
        param.put("f", loginUser.getAvatar());
        String result = "{}";
        try {
            result = HttpClient.postJson(apiBaseUrl + "/interface/SaveLoginUserInfoV2", param);
        } catch (Exception e) {
        }
        JSONObject json = new JSONObject(result);
        return json;
    }

    /**
     * Same request as getPersonPreferenceWithLog, but failures are dropped silently and yield an
     * empty object.
     */
    public JSONObject getPersonPreference(String a) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        String result = "{}";
        try {
            result = HttpClient.postJson(apiBaseUrl + "/interface/GetPresonPerference", param);
        } catch (Exception e) {
        }
        JSONObject json = new JSONObject(result);
        return json;
    }

    /**
     * Fetches a static page through fetchText rather than fetchHtml and parses the text as JSON.
     * Nothing is cached or caught.
     */
    public JSONObject getPreferenceDic() throws JSONException {
        String result = HttpClient.fetchText(httpBaseUrl + "/PREFERENCE_DIC.html");
        JSONObject json = new JSONObject(result);
        return json;
    }

    /**
     * Three strings under keys a to c. A failed request prints its stack trace and yields an empty
     * object.
     */
    public JSONObject saveWxUnion(String a, String b, String c) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("c", c);
        String result = "{}";
        try {
            result = HttpClient.postJson(apiBaseUrl + "/interface/save_wx_union", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject(result);
        return json;
    }

    /**
     * Same body and endpoint as getPersonPreference. The only difference is that a failed request
     * prints its stack trace.
     */
    public JSONObject getPersonPreferenceWithLog(String a) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        String result = "{}";
        try {
            result = HttpClient.postJson(apiBaseUrl + "/interface/GetPresonPerference", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject(result);
        return json;
    }

    /**
     * Sends b and a under their own keys and returns the raw reply, or an empty object after a
     * failed request.
     */
    public JSONObject setPersonPreference(String a, String b) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("b", b);
        param.put("a", a);
        String result = "{}";
        try {
            result = HttpClient.postJson(apiBaseUrl + "/interface/SetPresonPerference", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject(result);
        return json;
    }

    /**
     * Four strings under keys a to d, returning the raw reply or an empty object on failure.
     */
    public JSONObject phoneRegisterSetInfo(String a, String b, String c, String d) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("c", c);
        param.put("d", d);
        String result = "{}";
        try {
            result = HttpClient.postJson(apiBaseUrl + "/interface/PhoneRegisterSetInfo", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject(result);
        return json;
    }

    public JSONObject getKaipingAd() throws JSONException {
        String result = "{}";
        try {
            // Builds its URL from the host root instead of httpBaseUrl, so in production it uses a
            // host without the explicit port of the other bases. In test mode it goes to the test
            // server.
            result = HttpClient.fetchHtml((useTestServer ? testServer : "http://api.server.example") + "/KaiPingAD");
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject(result);
        return json;
    }

    /**
     * Sends 17 values under keys a to q; failures are swallowed, leaving '{}', and the reply is
     * logged before parsing.
     */
    public JSONObject gdtAd(int a, String b, String c, String d, String e, String f, String g, String h, String i, String j, int k, int l, int m, int n, double o, long p, int q) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        param.put("b", b);
        param.put("c", c);
        param.put("d", d);
        param.put("e", e);
        param.put("f", f);
        param.put("g", g);
        param.put("h", h);
        param.put("i", i);
        param.put("j", j);
        param.put("k", k);
        param.put("l", l);
        param.put("m", m);
        param.put("n", n);
        // o and p are turned into strings by concatenation: o = 1.5 goes as '1.5', o = 2.0 as
        // '2.0' and p = 1234 as '1234'. The other numbers stay numeric.
        param.put("o", o + "");
        param.put("p", p + "");
        param.put("q", q);
        String result = "{}";
        try {
            result = HttpClient.postJson(apiBaseUrl + "interface/ad/GDT", param);
        } catch (Exception e1) {
        }
        Log.d("apitrace", "result=" + result);
        JSONObject json = new JSONObject(result);
        return json;
    }

    /**
     * Maps its named arguments onto keys a to f in declaration order. Failures are dropped without
     * logging, and the result, whether a real reply or '{}', is logged under 'apitrace'.
     */
    public JSONObject countGdt(String packageName, String channel, String adTitle, String event, String userId, String deviceId) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", packageName);
        param.put("b", channel);
        param.put("c", adTitle);
        param.put("d", event);
        param.put("e", userId);
        param.put("f", deviceId);
        String result = "{}";
        try {
            result = HttpClient.postJson(apiBaseUrl + "/interface/count/gdt", param);
        } catch (Exception e) {
        }
        Log.d("apitrace", "result=" + result);
        JSONObject json = new JSONObject(result);
        return json;
    }

    /**
     * Nothing is caught, so request failures reach the caller. The raw reply is logged and then
     * parsed.
     */
    public JSONObject commentAdConfig(String a) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("a", a);
        String result = HttpClient.postJson(apiBaseUrl + "/interface/sdk/comment_ad_config", param);
        Log.d("apitrace", "result" + result);
        JSONObject json = new JSONObject(result);
        return json;
    }
}
