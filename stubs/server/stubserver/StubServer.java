// Stand-in for the app's API server (the host https://service.example/, not available): every
// MainApi and UserApi path and the profile upload of HttpPostUtil, on 127.0.0.1, replying
// {status, message, data}. Games, categories, banners, topics, Biuu results and client config come
// from stub-data.json; accounts, SMS codes, tokens, favorites, comments, praises, reports, user
// recommendations and profile uploads live in memory. SMS codes are only written to the log.
// Start alone: java -cp <test-classes>:<gson.jar> stubserver.StubServer [port]
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer implements HttpHandler {
    /**
     * Static, unlike the other state, so codes outlive stop() and are shared by every server in
     * the JVM; tests read them through smsCode, where a real phone would get a text.
     */
    private static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, JsonObject> games = new LinkedHashMap<>();
    private final Random random = new Random();
    private final Map<String, String> passwords = new HashMap<>();      // phone -> password
    private final Map<String, String> accountTokens = new HashMap<>();  // "kk" token -> phone
    private final Map<String, JsonObject> users = new HashMap<>();      // account -> user
    private final Map<String, String> tokens = new HashMap<>();         // tokenId -> account
    private final Map<String, Set<String>> favorites = new HashMap<>(); // account -> game ids
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final Map<String, Set<String>> praises = new HashMap<>();   // comment id -> accounts
    private final Map<String, byte[]> portraits = new HashMap<>();      // user id -> image
    /** What the app sent, for tests. */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> recommendations = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> stats = Collections.synchronizedList(new ArrayList<>());
    /** For tests: path -> status that the next request to that path gets, with no data. */
    public final Map<String, Integer> failNext = new ConcurrentHashMap<>();
    private int nextId = 1;
    private int biuuIndex;

    /** The last SMS code sent to a phone (never part of a reply). */
    public static String smsCode(String phone) {
        return SMS_CODES.get(phone);
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-data.json")) {
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        for (JsonElement g : data.getAsJsonArray("games")) {
            games.put(str(g.getAsJsonObject(), "gameId"), g.getAsJsonObject());
        }
        // Binds only the loopback address over plain HTTP, so only clients on the same machine
        // reach it, unlike the HTTPS host it imitates.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[stub-server] listening on " + server.url());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        byte[] out;
        String contentType = "application/json; charset=utf-8";
        synchronized (this) {
            if (path.startsWith("portrait/") && portraits.containsKey(path.substring(9))) {
                out = portraits.get(path.substring(9));
                contentType = "image/jpeg";
            } else {
                Integer fail = failNext.remove(path);
                Object[] r = fail != null ? new Object[]{fail, "failed", null} : route(path, p, files);
                JsonObject reply = new JsonObject();
                reply.addProperty("status", (Integer) r[0]);
                reply.addProperty("message", (String) r[1]);
                reply.add("data", GSON.toJsonTree(r[2]));
                out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Object[] ok(Object data) {
        return new Object[]{200, "ok", data};
    }

    private static Object[] fail(int status, String message) {
        return new Object[]{status, message, null};
    }

    private Object[] route(String path, Map<String, String> p, Map<String, byte[]> files) {
        String account = tokens.get(p.get("tokenId"));
        String gameId = p.get("gameId");
        switch (path) {
            case "api/game/list.do": {
                List<JsonObject> list = listed();
                int category = num(p.get("category"), 0);
                if (category > 0) {
                    list.removeIf(g -> !g.getAsJsonArray("categories").contains(GSON.toJsonTree(category)));
                }
                String sortKey = "2".equals(p.get("sort")) ? "publishTime" : "playCount";
                list.sort((a, b) -> Long.compare(b.get(sortKey).getAsLong(), a.get(sortKey).getAsLong()));
                if (p.containsKey("page")) {
                    p.put("pageNo", p.get("page"));
                }
                return ok(page(out(list, account), p));
            }
            case "api/category/list.do":
                return ok(listOf(data.get("categories")));
            case "api/game/get.do": {
                JsonObject game = games.get(gameId);
                if (game == null || num(str(game, "status"), 0) != 2) {
                    return fail(game == null ? -901 : -902, "游戏不存在或已下线");
                }
                Map<String, Object> detail = new LinkedHashMap<>();
                detail.put("game", out(game, account));
                if (!"1".equals(p.get("ignoreRecom"))) {
                    List<JsonObject> recom = listed();
                    recom.removeIf(g -> g == game || !g.getAsJsonArray("categories").contains(game.getAsJsonArray("categories").get(0)));
                    detail.put("recomList", out(recom, account));
                }
                return ok(detail);
            }
            case "api/game/checkStatus.do": {
                JsonObject game = games.get(gameId);
                if (game == null) {
                    return fail(-901, "游戏不存在");
                }
                return num(str(game, "status"), 0) == 2 ? ok(null) : fail(-902, "游戏已下线");
            }
            case "api/game/search.do": {
                String key = p.getOrDefault("keyword", "").trim().toLowerCase();
                List<JsonObject> full = new ArrayList<>();
                List<JsonObject> fuzzy = new ArrayList<>();
                for (JsonObject g : key.isEmpty() ? Collections.<JsonObject>emptyList() : listed()) {
                    if (str(g, "name").toLowerCase().contains(key)) {
                        full.add(g);
                    } else if (g.getAsJsonArray("tags").toString().toLowerCase().contains("\"name\":\"" + key)) {
                        fuzzy.add(g);
                    }
                }
                Map<String, Object> result = new HashMap<>();
                result.put("fullMatchGames", out(full, account));
                result.put("fuzzyMatchGames", out(fuzzy, account));
                return ok(result);
            }
            case "api/recommend/list.do":
                return ok(listOf(out(byIds(data.getAsJsonArray("recommend")), account)));
            case "api/recommend/hotSearchList.do":
                return ok(listOf(out(byIds(data.getAsJsonArray("hotSearch")), account)));
            case "api/promote/list.do":
                return ok(listOf(data.get("banners")));
            case "api/topic/list.do": {
                List<JsonObject> topics = new ArrayList<>();
                for (JsonElement t : data.getAsJsonArray("topics")) {
                    JsonObject topic = t.getAsJsonObject().deepCopy();
                    topic.remove("games");
                    topics.add(topic);
                }
                return ok(page(topics, p));
            }
            case "api/topic/get.do":
            case "api/topicGame/list.do": {
                for (JsonElement t : data.getAsJsonArray("topics")) {
                    JsonObject topic = t.getAsJsonObject().deepCopy();
                    if (str(topic, "id").equals(p.get("topicId"))) {
                        List<JsonObject> topicGames = out(byIds(topic.remove("games").getAsJsonArray()), account);
                        if (path.startsWith("api/topicGame")) {
                            return ok(listOf(topicGames));
                        }
                        Map<String, Object> detail = new HashMap<>();
                        detail.put("topic", topic);
                        detail.put("games", topicGames);
                        return ok(detail);
                    }
                }
                return fail(-404, "专题不存在");
            }
            case "api/biuu/biuu.do": {
                JsonArray all = data.getAsJsonArray("biuu");
                JsonObject biuu = all.get(biuuIndex++ % all.size()).getAsJsonObject().deepCopy();
                if (biuu.get("category").getAsInt() == 1) {
                    biuu.add("object", out(games.get(str(biuu.getAsJsonObject("object"), "gameId")), account));
                }
                return ok(biuu);
            }
            case "api/clientConfig/get.do": {
                JsonElement value = data.getAsJsonObject("clientConfig").get(p.get("key"));
                if (value == null) {
                    return fail(-404, "没有该配置");
                }
                Map<String, String> config = new HashMap<>();
                config.put("key", p.get("key"));
                config.put("value", value.getAsString());
                return ok(config);
            }
            case "api/stat/dot.do":
                stats.add(p);
                return ok(null);
            case "api/userRecommend/add.do":
                if (p.getOrDefault("name", "").isEmpty() || p.getOrDefault("url", "").isEmpty()) {
                    return fail(-400, "请填写游戏名称和地址");
                }
                recommendations.add(p);
                return ok(null);
            case "api/comment/list.do": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : comments.getOrDefault(gameId, Collections.<JsonObject>emptyList())) {
                    JsonObject copy = c.deepCopy();
                    copy.addProperty("praiseStatus", praised(str(c, "id")).contains(account) ? 1 : 0);
                    list.add(copy);
                }
                return ok(page(list, p));
            }
            case "oauth/auth_phone.do":
                return sendCode(p);
            case "oauth/auth.do":
                return codeMatches(p) ? ok("true") : fail(-600, "验证码错误");
            case "oauth/reg_phone.do":
            case "oauth/alter_passwd.do":
                return setPassword(path.startsWith("oauth/reg"), p);
            case "oauth/login_phone.do": {
                String phone = p.get("phone");
                if (!passwords.containsKey(phone)) {
                    return fail(-404, "该手机号尚未注册");
                }
                if (!passwords.get(phone).equals(p.get("password"))) {
                    return fail(-803, "密码错误");
                }
                return ok(accountToken(phone));
            }
            case "api/profile/loginByThird.do":
                return loginByThird(p);
            default:
                break;
        }
        if (!path.startsWith("api/favorite/") && !path.startsWith("api/comment/")
                && !path.startsWith("api/report/") && !path.startsWith("api/profile/")) {
            return fail(-404, "no such path: " + path);
        }
        if (account == null) {
            return fail(-304, "请先登录");
        }
        Set<String> mine = favorites.computeIfAbsent(account, k -> new LinkedHashSet<>());
        switch (path) {
            case "api/favorite/add.do":
                if (!games.containsKey(gameId)) {
                    return fail(-901, "游戏不存在");
                }
                mine.remove(gameId);
                mine.add(gameId);
                return ok(null);
            case "api/favorite/delete.do":
                for (String id : p.getOrDefault("gameIds", p.getOrDefault("gameId", "")).split(",")) {
                    mine.remove(id.trim());
                }
                return ok(null);
            case "api/favorite/list.do": {
                List<JsonObject> list = new ArrayList<>();
                for (String id : mine) {
                    list.add(0, out(games.get(id), account));
                }
                return ok(page(list, p));
            }
            case "api/comment/add.do": {
                String content = p.getOrDefault("content", "").trim();
                if (content.isEmpty() || !games.containsKey(gameId)) {
                    return fail(-400, "评论内容为空或游戏不存在");
                }
                JsonObject user = users.get(account);
                JsonObject c = new JsonObject();
                c.addProperty("id", "c" + nextId++);
                c.addProperty("content", content);
                c.addProperty("createdTime", System.currentTimeMillis());
                c.addProperty("nickname", str(user, "nickname"));
                c.addProperty("portrait", str(user, "portrait"));
                c.addProperty("praiseCount", 0);
                c.addProperty("praiseStatus", 0);
                comments.computeIfAbsent(gameId, k -> new ArrayList<>()).add(0, c);
                return ok(Collections.singletonMap("comment", c));
            }
            case "api/comment/praise.do": {
                JsonObject c = comment(p.get("commentId"));
                if (c == null) {
                    return fail(-404, "评论不存在");
                }
                if (!praised(str(c, "id")).add(account)) {
                    return fail(-559, "已经赞过了");
                }
                c.addProperty("praiseCount", c.get("praiseCount").getAsInt() + 1);
                return ok(null);
            }
            case "api/report/add.do":
                p.put("account", account);
                reports.add(p);
                return ok(null);
            case "api/profile/updateInfo.do":
                return updateProfile(account, p, files);
            default:
                return fail(-404, "no such path: " + path);
        }
    }

    private Object[] sendCode(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        String type = p.get("type");
        if (!phone.matches("1\\d{10}")) {
            return fail(-400, "手机号格式不正确");
        }
        if ("0".equals(type) && passwords.containsKey(phone)) {
            return fail(-802, "该手机号已注册");
        }
        if ("1".equals(type) && !passwords.containsKey(phone)) {
            return fail(-404, "该手机号尚未注册");
        }
        if (type == null && !SMS_CODES.containsKey(phone)) {
            return fail(-405, "请重新获取验证码");
        }
        String code = String.format("%05d", random.nextInt(100000));
        SMS_CODES.put(phone, code);
        System.out.println("[stub-server] SMS code for " + phone + ": " + code);
        return ok("sent");
    }

    private boolean codeMatches(Map<String, String> p) {
        String code = SMS_CODES.get(p.get("phone"));
        return code != null && code.equals(p.get("code"));
    }

    private Object[] setPassword(boolean register, Map<String, String> p) {
        String phone = p.get("phone");
        if (!codeMatches(p)) {
            return fail(-600, "验证码错误");
        }
        if (register == passwords.containsKey(phone)) {
            return register ? fail(-801, "该手机号已注册") : fail(-404, "该手机号尚未注册");
        }
        if (p.getOrDefault("password", "").isEmpty()) {
            return fail(-400, "密码不能为空");
        }
        SMS_CODES.remove(phone);
        passwords.put(phone, p.get("password"));
        return ok(accountToken(phone));
    }

    private String accountToken(String phone) {
        String token = "kk" + Long.toHexString(random.nextLong());
        accountTokens.put(token, phone);
        return token;
    }

    private Object[] loginByThird(Map<String, String> p) {
        String platform = p.getOrDefault("platform", "");
        String token = p.getOrDefault("token", "");
        String account;
        if ("kk".equals(platform)) {
            if (!accountTokens.containsKey(token)) {
                return fail(-305, "登录已失效");
            }
            account = "phone:" + accountTokens.get(token);
        } else if (token.isEmpty() || platform.isEmpty()) {
            return fail(-400, "缺少登录凭证");
        } else {
            account = platform + ":" + p.getOrDefault("openId", token);
        }
        JsonObject user = users.get(account);
        if (user == null) {
            user = new JsonObject();
            int id = nextId++;
            user.addProperty("userId", id);
            user.addProperty("nickname", "用户" + id);
            user.addProperty("birthday", "0");
            user.addProperty("portrait", "");
            user.addProperty("signature", "");
            user.addProperty("gender", 0);
            users.put(account, user);
        }
        String tokenId = "t" + Long.toHexString(random.nextLong());
        tokens.put(tokenId, account);
        return ok(withToken(user, tokenId));
    }

    private Object[] updateProfile(String account, Map<String, String> p, Map<String, byte[]> files) {
        JsonObject user = users.get(account);
        for (String key : new String[]{"nickname", "birthday", "signature"}) {
            if (p.containsKey(key)) {
                user.addProperty(key, p.get(key));
            }
        }
        if (p.containsKey("gender")) {
            user.addProperty("gender", num(p.get("gender"), 0));
        }
        if (files.containsKey("portrait")) {
            String id = str(user, "userId");
            portraits.put(id, files.get("portrait"));
            user.addProperty("portrait", url() + "portrait/" + id);
        }
        return ok(withToken(user, p.get("tokenId")));
    }

    /** The stored portrait of a user, for tests. */
    public synchronized byte[] portrait(int userId) {
        return portraits.get(String.valueOf(userId));
    }

    private static JsonObject withToken(JsonObject user, String tokenId) {
        JsonObject copy = user.deepCopy();
        copy.addProperty("tokenId", tokenId);
        return copy;
    }

    private Set<String> praised(String commentId) {
        return praises.computeIfAbsent(commentId, k -> new HashSet<>());
    }

    private JsonObject comment(String id) {
        for (List<JsonObject> list : comments.values()) {
            for (JsonObject c : list) {
                if (str(c, "id").equals(id)) {
                    return c;
                }
            }
        }
        return null;
    }

    private List<JsonObject> listed() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : games.values()) {
            if (num(str(g, "status"), 0) == 2) {
                list.add(g);
            }
        }
        return list;
    }

    private List<JsonObject> byIds(JsonArray ids) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : ids) {
            list.add(games.get(id.getAsString()));
        }
        return list;
    }

    /** A copy of the game with favoriteStatus for the asking user. */
    private JsonObject out(JsonObject game, String account) {
        JsonObject copy = game.deepCopy();
        boolean favorite = account != null && favorites.getOrDefault(account, Collections.<String>emptySet())
                .contains(str(game, "gameId"));
        copy.addProperty("favoriteStatus", favorite ? 1 : 0);
        return copy;
    }

    private List<JsonObject> out(List<JsonObject> list, String account) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject g : list) {
            copies.add(out(g, account));
        }
        return copies;
    }

    private static Map<String, Object> listOf(Object list) {
        return Collections.singletonMap("list", list);
    }

    private static Map<String, Object> page(List<?> list, Map<String, String> p) {
        int size = Math.max(1, num(p.get("pageSize"), 10));
        int from = Math.max(0, (num(p.get("pageNo"), 1) - 1) * size);
        return listOf(new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> p) throws IOException {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts go to p, file parts (with a filename) to files, by part name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(name.group(1), bytes);
            } else {
                p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
