/*
 * Stand-in for the app's own backend servers (the API, page, ad-list and upload hosts that
 * ServerApi, VideoUploader, DownloadTask and the image loader reach). It is not the real service:
 * it was written from the app's calls, keeps its state in memory, seeded from
 * /backend/seed.json, and serves every endpoint the app calls, plus placeholder covers (/img),
 * generated media (/media, /apk), uploads (/uploads), share pages (/share) and ad links (/gdt).
 * Answers use the app's envelope {"r": 1 ok | 0 failed, "e": message, "d": payload}.
 */
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    // The base URL ends in this path: the JDK server finds no handler for a request line that
    // starts with "//" ("//GetMainPageIndex" reads as a host name), and ServerApi makes those.
    private static final String MOUNT = "/backend";
    private static final int MEDIA_SIZE = 64 * 1024;
    private static final int RANK_SIZE = 20;
    private static final List<String> MEMBER_TYPES = Arrays.asList("TYPE_COLLECT", "TYPE_DOWNLOAD", "TYPE_UPLOAD");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final int[] PALETTE = {0xE57373, 0xF06292, 0xBA68C8, 0x9575CD, 0x7986CB, 0x64B5F6,
            0x4DD0E1, 0x4DB6AC, 0x81C784, 0xAED581, 0xFFB74D, 0xFF8A65, 0xA1887F, 0x90A4AE};

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(8);
    private final String baseUrl;
    private final JSONObject seed;
    private final Random random = new Random();

    // Generated and uploaded file bytes by path ("/img/l101.png", "/uploads/head1.jpg").
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    // The rest is guarded by this.
    private final Map<Integer, JSONObject> lessons = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> topics = new LinkedHashMap<>();
    private final Map<Integer, List<JSONObject>> comments = new HashMap<>();
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final Map<Integer, Map<String, LinkedList<Integer>>> memberLists = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, JSONObject> profiles = new HashMap<>();
    private final Map<String, String> preferences = new HashMap<>();
    private final Map<String, Integer> shareCodes = new HashMap<>();
    private final Map<String, List<JSONObject>> counts = new HashMap<>();
    private String softName;
    private int softCode;
    private int nextMember = 10001;
    private int nextUser = 1;
    private int nextComment = 1;
    private int nextUpload = 1;

    private BackendServer(int port) throws IOException, JSONException {
        seed = new JSONObject(new String(readAll(BackendServer.class.getResourceAsStream("/backend/seed.json")),
                StandardCharsets.UTF_8));
        loadSeed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + MOUNT;
    }

    /** Starts on the loopback port given; 0 takes any free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** "http://127.0.0.1:<port>/backend"; every URL the server hands out starts with it. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The code last sent to this phone by GetSmsCode, or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** The version GetSoftLiveVersion_<channel> serves; the seed has the app's own ("2.0", 2). */
    public synchronized void setSoftVersion(String name, int code) {
        softName = name;
        softCode = code;
    }

    /**
     * The request bodies recorded for a report endpoint, oldest first: the count endpoints by
     * their last path part ("CountCommonBehaviour", "CountKaiping", "gdt", ...), "Install",
     * "save_wx_union", and "impression" / "click" for the ad links ({"ad_id", "query"}).
     */
    public synchronized List<JSONObject> counts(String endpointName) {
        List<JSONObject> list = counts.get(endpointName);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    private void loadSeed() throws JSONException {
        JSONArray list = seed.getJSONArray("lessons");
        for (int i = 0; i < list.length(); i++) {
            addLesson(list.getJSONObject(i));
        }
        // The long section is made from one template entry: "{n}" is its number.
        JSONObject gen = seed.getJSONObject("generated");
        for (int n = 1; n <= gen.getInt("count"); n++) {
            addLesson(new JSONObject().put("id", gen.getInt("first_id") + n - 1)
                    .put("section", gen.getInt("section"))
                    .put("name", gen.getString("name").replace("{n}", "" + n))
                    .put("author", gen.getString("author"))
                    .put("content", gen.getString("content").replace("{n}", "" + n))
                    .put("time", gen.getString("time")));
        }
        list = seed.getJSONArray("topics");
        for (int i = 0; i < list.length(); i++) {
            topics.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
        }
        list = seed.getJSONArray("comments");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            long time = System.currentTimeMillis() - c.getLong("minutes") * 60000L;
            commentsOf(c.getInt("video")).add(newComment(0, c.getString("user"), c.getString("content"), time,
                    "/img/avatar_default.png", 1));
        }
        JSONObject soft = seed.getJSONObject("soft_version");
        softName = soft.getString("name");
        softCode = soft.getInt("code");
    }

    /** Counters the seed leaves out are derived from the id, so every run starts the same. */
    private void addLesson(JSONObject l) throws JSONException {
        int id = l.getInt("id");
        if (!l.has("download_num")) l.put("download_num", id * 37 % 900 + 10);
        if (!l.has("praise_num")) l.put("praise_num", id * 53 % 500 + 5);
        if (!l.has("preview_num")) l.put("preview_num", l.getInt("download_num") * 3 + id % 7);
        if (!l.has("share_num")) l.put("share_num", id % 30);
        lessons.put(id, l);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // ServerApi joins "base/" and "/interface/..", so slashes are collapsed first.
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            if (path.startsWith(MOUNT + "/")) {
                path = path.substring(MOUNT.length());
            }
            String[] parts = path.substring(1).split("/");
            String name = parts[parts.length - 1];
            byte[] body = readAll(ex.getRequestBody());
            if (parts.length == 2 && Arrays.asList("img", "media", "apk", "uploads").contains(parts[0])) {
                sendFile(ex, path);
                return;
            }
            if (parts.length == 3 && parts[0].equals("gdt")) {
                adLink(ex, parts[1], name);
                return;
            }
            if (parts.length == 2 && parts[0].equals("share")) {
                sharePage(ex, name);
                return;
            }
            JSONObject answer;
            if (name.equals("HeadIconUpload")) {
                answer = upload(body);
            } else {
                JSONObject req;
                try {
                    req = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    sendJson(ex, 400, fail("请求格式错误"));
                    return;
                }
                synchronized (this) {
                    answer = path.contains("/count/") || name.equals("Install") ? count(name, req) : api(name, req);
                }
            }
            sendJson(ex, answer == null ? 404 : 200, answer == null ? fail("接口不存在") : answer);
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, fail("服务器错误"));
        } finally {
            ex.close();
        }
    }

    private JSONObject api(String name, JSONObject req) throws JSONException {
        if (name.startsWith("GetRecommend_")) {
            return ok(page(sectionLessons(8), Integer.parseInt(name.substring(13)), 24));
        }
        if (name.startsWith("GetSoftLiveVersion_")) {
            JSONObject soft = seed.getJSONObject("soft_version");
            return ok(new JSONObject().put("a", softName).put("b", baseUrl + "/apk/app.apk")
                    .put("c", (long) file("/apk/app.apk").length).put("d", soft.getString("text"))
                    .put("e", soft.getInt("force")).put("f", softCode));
        }
        switch (name) {
            case "GetTypeInitV5":
                return ok(seed.getJSONArray("sections"));
            case "GetSearchDownload":
                return ok(page(sectionLessons(req.optInt("c")), req.optInt("a", 1), req.optInt("b", 24)));
            case "GetSearchDownloadByKey":
                return ok(search(req.optString("a").trim()));
            case "GetMainPageIndex":
                return ok(expand(seed.getJSONArray("home")));
            case "GetSpecialTopic": {
                JSONArray d = new JSONArray();
                for (JSONObject topic : topics.values()) {
                    d.put(expand(topic));
                }
                return ok(d);
            }
            case "GetSpecialBannerWithAD": {
                // Topic entries, and plain numbers where the app puts an ad.
                JSONArray banner = seed.getJSONArray("banner");
                JSONArray d = new JSONArray();
                for (int i = 0; i < banner.length(); i++) {
                    Object entry = banner.get(i);
                    d.put(entry instanceof JSONObject ? expand(topics.get(((JSONObject) entry).getInt("topic"))) : entry);
                }
                return ok(d);
            }
            case "GetServenDayTopRank":
                return ok(rank("praise_num"));
            case "GetTopSing":
                return ok(rank("download_num"));
            case "GetHotSearch":
                return ok(seed.getJSONArray("hot_words"));
            case "GetRecKeywords":
                return ok(seed.getJSONArray("rec_keywords"));
            case "VideoInfo": {
                JSONObject l = lessons.get(req.optInt("a"));
                return l == null ? fail("视频不存在") : ok(lessonJson(l, 1));
            }
            case "KaiPingAD": {
                JSONArray list = seed.getJSONArray("kaiping");
                JSONArray d = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject ad = (JSONObject) expand(list.getJSONObject(i));
                    ad.put("content_size", "" + file(list.getJSONObject(i).getString("content")).length);
                    d.put(ad);
                }
                return ok(d);
            }
            case "GDT":
                return gdtAds(req.optInt("q", 1));
            case "comment_ad_config":
                return ok(seed.getJSONObject("comment_ad_config"));
            case "comment_get":
                return commentGet(req.optInt("a"), req.optInt("b"), req.optInt("c", 50));
            case "comment_publish":
                return commentPublish(req);
            case "AnonyLogin": {
                // One member per device (imei "a" + imsi "b").
                String device = req.optString("a") + "/" + req.optString("b");
                JSONObject member = devices.get(device);
                if (member == null) {
                    int id = nextMember++;
                    member = new JSONObject().put("a", id).put("b", "游客" + id)
                            .put("c", "/img/avatar_default.png").put("d", randomHex(16));
                    devices.put(device, member);
                }
                return ok(expand(member));
            }
            case "GetSmsCode": {
                String phone = req.optString("a");
                if (!phone.matches("1\\d{10}")) {
                    return fail("手机号码格式错误");
                }
                String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                lastSms.put(phone, code);
                return ok(null);
            }
            case "PhoneRegiester": {
                // a member id, b phone, c code. A code is good once.
                String phone = req.optString("b");
                String code = smsCodes.get(phone);
                if (code == null || !code.equals(req.optString("c"))) {
                    return fail("验证码错误");
                }
                smsCodes.remove(phone);
                JSONObject profile = accounts.get(phone);
                if (profile == null) {
                    profile = newProfile("u" + (100000 + nextUser++), "用户" + phone.substring(7), 1,
                            "/img/avatar_default.png");
                    accounts.put(phone, profile);
                }
                return ok(profileJson(profile));
            }
            case "SaveLoginUserInfoV2": {
                // a member id, b name, c sex, d login type, e open id, f avatar.
                String openId = req.optString("e");
                if (openId.isEmpty()) {
                    return fail("参数错误");
                }
                JSONObject profile = profiles.get(openId);
                if (profile == null) {
                    profile = newProfile(openId, req.optString("b"), req.optInt("c", 1), req.optString("f"));
                }
                profile.put("a", req.optString("b")).put("b", req.optInt("c", 1)).put("c", req.optString("f"));
                return ok(profileJson(profile));
            }
            case "PhoneRegisterSetInfo": {
                // a open id, b nickname, c gender, d head icon URL.
                JSONObject profile = profiles.get(req.optString("a"));
                if (profile == null) {
                    return fail("用户不存在");
                }
                if (req.optString("b").trim().isEmpty()) {
                    return fail("昵称不能为空");
                }
                profile.put("a", req.optString("b").trim());
                if (req.optString("c").matches("[12]")) profile.put("b", Integer.parseInt(req.optString("c")));
                if (!req.optString("d").isEmpty()) profile.put("c", req.optString("d"));
                return ok(profileJson(profile));
            }
            case "GetPresonPerference": {
                String prefs = preferences.get(req.optString("a"));
                return ok(prefs == null ? "" : prefs);
            }
            case "SetPresonPerference":
                if (req.optString("a").isEmpty()) {
                    return fail("用户不存在");
                }
                preferences.put(req.optString("a"), req.optString("b"));
                return ok(null);
            case "PREFERENCE_DIC.html": {
                JSONArray words = seed.getJSONArray("preferences");
                JSONArray d = new JSONArray();
                for (int i = 0; i < words.length(); i++) {
                    d.put(new JSONObject().put("a", i + 1).put("b", words.getString(i)));
                }
                return ok(d);
            }
            case "GetMemberContent": {
                // a member id, b list type, c offset, d count; newest first.
                if (!MEMBER_TYPES.contains(req.optString("b"))) {
                    return fail("类型错误");
                }
                List<Integer> ids = memberList(req.optInt("a"), req.optString("b"));
                int from = Math.min(Math.max(req.optInt("c"), 0), ids.size());
                int to = (int) Math.min((long) from + Math.max(req.optInt("d"), 0), ids.size());
                JSONArray d = new JSONArray();
                for (int id : ids.subList(from, to)) {
                    d.put(lessonJson(lessons.get(id), d.length() + 1));
                }
                return ok(d);
            }
            case "OPMemberContent": {
                // a member id, b video id, c list type, d "ADD" or "DELETE".
                int video = req.optInt("b");
                if (!lessons.containsKey(video)) {
                    return fail("视频不存在");
                }
                if (!MEMBER_TYPES.contains(req.optString("c"))) {
                    return fail("类型错误");
                }
                LinkedList<Integer> ids = memberList(req.optInt("a"), req.optString("c"));
                ids.remove(Integer.valueOf(video));
                if ("ADD".equals(req.optString("d"))) {
                    ids.addFirst(video);
                } else if (!"DELETE".equals(req.optString("d"))) {
                    return fail("操作错误");
                }
                return ok(null);
            }
            case "GenShareCode": {
                JSONObject l = lessons.get(req.optInt("b"));
                if (l == null) {
                    return fail("视频不存在");
                }
                String code = randomHex(4);
                shareCodes.put(code, l.getInt("id"));
                bump(l, "share_num");
                return ok(baseUrl + "/share/" + code);
            }
            case "save_wx_union":
                record(name, req);
                return ok(null);
            default:
                return null;
        }
    }

    /** Report endpoints: the body is kept; likes, previews and downloads also move the counters. */
    private JSONObject count(String name, JSONObject req) throws JSONException {
        record(name, req);
        String key = name.equals("CountPraise") ? "praise_num" : name.equals("CountSingPreview") ? "preview_num"
                : name.equals("CountSingDownload") ? "download_num" : null;
        JSONObject l = lessons.get(req.optInt("a"));
        if (key != null && l != null) {
            bump(l, key);
        }
        return ok(null);
    }

    private JSONObject gdtAds(int count) throws JSONException {
        JSONArray ads = seed.getJSONArray("gdt_ads");
        JSONArray d = new JSONArray();
        for (int i = 0; i < count; i++) {
            JSONObject ad = (JSONObject) expand(ads.getJSONObject(i % ads.length()));
            String id = ad.getString("ad_id");
            ad.put("click_link", baseUrl + "/gdt/click/" + id + "?w=__REQ_WIDTH__&h=__REQ_HEIGHT__&iw=__WIDTH__"
                    + "&ih=__HEIGHT__&dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y__");
            ad.put("impression_link", baseUrl + "/gdt/imp/" + id);
            d.put(ad);
        }
        JSONObject size = seed.getJSONObject("ad_size");
        return ok(d).put("__REQ_WIDTH__", size.getInt("width")).put("__REQ_HEIGHT__", size.getInt("height"));
    }

    /** a video id, b page from 0, c page size; text comments only, newest first. */
    private JSONObject commentGet(int video, int page, int size) throws JSONException {
        if (!lessons.containsKey(video)) {
            return fail("视频不存在");
        }
        long skip = (long) Math.max(page, 0) * size;
        JSONArray d = new JSONArray();
        for (JSONObject c : commentsOf(video)) {
            if (c.getInt("f") == 1 && skip-- <= 0 && d.length() < size) {
                d.put(commentJson(c));
            }
        }
        return ok(d);
    }

    /** a member id, b text, c user name, d video id, e avatar, f 1 comment | 2 like. */
    private JSONObject commentPublish(JSONObject req) throws JSONException {
        JSONObject l = lessons.get(req.optInt("d"));
        int member = req.optInt("a");
        int type = req.optInt("f", 1);
        String text = req.optString("b").trim();
        if (l == null) {
            return fail("视频不存在");
        }
        if (type == 1 && text.isEmpty()) {
            return fail("评论内容不能为空");
        }
        List<JSONObject> list = commentsOf(l.getInt("id"));
        if (type == 2) {
            for (JSONObject c : list) {
                if (c.getInt("f") == 2 && c.getInt("member") == member) {
                    return ok(null); // liked before: counted once
                }
            }
            bump(l, "praise_num");
        }
        String user = req.optString("c").isEmpty() ? "游客" : req.optString("c");
        JSONObject c = newComment(member, user, text, System.currentTimeMillis(), req.optString("e"), type);
        list.add(0, c);
        return ok(commentJson(c));
    }

    private JSONObject newComment(int member, String user, String text, long time, String avatar, int type)
            throws JSONException {
        return new JSONObject().put("a", nextComment++).put("b", user).put("c", text).put("d", "" + time)
                .put("e", avatar).put("f", type).put("member", member);
    }

    private JSONObject commentJson(JSONObject c) throws JSONException {
        return new JSONObject().put("a", c.getInt("a")).put("b", c.getString("b")).put("c", c.getString("c"))
                .put("d", c.getString("d")).put("e", abs(c.getString("e"))).put("f", c.getInt("f"));
    }

    private List<JSONObject> commentsOf(int video) {
        List<JSONObject> list = comments.get(video);
        if (list == null) {
            list = new ArrayList<>();
            comments.put(video, list);
        }
        return list;
    }

    private JSONObject newProfile(String openId, String nickname, int gender, String avatar) throws JSONException {
        JSONObject profile = new JSONObject().put("a", nickname).put("b", gender).put("c", avatar).put("d", openId);
        profiles.put(openId, profile);
        return profile;
    }

    /** The login "d" object: a nickname, b gender 1|2, c avatar, d open id, e icon URL. */
    private JSONObject profileJson(JSONObject p) throws JSONException {
        String avatar = abs(p.getString("c"));
        return new JSONObject().put("a", p.getString("a")).put("b", p.getInt("b")).put("c", avatar)
                .put("d", p.getString("d")).put("e", avatar);
    }

    private LinkedList<Integer> memberList(int member, String type) {
        Map<String, LinkedList<Integer>> lists = memberLists.get(member);
        if (lists == null) {
            lists = new HashMap<>();
            memberLists.put(member, lists);
        }
        LinkedList<Integer> ids = lists.get(type);
        if (ids == null) {
            ids = new LinkedList<>();
            lists.put(type, ids);
        }
        return ids;
    }

    private List<JSONObject> sectionLessons(int section) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject l : lessons.values()) {
            if (l.optInt("section") == section) {
                list.add(l);
            }
        }
        return list;
    }

    /** Page numbers start at 1; a page past the end is empty. */
    private JSONArray page(List<JSONObject> list, int page, int size) throws JSONException {
        JSONArray d = new JSONArray();
        long from = (long) Math.max(page - 1, 0) * Math.max(size, 0);
        for (long i = from; i < Math.min(from + size, list.size()); i++) {
            d.put(lessonJson(list.get((int) i), (int) i + 1));
        }
        return d;
    }

    /** Lessons whose name, author or text holds the keyword. */
    private JSONArray search(String keyword) throws JSONException {
        JSONArray d = new JSONArray();
        String key = keyword.toLowerCase(Locale.ROOT);
        for (JSONObject l : lessons.values()) {
            String text = (l.getString("name") + "\n" + l.optString("author") + "\n" + l.optString("content"))
                    .toLowerCase(Locale.ROOT);
            if (!key.isEmpty() && text.contains(key)) {
                d.put(lessonJson(l, d.length() + 1));
            }
        }
        return d;
    }

    /** The top lessons by one counter; position is the rank. */
    private JSONArray rank(final String key) throws JSONException {
        List<JSONObject> list = new ArrayList<>(lessons.values());
        Collections.sort(list, (a, b) -> Integer.compare(b.optInt(key), a.optInt(key)));
        JSONArray d = new JSONArray();
        for (int i = 0; i < Math.min(RANK_SIZE, list.size()); i++) {
            d.put(lessonJson(list.get(i), i + 1));
        }
        return d;
    }

    private JSONObject lessonJson(JSONObject l, int position) throws JSONException {
        int id = l.getInt("id");
        int commentCount = 0;
        for (JSONObject c : commentsOf(id)) {
            if (c.getInt("f") == 1) commentCount++;
        }
        return new JSONObject().put("id", id).put("name", l.getString("name")).put("author", l.optString("author"))
                .put("time", l.optString("time", "00:15"))
                .put("size", String.format(Locale.US, "%.2fM", MEDIA_SIZE / 1048576.0))
                .put("url", baseUrl + "/media/" + id + ".mp4").put("pic", baseUrl + "/img/l" + id + ".png")
                .put("pic_big", baseUrl + "/img/lb" + id + ".png").put("content", l.optString("content"))
                .put("share_num", l.getInt("share_num")).put("download_num", l.getInt("download_num"))
                .put("praise_num", l.getInt("praise_num")).put("filesize", (long) MEDIA_SIZE)
                .put("preview_num", l.getInt("preview_num")).put("comment_num", commentCount)
                .put("passed", l.optInt("passed", 1)).put("position", position)
                .put("sort_index", -l.optInt("price"));
    }

    private JSONArray lessonList(JSONArray ids) throws JSONException {
        JSONArray d = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            d.put(lessonJson(lessons.get(ids.getInt(i)), i + 1));
        }
        return d;
    }

    /**
     * A copy of a seed structure for an answer: relative URLs made absolute, and lesson ids under
     * "item", "items" and "lessons" replaced by lessons.
     */
    private Object expand(Object o) throws JSONException {
        if (o instanceof String) {
            return abs((String) o);
        }
        if (o instanceof JSONArray) {
            JSONArray in = (JSONArray) o;
            JSONArray out = new JSONArray();
            for (int i = 0; i < in.length(); i++) {
                out.put(expand(in.get(i)));
            }
            return out;
        }
        if (!(o instanceof JSONObject)) {
            return o;
        }
        JSONObject in = (JSONObject) o;
        JSONObject out = new JSONObject();
        for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.equals("item")) {
                out.put(key, lessonJson(lessons.get(in.getInt(key)), 1));
            } else if (key.equals("items") || key.equals("lessons")) {
                out.put(key, lessonList(in.getJSONArray(key)));
            } else {
                out.put(key, expand(in.get(key)));
            }
        }
        return out;
    }

    private String abs(String url) {
        return url.startsWith("/") ? baseUrl + url : url;
    }

    private void bump(JSONObject lesson, String key) throws JSONException {
        lesson.put(key, lesson.getInt(key) + 1);
    }

    private void record(String name, JSONObject body) {
        List<JSONObject> list = counts.get(name);
        if (list == null) {
            list = new ArrayList<>();
            counts.put(name, list);
        }
        list.add(body);
    }

    private String randomHex(int bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            s.append(String.format(Locale.US, "%02x", random.nextInt(256)));
        }
        return s.toString();
    }

    private static JSONObject ok(Object d) throws JSONException {
        JSONObject answer = new JSONObject().put("r", 1).put("e", "");
        return d == null ? answer : answer.put("d", d);
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("r", 0).put("e", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The raw body is the image (VideoUploader); it is kept and served back from /uploads. */
    private JSONObject upload(byte[] body) throws JSONException {
        if (body.length == 0) {
            return fail("上传失败");
        }
        String path;
        synchronized (this) {
            path = "/uploads/head" + nextUpload++ + ".jpg";
        }
        files.put(path, body);
        return ok(baseUrl + path);
    }

    /** Covers are generated, media and the APK are deterministic bytes; unknown media is 404. */
    private byte[] file(String path) throws JSONException {
        byte[] data = files.get(path);
        if (data != null || path.startsWith("/uploads/")) {
            return data;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int colour = PALETTE[Math.floorMod(name.hashCode(), PALETTE.length)];
        if (path.startsWith("/img/")) {
            data = name.startsWith("lb") ? Png.solid(180, 320, colour) : Png.solid(320, 180, colour);
        } else if (isMedia(path)) {
            if (name.endsWith(".jpg")) {
                data = Png.solid(360, 640, colour);
            } else {
                data = new byte[MEDIA_SIZE];
                new Random(path.hashCode()).nextBytes(data);
            }
        }
        if (data != null) {
            files.put(path, data);
        }
        return data;
    }

    /** The APK, a lesson's video, or a start-up ad's media. */
    private boolean isMedia(String path) throws JSONException {
        Matcher video = Pattern.compile("/media/(\\d+)\\.mp4").matcher(path);
        if (path.equals("/apk/app.apk") || video.matches() && lessons.containsKey(Integer.parseInt(video.group(1)))) {
            return true;
        }
        JSONArray ads = seed.getJSONArray("kaiping");
        for (int i = 0; i < ads.length(); i++) {
            if (ads.getJSONObject(i).getString("content").equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** GET or HEAD, with "Range: bytes=from-[to]" for resumed downloads. */
    private void sendFile(HttpExchange ex, String path) throws IOException, JSONException {
        byte[] data = file(path);
        if (data == null) {
            sendJson(ex, 404, fail("文件不存在"));
            return;
        }
        String type = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".apk") ? "application/vnd.android.package-archive"
                : data.length > 4 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G' ? "image/png" : "image/jpeg";
        Headers headers = ex.getResponseHeaders();
        headers.set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            send(ex, 200, type, data);
            return;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
        if (from > to) {
            headers.set("Content-Range", "bytes */" + data.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        headers.set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
    }

    /** /gdt/imp/<ad> (impression) and /gdt/click/<ad>?.. (landing page); both are recorded. */
    private void adLink(HttpExchange ex, String kind, String adId) throws IOException, JSONException {
        if (!kind.equals("imp") && !kind.equals("click")) {
            sendJson(ex, 404, fail("接口不存在"));
            return;
        }
        String query = ex.getRequestURI().getRawQuery();
        synchronized (this) {
            record(kind.equals("imp") ? "impression" : "click",
                    new JSONObject().put("ad_id", adId).put("query", query == null ? "" : query));
        }
        String html = kind.equals("imp") ? "ok" : "<html><body><h3>广告</h3><p>" + adId + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The page a share link opens: the video's name and its media link. */
    private void sharePage(HttpExchange ex, String code) throws IOException, JSONException {
        JSONObject l;
        synchronized (this) {
            Integer id = shareCodes.get(code);
            l = id == null ? null : lessons.get(id);
        }
        if (l == null) {
            sendJson(ex, 404, fail("分享已失效"));
            return;
        }
        String html = "<html><body><h3>" + l.getString("name") + "</h3><video src=\"" + baseUrl + "/media/"
                + l.getInt("id") + ".mp4\" controls></video></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** JSON goes out as ASCII (\\u escapes), so the client's charset can't garble it. */
    private void sendJson(HttpExchange ex, int code, JSONObject json) throws IOException {
        StringBuilder s = new StringBuilder();
        for (char c : json.toString().toCharArray()) {
            s.append(c < 0x80 ? String.valueOf(c) : String.format(Locale.US, "\\u%04x", (int) c));
        }
        send(ex, code, "application/json; charset=utf-8", s.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", "" + data.length);
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
