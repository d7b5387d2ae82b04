/*
 * Stand-in for the app's server (not the real one): a small local HTTP server on 127.0.0.1 that answers
 * from stubserver/data.json (class path resource) and keeps its state in memory, per instance.
 *   POST /app.php?c=Article&a=getArticleList|getArticleMsg|getSubCatList|version
 *        /app.php?c=Banner&a=getBannerList
 *        /app.php?c=UserAccount&a=loginOauth
 *        /app.php?c=User&a=getUserMsg|cancel
 *        /app.php?c=VideoDown&a=downRecord|order
 *   GET  /user/get_user_info                  (QQ sign-in user info)
 *   GET  /sns/oauth2/access_token, /sns/userinfo  (WeChat sign-in)
 *   GET  /files/<name>                        (placeholder files from stubserver/files/)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's server and for the QQ and WeChat sign-in calls the app makes, answering
 * from in-memory data on a loopback port; the QQ and WeChat endpoints check fewer parameters than
 * those services do and return fewer fields.
 */
public final class AppServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String JSON = "application/json; charset=utf-8";

    static class Data {
        Map<String, String> fees;
        Map<String, String> wxpay;
        int first_order_id;
        String order_subject;
        List<Category> categories;
        List<Banner> banners;
        List<Article> articles;
        List<User> users;
        Map<String, List<Account>> accounts;
    }
    static class Category { String cat_id, pid, cat_name, img, img2; }
    static class Banner { String cat_id, img; }
    static class Article { String article_id, cat_id, title, pubtime, img, href, content; }
    static class User { String uid, type, openid, nickname, avatar, token; }
    static class Account { String code, openid, access_token, refresh_token, nickname, avatar; }
    record Record(String uid, String videoId, String addtime) { }

    private final Data data;
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Record> records = new ArrayList<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor;
    private int nextUid = 1;
    private int nextOrderId;

    private AppServer() throws IOException {
        try (InputStream in = AppServer.class.getResourceAsStream("data.json")) {
            if (in == null) throw new IOException("stubserver/data.json is not on the class path");
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        }
        for (User u : data.users) {
            tokens.put(u.token, u);
            nextUid = Math.max(nextUid, Integer.parseInt(u.uid) + 1);
        }
        nextOrderId = data.first_order_id;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static AppServer start() throws IOException {
        AppServer s = new AppServer();
        s.server.start();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The request target is a path: one like "//host/files/a.png" names no file here.
            String path = ex.getRequestURI().getAuthority() == null ? ex.getRequestURI().getPath() : "";
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            Map<String, String> p = params(ex);
            Object reply;
            synchronized (this) {
                reply = switch (path) {
                    case "/app.php" -> app(p);
                    case "/user/get_user_info" -> qqUserInfo(p);
                    case "/sns/oauth2/access_token" -> wxAccessToken(p);
                    case "/sns/userinfo" -> wxUserInfo(p);
                    default -> null;
                };
            }
            if (reply == null) notFound(ex, "not found");
            else send(ex, 200, JSON, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> app(Map<String, String> p) {
        String route = p.getOrDefault("c", "") + "/" + p.getOrDefault("a", "");
        return switch (route) {
            case "Article/getArticleList" -> articleList(p);
            case "Article/getArticleMsg" -> articleMsg(p);
            case "Article/getSubCatList" -> subCatList(p);
            case "Article/version" -> ok(new LinkedHashMap<>(data.fees));
            case "Banner/getBannerList" -> bannerList(p);
            case "UserAccount/loginOauth" -> loginOauth(p);
            case "User/getUserMsg" -> userMsg(p);
            case "User/cancel" -> cancel(p);
            case "VideoDown/downRecord" -> downRecord(p);
            case "VideoDown/order" -> order(p);
            default -> result(404, "接口不存在", null);
        };
    }

    private Map<String, Object> articleList(Map<String, String> p) {
        String cat = p.getOrDefault("cat_id", "");
        String search = p.getOrDefault("search", "");
        int per = number(p.get("per"), 10);
        int skip = (number(p.get("p"), 1) - 1) * per;
        List<Object> list = new ArrayList<>();
        for (Article a : data.articles) {
            if (list.size() == per) break;
            if (!cat.isEmpty() && !inCategory(a.cat_id, cat)) continue;
            if (!a.title.contains(search)) continue;
            if (skip-- > 0) continue;
            list.add(map("article_id", a.article_id, "title", a.title, "img", abs(a.img), "href", abs(a.href)));
        }
        return ok(map("list", list));
    }

    private boolean inCategory(String catId, String wanted) {
        while (catId != null) {
            if (catId.equals(wanted)) return true;
            String parent = null;
            for (Category c : data.categories) {
                if (c.cat_id.equals(catId)) parent = c.pid;
            }
            catId = parent;
        }
        return false;
    }

    private Map<String, Object> articleMsg(Map<String, String> p) {
        for (Article a : data.articles) {
            if (a.article_id.equals(p.get("article_id"))) {
                return ok(map("article_msg", List.of(map("article_id", a.article_id, "title", a.title,
                        "pubtime", a.pubtime, "content", a.content, "img", abs(a.img), "href", abs(a.href)))));
            }
        }
        return result(1, "文章不存在", null);
    }

    private Map<String, Object> subCatList(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Category c : data.categories) {
            if (c.pid.equals(p.get("pid"))) {
                list.add(map("cat_id", c.cat_id, "cat_name", c.cat_name, "img", abs(c.img), "img2", abs(c.img2)));
            }
        }
        return ok(map("sublist", list));
    }

    private Map<String, Object> bannerList(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Banner b : data.banners) {
            if (b.cat_id.equals(p.get("cat_id"))) list.add(map("img", b.img));
        }
        return ok(map("list", list));
    }

    private Map<String, Object> loginOauth(Map<String, String> p) {
        String openid = p.getOrDefault("openid", "");
        String type = p.getOrDefault("type", "");
        if (openid.isEmpty() || type.isEmpty()) return result(101, "缺少openid或type", null);
        User user = null;
        for (User u : data.users) {
            if (u.type.equals(type) && u.openid.equals(openid)) user = u;
        }
        if (user == null) {
            user = new User();
            user.uid = String.valueOf(nextUid++);
            user.type = type;
            user.openid = openid;
            data.users.add(user);
        }
        user.nickname = p.getOrDefault("nickname", user.nickname == null ? "" : user.nickname);
        user.avatar = p.getOrDefault("avatar", user.avatar == null ? "" : user.avatar);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return ok(map("uid", user.uid, "token", token));
    }

    private Map<String, Object> userMsg(Map<String, String> p) {
        User u = user(p);
        if (u == null) return loggedOut();
        List<Object> list = new ArrayList<>();
        for (Record r : records) {
            if (r.uid().equals(u.uid)) list.add(map("video_id", r.videoId(), "addtime", r.addtime()));
        }
        return ok(map("user_msg", list,
                "user_detail", List.of(map("uid", u.uid, "nickname", u.nickname, "avatar", abs(u.avatar)))));
    }

    private Map<String, Object> cancel(Map<String, String> p) {
        User u = user(p);
        if (u == null) return loggedOut();
        data.users.remove(u);
        tokens.values().removeIf(x -> x == u);
        records.removeIf(r -> r.uid().equals(u.uid));
        return ok(null);
    }

    private Map<String, Object> downRecord(Map<String, String> p) {
        User u = user(p);
        if (u == null) return loggedOut();
        String videoId = p.getOrDefault("video_id", "");
        if (videoId.isEmpty()) return result(102, "缺少video_id", null);
        records.add(new Record(u.uid, videoId, LocalDateTime.now().format(TIME)));
        return ok(null);
    }

    private Map<String, Object> order(Map<String, String> p) {
        User u = user(p);
        if (u == null) return loggedOut();
        String method = p.getOrDefault("pay_method", "");
        if (!method.equals("wxpay") && !method.equals("alipay")) return result(103, "不支持的支付方式", null);
        String appId = p.getOrDefault("app_id", "");
        String orderId = String.valueOf(nextOrderId++);
        String amount = data.fees.get("fee_video");
        orders.add(map("order_id", orderId, "uid", u.uid, "video_id", p.get("video_id"),
                "amount", amount, "pay_method", method));
        String text;
        if (method.equals("wxpay")) {
            Map<String, String> f = new TreeMap<>();
            f.put("appid", appId);
            f.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            f.put("package", "Sign=WXPay");
            f.put("partnerid", data.wxpay.get("partnerid"));
            // WeChat Pay hands out the prepayid from its unified order call, but here it is only
            // the local order id with a prefix.
            f.put("prepayid", "wx" + orderId);
            f.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder s = new StringBuilder();
            f.forEach((k, v) -> s.append(k).append('=').append(v).append('&'));
            s.append("key=").append(data.wxpay.get("key"));
            f.put("sign", md5(s.toString()).toUpperCase());
            text = GSON.toJson(f);
        } else {
            String biz = GSON.toJson(map("out_trade_no", orderId, "total_amount", amount,
                    "subject", data.order_subject));
            String rest = "app_id=" + encode(appId) + "&biz_content=" + encode(biz)
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + encode(LocalDateTime.now().format(TIME)) + "&version=1.0";
            // Alipay's RSA2 sign type means an RSA signature over SHA-256, but here sign is an MD5
            // hex digest of the rest of the string, made with no key.
            text = rest + "&sign=" + md5(rest);
        }
        return ok(map("pay_parameters", text));
    }

    /**
     * QQ's get_user_info also takes oauth_consumer_key, the app id, but this stub ignores it,
     * matches only openid and access_token, and returns just the nickname and one avatar field.
     */
    private Map<String, Object> qqUserInfo(Map<String, String> p) {
        for (Account a : data.accounts.get("qq")) {
            if (a.openid.equals(p.get("openid")) && a.access_token.equals(p.get("access_token"))) {
                return map("ret", 0, "msg", "", "nickname", a.nickname, "figureurl_qq_2", abs(a.avatar));
            }
        }
        return map("ret", 100013, "msg", "access token is illegal");
    }

    /**
     * WeChat's access_token call also needs appid, secret and grant_type, but this stub looks only
     * at code and ignores the rest.
     */
    private Map<String, Object> wxAccessToken(Map<String, String> p) {
        for (Account a : data.accounts.get("wx")) {
            if (a.code.equals(p.get("code"))) {
                return map("access_token", a.access_token, "expires_in", 7200, "refresh_token", a.refresh_token,
                        "openid", a.openid, "scope", "snsapi_userinfo");
            }
        }
        return map("errcode", 40029, "errmsg", "invalid code");
    }

    /**
     * WeChat's userinfo reply also carries fields such as province, city, country, privilege and
     * unionid, but here only these four come back and sex is always 1.
     */
    private Map<String, Object> wxUserInfo(Map<String, String> p) {
        for (Account a : data.accounts.get("wx")) {
            if (a.access_token.equals(p.get("access_token")) && a.openid.equals(p.get("openid"))) {
                return map("openid", a.openid, "nickname", a.nickname, "headimgurl", abs(a.avatar), "sex", 1);
            }
        }
        return map("errcode", 40001, "errmsg", "invalid credential");
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        InputStream in = name.isEmpty() || name.contains("/") ? null
                : AppServer.class.getResourceAsStream("files/" + name);
        if (in == null) {
            notFound(ex, "文件不存在");
            return;
        }
        byte[] body;
        try (in) {
            body = in.readAllBytes();
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = switch (ext) {
            case "png" -> "image/png";
            case "mp4" -> "video/mp4";
            case "zip" -> "application/zip";
            case "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            default -> "application/octet-stream";
        };
        send(ex, 200, type, body);
    }

    private User user(Map<String, String> p) { return tokens.get(p.getOrDefault("token", "")); }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static void notFound(HttpExchange ex, String msg) throws IOException {
        send(ex, 404, JSON, GSON.toJson(result(404, msg, null)).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> loggedOut() { return result(106, "登录已失效,请重新登录", null); }
    private static Map<String, Object> ok(Object data) { return result(0, "ok", data); }
    private static Map<String, Object> result(int code, String msg, Object data) {
        return map("code", code, "msg", msg, "data", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private String abs(String path) {
        return path != null && path.startsWith("/") ? url() + path : path;
    }

    private static int number(String s, int fallback) {
        try {
            return Math.max(1, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String encode(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return HexFormat.of().formatHex(md.digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
