/*
 * Stands in for the mini-program platform's backend API server, which is not available here. A
 * small program on 127.0.0.1 that serves the paths the app calls, checks each request's acctoken
 * the way the app signs it, and works on its data files (stubs/data/backend) and on in-memory state
 * that requests change: favourites, usage records, claimed coupons, login grants and leaderboard
 * scores. A package's hash is read from the OSS stand-in's folder, <ossRoot>/galvarix/mps/<mpid>.mpk.
 * Run alone: BackendServer <port> <dataDir> <ossRoot>; the start and the tests call start().
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BackendServer {
    /** The served paths that the app signs with its tourist key (WeexApi's touristPaths). */
    private static final Set<String> TOURIST_PATHS = new LinkedHashSet<>(Arrays.asList(
            "/galvarix/getmpweexinfo", "/galvarix/getrecommendlist", "/area/getarealist",
            "/galvarix/getshareinfo", "/galvarix/getadslist"));
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer server;
    private final File ossRoot;
    private final Map<String, JSONObject> apps = new HashMap<>();
    private final Map<String, JSONObject> usersByUno = new HashMap<>();
    private final Map<String, JSONObject> usersById = new HashMap<>();
    private final Map<String, JSONObject> mps = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> coupons = new HashMap<>();
    private final JSONArray areas;
    private final JSONArray recommend;
    private final JSONArray ads;
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final List<JSONObject> usage = new ArrayList<>();
    private final Map<String, Set<Integer>> claimed = new HashMap<>();
    private final Map<Integer, Integer> stock = new HashMap<>();
    private final Map<String, Map<String, Boolean>> loginGrants = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> scores = new HashMap<>();

    /** An error answer: the HTTP status and the text sent as {"err": ...}. */
    private static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private BackendServer(int port, File dataDir, File ossRoot) throws IOException {
        this.ossRoot = ossRoot;
        for (JSONObject app : objects(readArray(dataDir, "apps.json"))) {
            apps.put(app.getString("appid"), app);
        }
        for (JSONObject user : objects(readArray(dataDir, "users.json"))) {
            usersByUno.put(user.getString("uno"), user);
            usersById.put(user.getString("userid"), user);
            Set<String> own = new LinkedHashSet<>();
            JSONArray list = user.getJSONArray("favourites");
            if (list != null) {
                own.addAll(list.toJavaList(String.class));
            }
            favourites.put(user.getString("userid"), own);
        }
        for (JSONObject mp : objects(readArray(dataDir, "mps.json"))) {
            mps.put(mp.getString("mpid"), mp);
        }
        for (JSONObject coupon : objects(readArray(dataDir, "coupons.json"))) {
            coupons.put(coupon.getInteger("activityid"), coupon);
            stock.put(coupon.getInteger("activityid"), coupon.getIntValue("stock"));
        }
        for (JSONObject row : objects(readArray(dataDir, "leaderboards.json"))) {
            JSONObject entry = new JSONObject();
            entry.put("score", row.getIntValue("score"));
            entry.put("updateat", row.getString("updateat"));
            board(row.getString("mpid")).put(row.getString("userid"), entry);
        }
        areas = readArray(dataDir, "areas.json");
        recommend = readArray(dataDir, "recommend.json");
        ads = readArray(dataDir, "ads.json");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port, File dataDir, File ossRoot) throws IOException {
        BackendServer backend = new BackendServer(port, dataDir, ossRoot);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port, new File(args[1]), new File(args[2]));
        System.out.println("Backend API stand-in on http://127.0.0.1:" + port);
    }

    /** The mini-program ids the user keeps as favourites. */
    public synchronized Set<String> favourites(String userId) {
        return new LinkedHashSet<>(favourites.getOrDefault(userId, Collections.<String>emptySet()));
    }

    /** Copies of the user's usage records: uniquesequence, mpid, startat, endat, extra. */
    public synchronized List<JSONObject> usageRecords(String userId) {
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject record : usage) {
            if (userId.equals(record.getString("userid"))) {
                records.add((JSONObject) record.clone());
            }
        }
        return records;
    }

    /** The coupon activity ids the user has claimed. */
    public synchronized Set<Integer> claimedCoupons(String userId) {
        return new LinkedHashSet<>(claimed.getOrDefault(userId, Collections.<Integer>emptySet()));
    }

    /** The user's leaderboard score in a mini program, or null without one. */
    public synchronized Integer score(String mpid, String userId) {
        JSONObject entry = board(mpid).get(userId);
        return entry == null ? null : entry.getInteger("score");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            synchronized (this) {
                answer = answer(exchange);
            }
        } catch (ApiError e) {
            status = e.status;
            answer = error(e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = error(String.valueOf(e));
        }
        byte[] bytes = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        // A form body adds its pairs (over query pairs of the same name); any other body is
        // signed whole as "entity".
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, params);
        } else if (!body.isEmpty()) {
            params.put("entity", body);
        }
        JSONObject user = authenticate(exchange.getRequestHeaders(), path, params);
        // A JSON body (a page's httpPost) carries the parameters as its fields.
        String entity = params.remove("entity");
        if (entity != null) {
            JSONObject fields;
            try {
                fields = JSON.parseObject(entity);
            } catch (RuntimeException e) {
                throw new ApiError(400, "body is not a JSON object");
            }
            for (String name : fields.keySet()) {
                params.put(name, fields.getString(name));
            }
        }
        switch (path) {
            case "/galvarix/getmpweexinfo":
                return mpInfo(mp(required(params, "mpid")), user);
            case "/galvarix/getshareinfo":
                return shareInfo(mp(required(params, "mpid")));
            case "/galvarix/getrecommendlist":
                return recommendList(params, user);
            case "/galvarix/getadslist":
                return adsList(params);
            case "/area/getarealist":
                return areaList(intParam(params, "type", null), intParam(params, "fcode", 0));
            case "/users/getuserinfo":
                return userInfo(user);
            case "/users/allowlogin":
                return allowLogin(user, mp(required(params, "mpid")), intParam(params, "type", 0), intParam(params, "allowtype", 0));
            case "/users/footprint":
                return footprint(user, mp(required(params, "mpid")), intParam(params, "type", null));
            case "/users/usage":
                return usage(user, mp(required(params, "mpid")), intParam(params, "type", null), params);
            case "/coupon/checkcoupon":
                return claimableCoupon(user, intParam(params, "activityid", null));
            case "/coupon/receive":
                return receiveCoupon(user, intParam(params, "activityid", null));
            case "/galvarix/getleaderboard":
                return leaderboard(mp(required(params, "mpid")), params);
            case "/galvarix/myleaderboard":
                return myScore(user, mp(required(params, "mpid")));
            case "/galvarix/setleaderboard":
                return setScore(user, mp(required(params, "mpid")), intParam(params, "score", null));
            default:
                throw new ApiError(404, "unknown path " + path);
        }
    }

    /**
     * Rebuilds the signed text the way the app does (every parameter but "sign", natural key order,
     * empty values skipped, values trimmed, then path and timestamp) and compares its HMAC-SHA256
     * under the tourist key (tourist paths) or the user's key (all others) with acctoken. Returns
     * the user named by the uno header, which tourist paths may leave out.
     */
    private JSONObject authenticate(Headers headers, String path, Map<String, String> params) {
        JSONObject app = apps.get(headers.getFirst("appid"));
        if (app == null) {
            throw new ApiError(401, "unknown appid");
        }
        String uno = headers.getFirst("uno");
        JSONObject user = uno == null ? null : usersByUno.get(uno);
        boolean tourist = TOURIST_PATHS.contains(path);
        if (!tourist && user == null) {
            throw new ApiError(401, "unknown user");
        }
        String timestamp = headers.getFirst("timestamp");
        if (timestamp == null) {
            throw new ApiError(401, "missing timestamp");
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            String value = param.getValue();
            if (!"sign".equals(param.getKey()) && value != null && !value.isEmpty()) {
                text.append(text.length() > 0 ? "&" : "").append(param.getKey()).append('=').append(value.trim());
            }
        }
        if (text.length() > 0) {
            text.append('&');
        }
        text.append("path=").append(path).append("&timestamp=").append(timestamp);
        String key = tourist ? app.getString("touristkey") : user.getString("key");
        if (!hmacSha256Hex(key, text.toString()).equals(headers.getFirst("acctoken"))) {
            throw new ApiError(401, "invalid acctoken");
        }
        return user;
    }

    /**
     * The record as the app reads it: address is the package's object key, hash the MD5 of that
     * object in the OSS folder (a record's own hash stands for a package that has since gone
     * missing), activityinfo comes from the coupon activity and isower from the user's favourites.
     */
    private JSONObject mpInfo(JSONObject record, JSONObject user) {
        JSONObject info = JSON.parseObject(record.toJSONString());
        String mpid = record.getString("mpid");
        String address = "mps/" + mpid + ".mpk";
        info.put("address", address);
        File mpk = new File(new File(ossRoot, "galvarix"), address);
        if (mpk.isFile()) {
            info.put("hash", md5Hex(mpk));
        }
        if (info.getIntValue("isactivity") == 1) {
            for (JSONObject coupon : coupons.values()) {
                if (mpid.equals(coupon.getString("mpid"))) {
                    JSONObject activity = new JSONObject();
                    activity.put("activityid", coupon.getInteger("activityid"));
                    activity.put("title", coupon.getString("title"));
                    info.put("activityinfo", activity);
                }
            }
        }
        info.put("isower", user != null && favourites.get(user.getString("userid")).contains(mpid) ? 1 : 0);
        return info;
    }

    private JSONObject shareInfo(JSONObject record) {
        JSONObject share = new JSONObject();
        for (String field : new String[]{"mpid", "wx_appkey", "wx_appsecret", "wx_shareurl"}) {
            share.put(field, record.getString(field));
        }
        return share;
    }

    /** Recommended records by tag, with ismerge=1 putting the user's favourites of that tag first. */
    private JSONArray recommendList(Map<String, String> params, JSONObject user) {
        String tag = params.get("tag");
        Map<String, String> tags = new HashMap<>();
        for (JSONObject entry : objects(recommend)) {
            tags.put(entry.getString("mpid"), entry.getString("tag"));
        }
        Set<String> ids = new LinkedHashSet<>();
        if (intParam(params, "ismerge", 0) == 1 && user != null) {
            for (String mpid : favourites.get(user.getString("userid"))) {
                if (tag == null || tag.equals(tags.get(mpid))) {
                    ids.add(mpid);
                }
            }
        }
        for (JSONObject entry : objects(recommend)) {
            if (tag == null || tag.equals(entry.getString("tag"))) {
                ids.add(entry.getString("mpid"));
            }
        }
        JSONArray list = new JSONArray();
        for (String mpid : page(new ArrayList<>(ids), params)) {
            list.add(mpInfo(mp(mpid), user));
        }
        return list;
    }

    private JSONArray adsList(Map<String, String> params) {
        Integer location = intParam(params, "location", -1);
        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject ad : objects(ads)) {
            if (location == -1 || location == ad.getIntValue("location")) {
                matching.add(ad);
            }
        }
        return new JSONArray(new ArrayList<Object>(page(matching, params)));
    }

    /** Areas of one level (1 province ... 4 town) under the parent code fcode (0 for provinces). */
    private JSONArray areaList(int type, int fcode) {
        JSONArray list = new JSONArray();
        for (JSONObject area : objects(areas)) {
            if (area.getIntValue("type") == type && area.getIntValue("fcode") == fcode) {
                list.add(area);
            }
        }
        return list;
    }

    private JSONObject userInfo(JSONObject user) {
        JSONObject info = new JSONObject();
        for (String field : new String[]{"userid", "nickname", "avatar", "gender", "phoneno"}) {
            info.put(field, user.get(field));
        }
        return info;
    }

    /**
     * type 1 records the user's consent for the mini program (with the phone number when allowtype
     * is 1); type 0 only asks whether that consent was given. Either answers the user's data.
     */
    private JSONObject allowLogin(JSONObject user, JSONObject record, int type, int allowType) {
        Map<String, Boolean> grants = loginGrants.computeIfAbsent(user.getString("userid"), k -> new HashMap<>());
        String mpid = record.getString("mpid");
        boolean withPhone = allowType == 1;
        if (type == 1) {
            grants.put(mpid, withPhone || Boolean.TRUE.equals(grants.get(mpid)));
        } else if (type != 0) {
            throw new ApiError(400, "unknown type " + type);
        } else if (!grants.containsKey(mpid) || (withPhone && !grants.get(mpid))) {
            throw new ApiError(403, withPhone ? "phone number not authorized" : "login not authorized");
        }
        JSONObject answer = userInfo(user);
        answer.put("mpid", mpid);
        if (!withPhone) {
            answer.remove("phoneno");
        }
        return answer;
    }

    /** type 1 adds the mini program to the user's favourites, type 2 removes it. */
    private JSONObject footprint(JSONObject user, JSONObject record, int type) {
        Set<String> own = favourites.get(user.getString("userid"));
        String mpid = record.getString("mpid");
        if (type == 1) {
            own.add(mpid);
        } else if (type == 2) {
            own.remove(mpid);
        } else {
            throw new ApiError(400, "unknown type " + type);
        }
        JSONObject answer = new JSONObject();
        answer.put("mpid", mpid);
        answer.put("isower", own.contains(mpid) ? 1 : 0);
        return answer;
    }

    /** type 1 opens a usage record under a fresh uniquesequence; type 2 closes the one it names. */
    private JSONObject usage(JSONObject user, JSONObject record, int type, Map<String, String> params) {
        String userId = user.getString("userid");
        String mpid = record.getString("mpid");
        JSONObject extra = null;
        if (params.containsKey("extra")) {
            try {
                extra = JSON.parseObject(params.get("extra"));
            } catch (RuntimeException e) {
                throw new ApiError(400, "extra is not a JSON object");
            }
        }
        JSONObject entry = null;
        if (type == 1) {
            entry = new JSONObject();
            entry.put("uniquesequence", UUID.randomUUID().toString().replace("-", ""));
            entry.put("userid", userId);
            entry.put("mpid", mpid);
            entry.put("startat", LocalDateTime.now().format(TIME));
            usage.add(entry);
        } else if (type == 2) {
            String sequence = required(params, "uniquesequence");
            for (JSONObject open : usage) {
                if (sequence.equals(open.getString("uniquesequence")) && userId.equals(open.getString("userid"))
                        && mpid.equals(open.getString("mpid"))) {
                    entry = open;
                }
            }
            if (entry == null) {
                throw new ApiError(404, "unknown uniquesequence");
            }
            entry.put("endat", LocalDateTime.now().format(TIME));
        } else {
            throw new ApiError(400, "unknown type " + type);
        }
        if (extra != null) {
            entry.put("extra", extra);
        }
        JSONObject answer = new JSONObject();
        answer.put("uniquesequence", entry.getString("uniquesequence"));
        answer.put("mpid", mpid);
        return answer;
    }

    /** The activity, if the user may still claim its coupon. */
    private JSONObject claimableCoupon(JSONObject user, int activityId) {
        JSONObject coupon = coupons.get(activityId);
        if (coupon == null) {
            throw new ApiError(404, "unknown activity");
        }
        if (claimed.getOrDefault(user.getString("userid"), Collections.<Integer>emptySet()).contains(activityId)) {
            throw new ApiError(409, "coupon already received");
        }
        if (stock.get(activityId) <= 0) {
            throw new ApiError(410, "no coupons left");
        }
        JSONObject answer = new JSONObject();
        answer.put("activityid", activityId);
        answer.put("title", coupon.getString("title"));
        return answer;
    }

    /** Claims the coupon once per user, taking one from the activity's stock. */
    private JSONObject receiveCoupon(JSONObject user, int activityId) {
        JSONObject coupon = coupons.get(activityId);
        claimableCoupon(user, activityId);
        claimed.computeIfAbsent(user.getString("userid"), k -> new LinkedHashSet<>()).add(activityId);
        stock.put(activityId, stock.get(activityId) - 1);
        JSONObject answer = new JSONObject();
        answer.put("activityid", activityId);
        answer.put("couponvalue", coupon.getIntValue("couponvalue"));
        return answer;
    }

    /**
     * Ranked scores of a mini program: searchtype 1 all, 2 only those set today; orderbytype 1
     * highest first, 2 lowest first; equal scores rank the earlier one first.
     */
    private JSONObject leaderboard(JSONObject record, Map<String, String> params) {
        String mpid = record.getString("mpid");
        int searchType = intParam(params, "searchtype", 1);
        if (searchType != 1 && searchType != 2) {
            throw new ApiError(400, "unknown searchtype " + searchType);
        }
        int orderByType = intParam(params, "orderbytype", 1);
        if (orderByType != 1 && orderByType != 2) {
            throw new ApiError(400, "unknown orderbytype " + orderByType);
        }
        String today = LocalDate.now().toString();
        List<JSONObject> rows = new ArrayList<>();
        for (String userId : ranking(mpid, orderByType == 1)) {
            JSONObject row = scoreRow(mpid, userId);
            if (searchType == 1 || row.getString("updateat").startsWith(today)) {
                row.put("rank", rows.size() + 1);
                rows.add(row);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("mpid", mpid);
        answer.put("total", rows.size());
        answer.put("list", new JSONArray(new ArrayList<Object>(page(rows, params))));
        return answer;
    }

    private JSONObject myScore(JSONObject user, JSONObject record) {
        String mpid = record.getString("mpid");
        String userId = user.getString("userid");
        int rank = ranking(mpid, true).indexOf(userId) + 1;
        if (rank == 0) {
            throw new ApiError(404, "no score yet");
        }
        JSONObject row = scoreRow(mpid, userId);
        row.put("rank", rank);
        return row;
    }

    /** Sets the user's score (replacing an earlier one) and answers it with its rank. */
    private JSONObject setScore(JSONObject user, JSONObject record, int score) {
        JSONObject entry = new JSONObject();
        entry.put("score", score);
        entry.put("updateat", LocalDateTime.now().format(TIME));
        board(record.getString("mpid")).put(user.getString("userid"), entry);
        return myScore(user, record);
    }

    private List<String> ranking(String mpid, boolean highestFirst) {
        Map<String, JSONObject> board = board(mpid);
        List<String> userIds = new ArrayList<>(board.keySet());
        userIds.sort((a, b) -> {
            int byScore = Integer.compare(board.get(a).getIntValue("score"), board.get(b).getIntValue("score"));
            if (byScore != 0) {
                return highestFirst ? -byScore : byScore;
            }
            int byTime = board.get(a).getString("updateat").compareTo(board.get(b).getString("updateat"));
            return byTime != 0 ? byTime : a.compareTo(b);
        });
        return userIds;
    }

    private JSONObject scoreRow(String mpid, String userId) {
        JSONObject entry = board(mpid).get(userId);
        JSONObject user = usersById.get(userId);
        JSONObject row = new JSONObject();
        row.put("mpid", mpid);
        row.put("userid", userId);
        row.put("nickname", user == null ? null : user.getString("nickname"));
        row.put("avatar", user == null ? null : user.getString("avatar"));
        row.put("score", entry.getIntValue("score"));
        row.put("updateat", entry.getString("updateat"));
        return row;
    }

    private Map<String, JSONObject> board(String mpid) {
        return scores.computeIfAbsent(mpid, k -> new HashMap<>());
    }

    private JSONObject mp(String mpid) {
        JSONObject record = mps.get(mpid);
        if (record == null) {
            throw new ApiError(404, "unknown mini program " + mpid);
        }
        return record;
    }

    private static <T> List<T> page(List<T> items, Map<String, String> params) {
        int offset = Math.max(0, intParam(params, "offset", 0));
        int limit = Math.max(0, intParam(params, "limit", 10));
        if (offset >= items.size()) {
            return Collections.emptyList();
        }
        return items.subList(offset, Math.min(items.size(), offset + limit));
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError(400, "missing " + name);
        }
        return value.trim();
    }

    /** The parameter as an int; without it, the default, or an error when there is none. */
    private static Integer intParam(Map<String, String> params, String name, Integer defaultValue) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            if (defaultValue == null) {
                throw new ApiError(400, "missing " + name);
            }
            return defaultValue;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, name + " is not a number");
        }
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    private static JSONObject error(String message) {
        JSONObject error = new JSONObject();
        error.put("err", message);
        return error;
    }

    private static String hmacSha256Hex(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Hex(File file) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JSONArray readArray(File dataDir, String name) throws IOException {
        return JSON.parseArray(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private static List<JSONObject> objects(JSONArray array) {
        return array.toJavaList(JSONObject.class);
    }
}
