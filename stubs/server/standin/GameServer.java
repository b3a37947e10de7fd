// Stands in for the game's server; it is not a rebuild of it. A plain local HTTP server on 127.0.0.1 with
// in-memory state that answers the paths the app's request classes call, from what it is sent. Orders it
// signs are never paid; purchase records and gift codes exist only when a test's own call adds them.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer implements HttpHandler {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] PROFILE = {"nickname", "avatarUrl", "signature", "gender", "location", "birthday", "age"};
    // Product ids as the app builds them: com.branetix.extramessage<n>.1_<price>xnew for story Sn, <n>.2 for extra En.
    private static final Pattern PRODUCT = Pattern.compile("extramessage(\\d+)\\.([12])_(\\d+)");
    private static final byte[] FILE = "stand-in media bytes".getBytes();

    private final HttpServer http;
    private final Map<String, Account> accounts = new HashMap<>(); // by sign-in identity
    private final Map<String, Account> tokens = new HashMap<>(); // every token issued
    private final Map<String, List<Map<String, Object>>> guestRecords = new HashMap<>(); // by device id
    private final Map<String, String> orders = new HashMap<>(); // trade_no -> product_id
    private final Map<String, Gift> gifts = new LinkedHashMap<>();
    private final Set<String> uploadTokens = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>(); // uploaded files by key
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private int versionCode = 1, seq;
    private String versionName = "1.0";
    private boolean force;

    static class Account {
        final String id;
        String token, device, diary = "[]", dictionary = "[]";
        final Map<String, String> profile = new LinkedHashMap<>();
        final Set<String> photos = new LinkedHashSet<>();
        final List<Map<String, Object>> purchases = new ArrayList<>();

        Account(String id) {
            this.id = id;
            for (String k : PROFILE) profile.put(k, "");
        }
    }

    static class Gift {
        final String story;
        boolean used;

        Gift(String story) {
            this.story = story;
        }
    }

    /** A feeding comment as posted to /extramessage/payment/comment. */
    public static class Comment {
        public final String accountId, comment, tradeNo, productId;
        final Account account;

        Comment(Account a, String comment, String tradeNo, String productId) {
            this.account = a;
            this.accountId = a.id;
            this.comment = comment;
            this.tradeNo = tradeNo;
            this.productId = productId;
        }
    }

    static class Err extends RuntimeException {
        final int status;
        final Object body;

        Err(int status, int code, String message, String display) {
            super(message);
            this.status = status;
            this.body = map("errors", Collections.singletonList(map("code", code, "message", message, "display_message", display)));
        }
    }

    private GameServer(HttpServer http) {
        this.http = http;
    }

    public static GameServer start() {
        try {
            HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            GameServer s = new GameServer(h);
            h.createContext("/", s);
            h.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- test-only calls ----

    /** A purchase record for the account holding this token, or else for this guest device id. */
    public synchronized void addPurchaseRecord(String tokenOrDeviceId, String productId) {
        Account a = tokens.get(tokenOrDeviceId);
        if (a != null) a.purchases.add(record(productId, ""));
        else guestList(tokenOrDeviceId).add(record(productId, ""));
    }

    /** A redeemable code for the story id the app sends (e.g. "S2", "E1"). */
    public synchronized void addGiftCode(String code, String storyId) {
        gifts.put(code, new Gift(storyId));
    }

    public synchronized void setLatestVersion(int code, String version, boolean force) {
        this.versionCode = code;
        this.versionName = version;
        this.force = force;
    }

    public synchronized void invalidateToken(String token) {
        Account a = tokens.get(token);
        if (a != null && token.equals(a.token)) a.token = null;
    }

    public synchronized List<Comment> comments() {
        return new ArrayList<>(comments);
    }

    /** The profile of the account the token was issued to (keys as in LoginInfo.account), or null. */
    public synchronized Map<String, String> lastProfile(String token) {
        Account a = tokens.get(token);
        return a == null ? null : new LinkedHashMap<>(a.profile);
    }

    /** How many requests reached this path. */
    public synchronized int requests(String path) {
        Integer n = hits.get(path);
        return n == null ? 0 : n;
    }

    // ---- HTTP ----

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        hits.put(path, requests(path) + 1);
        byte[] in = readAll(ex.getRequestBody());
        if (path.startsWith("/files/")) {
            byte[] file = uploads.get(path.substring(7));
            send(ex, 200, "application/octet-stream", file == null ? FILE : file);
            return;
        }
        int status = 200;
        Object out;
        try {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                out = upload(new String(in, "ISO-8859-1"));
            } else {
                Map<String, String> p = form(ex.getRequestURI().getRawQuery());
                p.putAll(form(new String(in, "UTF-8")));
                out = answer(path, p);
            }
        } catch (Err e) {
            status = e.status;
            out = e.body;
        } catch (RuntimeException e) {
            status = 400;
            out = new Err(400, 40000, String.valueOf(e), "请求失败").body;
        }
        boolean text = out instanceof String;
        send(ex, status, (text ? "text/plain" : "application/json") + "; charset=UTF-8",
                (text ? (String) out : GSON.toJson(out)).getBytes("UTF-8"));
    }

    private Object answer(String path, Map<String, String> p) {
        Account a;
        switch (path) {
            case "/extramessage/getversion":
                return map("code", versionCode, "force_update", force, "url", baseUrl() + "/files/update.apk",
                        "version", versionName, "desc", "版本 " + versionName);
            case "/extramessage/signin/bilibili":
                return signIn("bili:", p.get("uid"), p, true);
            case "/extramessage/signin/qq":
                return signIn("qq:", p.get("open_id"), p, false);
            case "/extramessage/signin/wechat":
                return signIn("wechat:", p.get("open_id"), p, false);
            case "/extramessage/signin/sina_weibo":
                return signIn("weibo:", p.get("weibo_uid"), p, false);
            case "/extramessage/signout":
                invalidateToken(nz(p.get("access_token")));
                return ok();
            case "/extramessage/heartbeat":
                account(p);
                return ok();
            case "/extramessage/profile/update":
                a = account(p);
                for (String k : PROFILE) {
                    String v = p.get(k.equals("avatarUrl") ? "avatar_url" : k);
                    if (v != null) a.profile.put(k, v);
                }
                return ok();
            case "/extramessage/purchase_records/transfer_device_id":
                a = account(p);
                List<Map<String, Object>> g = guestRecords.remove(nz(p.get("device_id")));
                if (g != null) a.purchases.addAll(g);
                return ok();
            case "/extramessage/purchase_records":
                return map("records", account(p).purchases);
            case "/payment/purchase_records":
                return guestList(nz(p.get("device_id")));
            case "/extramessage/picture_records":
                return map("record", account(p).photos);
            case "/extramessage/picture_records/add":
                a = account(p);
                String[] names = GSON.fromJson(p.get("record"), String[].class);
                if (names != null) Collections.addAll(a.photos, names);
                return ok();
            case "/extramessage/picture_record/get":
                account(p);
                String id = require(p, "id");
                return map("dynamic", baseUrl() + "/files/" + enc(id) + ".mp4");
            case "/extramessage/diary/save":
                account(p).diary = require(p, "diary");
                return ok();
            case "/extramessage/diary/get":
                return map("record", account(p).diary);
            case "/extramessage/dictionary/save":
                account(p).dictionary = require(p, "dictionary");
                return ok();
            case "/extramessage/dictionary/get":
                return map("record", account(p).dictionary);
            case "/extramessage/payment/comment":
                a = account(p);
                String trade = nz(p.get("transation_id"));
                comments.add(new Comment(a, require(p, "comment"), trade, nz(orders.get(trade))));
                return ok();
            case "/extramessage/ranking/story":
                return ranking(nz(p.get("story_id")), false);
            case "/extramessage/ranking/story/recent":
                return ranking(nz(p.get("story_id")), true);
            case "/extramessage/ranking/all":
                return ranking(null, false);
            case "/extramessage/promotion_code/story":
                account(p);
                List<Object> codes = new ArrayList<>();
                for (Map.Entry<String, Gift> e : gifts.entrySet())
                    if (e.getValue().story.equals(p.get("story_id")))
                        codes.add(map("code", e.getKey(), "hasUsed", e.getValue().used ? 1 : 0));
                return map("records", codes);
            case "/extramessage/promotion_code/receive1":
                a = account(p);
                String code = nz(p.get("code"));
                Gift gift = gifts.get(code);
                if (gift == null) throw new Err(200, 40402, "unknown code", "兑换码无效");
                if (gift.used) throw new Err(200, 40403, "code used", "兑换码已被使用");
                gift.used = true;
                a.purchases.add(record(product(gift.story), code));
                return map("story_id", gift.story);
            case "/upload/qiniu/token": // shaped as the storage service's: key:sign:base64(policy)
                // Qiniu's upload token signs the encoded policy with HMAC-SHA1 under the secret
                // key, but here the middle part is a random token, so only this server's own
                // upload path accepts it.
                String t = "standin:" + token() + ":" + Base64.getUrlEncoder().encodeToString(
                        GSON.toJson(map("scope", "standin", "deadline", now() + 3600)).getBytes(StandardCharsets.UTF_8));
                uploadTokens.add(t);
                return map("token", t, "bucket", "standin", "expires_at", now() + 3600);
            case "/payment/bilibili/sign_pay":
            case "/payment/wechat/sign_pay":
            case "/payment/alipay/sign_pay":
            case "/payment/qpay/sign_pay":
                return signPay(path, account(p), require(p, "product_id"));
            case "/payment/wechat/query_order":
            case "/payment/alipay/query_order":
            case "/payment/qpay/query_order":
                account(p);
                String no = nz(p.get("trade_no"));
                if (!orders.containsKey(no)) throw new Err(200, 40401, "unknown trade_no", "订单不存在");
                if (path.contains("alipay"))
                    return map("trade_status", "WAIT_BUYER_PAY", "out_trade_no", no, "send_pay_date", "");
                if (path.contains("qpay"))
                    return map("trade_state", "NOTPAY", "out_trade_no", no, "retcode", "0", "return_msg", "SUCCESS");
                return map("trade_state", "NOTPAY", "out_trade_no", no);
            default:
                throw new Err(404, 40400, "no such path: " + path, "请求失败");
        }
    }

    private Object signIn(String kind, String uid, Map<String, String> p, boolean withIsNew) {
        if (uid == null || uid.isEmpty()) throw new Err(200, 40001, "missing user id", "登录失败");
        Account a = accounts.get(kind + uid);
        boolean isNew = a == null;
        if (isNew) {
            a = new Account(String.valueOf(10001 + accounts.size()));
            a.profile.put("nickname", nz(p.get("nickname")));
            accounts.put(kind + uid, a);
        }
        String device = nz(p.get("device_id"));
        if (a.token == null || !device.equals(a.device)) { // a sign-in on another device ends the session on the earlier one
            a.token = token();
            tokens.put(a.token, a);
        }
        a.device = device;
        Map<String, Object> acc = new LinkedHashMap<>();
        acc.put("id", a.id);
        for (String k : PROFILE)
            acc.put(k, k.equals("gender") || k.equals("age") ? number(a.profile.get(k)) : a.profile.get(k));
        Map<String, Object> r = map("access_token", a.token, "expires_at", (int) now() + 30 * 86400, "account", acc);
        if (withIsNew) r.put("is_new", isNew);
        return r;
    }

    private Object signPay(String path, Account a, String product) {
        // Each sign, sig, nonce and noncestr below is a fresh random token, not computed over the
        // other fields the way WeChat Pay, QQ wallet and Alipay compute their signatures.
        String no = "T" + System.currentTimeMillis() + (++seq);
        orders.put(no, product);
        String ts = String.valueOf(now());
        if (path.contains("wechat"))
            return map("appid", "wxstandin", "partnerid", "standin", "prepayid", "wx" + no, "noncestr", token(),
                    "timestamp", ts, "package", "Sign=WXPay", "sign", token(), "trade_no", no);
        if (path.contains("qpay"))
            return map("appId", "standin", "tokenId", token(), "nonce", token(), "timeStamp", now(),
                    "bargainorId", "standin", "sigType", "HMAC-SHA1", "sig", token(), "tradeNo", no);
        if (path.contains("alipay"))
            return "app_id=standin&method=alipay.trade.app.pay&charset=utf-8&timestamp=" + ts + "&biz_content="
                    + enc(GSON.toJson(map("out_trade_no", no, "subject", product))) + "&sign_type=RSA2&sign=" + token();
        return map("trade_no", no);
    }

    private List<Object> ranking(String story, boolean recent) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) if (story == null || story.equals(storyOf(c.productId))) list.add(c);
        if (recent) {
            Collections.reverse(list);
        } else {
            Collections.sort(list, new Comparator<Comment>() {
                @Override
                public int compare(Comment x, Comment y) {
                    return fee(y) - fee(x);
                }
            });
        }
        List<Object> out = new ArrayList<>();
        for (Comment c : list) {
            Map<String, String> f = c.account.profile;
            out.add(map("avatarUrl", f.get("avatarUrl"), "nickname", f.get("nickname"), "age", f.get("age"),
                    "gender", f.get("gender"), "comment", c.comment, "total_fee", String.valueOf(fee(c))));
        }
        return out;
    }

    /** The product's price when the poster holds a purchase record for it, else 0. */
    private static int fee(Comment c) {
        Matcher m = PRODUCT.matcher(c.productId);
        if (m.find()) for (Map<String, Object> r : c.account.purchases)
            if (c.productId.equals(r.get("product_id"))) return Integer.parseInt(m.group(3));
        return 0;
    }

    private static String storyOf(String product) {
        Matcher m = PRODUCT.matcher(product);
        return m.find() ? (m.group(2).equals("1") ? "S" : "E") + m.group(1) : "";
    }

    private static String product(String story) {
        Matcher m = Pattern.compile("([SE])(\\d+)").matcher(story);
        return m.matches() ? "com.branetix.extramessage" + m.group(2) + (m.group(1).equals("S") ? ".1" : ".2") + "_6xnew" : story;
    }

    private Object upload(String body) {
        String token = part(body, "token");
        // Only membership in uploadTokens is checked, so the policy's deadline is ignored and a
        // token works until stop, whereas Qiniu refuses an expired token; a bad token gets 401
        // with the errors list rather than Qiniu's single error field.
        if (token == null || !uploadTokens.contains(token)) throw new Err(401, 40100, "bad upload token", "上传失败");
        // Qiniu derives the hash from the file's bytes, but here it is the hex of String.hashCode
        // over the whole multipart body, so the same file sent with another key or token gets
        // another hash.
        String hash = "Fh" + Integer.toHexString(body.hashCode());
        String key = part(body, "key");
        key = key == null ? hash : key;
        Matcher file = Pattern.compile("name=\"file\"[^\\r]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n").matcher(body);
        if (file.find()) uploads.put(key, body.substring(file.end(), body.indexOf("\r\n--", file.end()))
                .getBytes(StandardCharsets.ISO_8859_1));
        return map("key", key, "hash", hash);
    }

    private static String part(String body, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\"[^\\r]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n([^\\r]*)").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    private Account account(Map<String, String> p) {
        String t = p.get("access_token");
        Account a = t == null ? null : tokens.get(t);
        if (a == null || !t.equals(a.token)) throw new Err(200, 20201, "invalid access_token", "登录已失效，请重新登录");
        return a;
    }

    private List<Map<String, Object>> guestList(String deviceId) {
        List<Map<String, Object>> l = guestRecords.get(deviceId);
        if (l == null) guestRecords.put(deviceId, l = new ArrayList<>());
        return l;
    }

    private Map<String, Object> record(String productId, String promotionCode) {
        return map("product_id", productId, "purchase_time", (int) now(), "transaction_id", "standin-" + (++seq),
                "appstore_transaction_id", "", "promotion_code_id", promotionCode);
    }

    private static String require(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new Err(200, 40001, "missing " + key, "请求参数有误");
        return v;
    }

    private static Map<String, Object> ok() {
        return map("result", true);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> form(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
