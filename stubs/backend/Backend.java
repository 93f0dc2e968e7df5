// Stand-in for the publisher's servers (api, assistant/GAM, bulletin, feedback, cdnlog hosts and the translate service), on loopback; not the real service.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP server on 127.0.0.1 answers every host of the SDK's config (api, gam, bulletin, feedback,
 * cdnlog all point at {@link #getBaseUrl()}): form POSTs routed by {@code ?method=a.b} or
 * {@code ?ct=C&ac=A}, answered in the envelope {"state":1,"msg":"…","data":{…}}; plain HTML pages
 * for GETs; the translate service at {@code /translate}. State lives in memory; games, switches,
 * bulletins, the exit banner and GAM events come from data.json beside this file.
 */
public class Backend {

    // States the client reacts to, and the stand-in's own failure states.
    static final int OK = 1, FAIL = 0, SIGN_ERROR = 101, BAD_LOGIN = 102, NAME_TAKEN = 103, BAD_TOKEN = 104,
            BAD_CODE = 105, PHONE_BOUND = 106, ORDER_HANDLED = 107, NO_ORDER = 108, NOT_GUEST = 109,
            NOT_LINKED = 110, NOT_PAID = 111, NOT_VIP = 112, NOT_CLAIMABLE = 113, ADS_LIMIT = 114, ENTER_GAME_FIRST = 2006;

    private static final String[] TYPE_NAMES = {"", "account", "facebook", "google", "guest", "twitter", "wechat", "amazon", "", "naver"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Map<String, Object> data;
    private final SecureRandom random = new SecureRandom();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> byName = new HashMap<>();
    private final Map<String, User> byOpenId = new HashMap<>();
    private final Map<String, User> byLink = new HashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, User> byTakeover = new HashMap<>();
    private final Map<String, User> byInviteCode = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String[]> resets = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final List<Map<String, String>> logs = new ArrayList<>();
    private volatile boolean down;
    private int nextUser = 100001;
    private long nextOrder = 1;

    static class User {
        String id, userName = "", password = "", nick = "", type = "", bindMail = "", bindPhone = "",
                giftCert = "", appOpenId = "", takeoverId, takeoverPassword, inviteCode, invitedCode = "";
        int giftState, paidOrders, adsSelects;
        boolean movedAway, invitePrized;
        final Map<String, String> links = new HashMap<>();
        final Map<String, Integer> eventValues = new HashMap<>();
        final Map<String, Integer> adsGranted = new HashMap<>();
        final Map<String, Boolean> eventClaimed = new HashMap<>();
        final Map<String, String> role = new HashMap<>();
    }

    static class Order {
        String id;
        User user;
        Map<String, String> params;
        boolean paid;
        String purchaseData;
    }

    private Backend(int port) throws IOException {
        data = loadData();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Starts the stand-in on the given loopback port (0 = any free port). */
    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    /** "http://127.0.0.1:PORT/", the value for every host of the SDK's config. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The id of the last order made through pay.order or pay.subOrder, or recorded from a purchase notice, or null. */
    public synchronized String lastOrder() {
        String last = null;
        for (String id : orders.keySet()) last = id;
        return last;
    }

    /** Whether the order was paid, i.e. its purchase was delivered through pay.callback or pay.subCallback. */
    public synchronized boolean isPaid(String order) {
        return orders.containsKey(order) && orders.get(order).paid;
    }

    /** The last verification code "sent" to a mail address or phone (the stand-in sends no mail or SMS). */
    public synchronized String sentCode(String address) {
        return sentCodes.get(address);
    }

    /** The form bodies received on a logged route (e.g. "user.enter", "cdn.report"), oldest first. */
    public synchronized List<Map<String, String>> received(String route) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : logs) if (route.equals(m.get("_route"))) out.add(m);
        return out;
    }

    /** Replaces a data.json entry while running (null removes it); returns the old value. */
    public synchronized Object setData(String key, Object value) {
        return value == null ? data.remove(key) : data.put(key, value);
    }

    /** While down, every request fails in transit: HTTP 503 with no reply. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** {@code java backend.Backend [port]} starts the server and prints its port. */
    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.getPort());
        System.out.println("publisher backend stand-in on " + backend.getBaseUrl());
    }

    // ---------------------------------------------------------------- data file

    /** data.json from the class path (next to this class), else from stubs/backend/ (or -Dbackend.dir). */
    private static byte[] resource(String name) throws IOException {
        InputStream in = Backend.class.getResourceAsStream(name);
        if (in == null) in = new FileInputStream(new File(System.getProperty("backend.dir", "stubs/backend"), name));
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) != -1) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> loadData() throws IOException {
        return (Map<String, Object>) GSON.fromJson(new String(resource("data.json"), StandardCharsets.UTF_8), Map.class);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> map(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<>();
    }

    private static int num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            if (down) {
                send(ex, 503, "text/plain", new byte[0]);
                return;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = "application/json; charset=utf-8";
            Object reply;
            if (path.endsWith("/translate")) {
                if (!String.valueOf(data.get("translate_key")).equals(ex.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key"))) {
                    send(ex, 401, type, "{\"error\":{\"code\":401000,\"message\":\"invalid subscription key\"}}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                reply = translate(ex, query, new String(body, StandardCharsets.UTF_8));
            } else if ("GET".equals(ex.getRequestMethod())) {
                reply = page(query);
                if (reply instanceof String) type = "text/html; charset=utf-8";
                else if (reply instanceof byte[]) type = "image/png";
            } else {
                reply = api(query, parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            if (reply == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, type, reply instanceof byte[] ? (byte[]) reply
                        : (reply instanceof String ? (String) reply : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        if (Boolean.getBoolean("backend.trace")) System.out.println("backend: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty() || eq == 0) continue;
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!v.isEmpty()) m.put(k, v);
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- signing

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** As SignedParams: md5 of the sorted "k=v" pairs (raw values, sign left out) joined by '&', then the secret. */
    static String sign(Map<String, String> params, String secret) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(e.getKey())) continue;
            if (b.length() > 0) b.append('&');
            b.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(b + secret);
    }

    private String secret(Map<String, String> p) {
        Object s = map(data, "games").get(p.getOrDefault("game_id", ""));
        return s == null ? null : s.toString();
    }

    /** Null when the parameters carry a known game id and a right sign, else the failure reply. */
    private Map<String, Object> checkSign(Map<String, String> p) {
        String secret = secret(p);
        if (secret == null) return fail(SIGN_ERROR, "unknown game id");
        if (!sign(p, secret).equals(p.get("sign"))) return fail(SIGN_ERROR, "sign error");
        return null;
    }

    // ---------------------------------------------------------------- envelope

    private static Map<String, Object> ok(Map<String, Object> d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("state", OK);
        m.put("msg", "success");
        m.put("data", d == null ? new LinkedHashMap<>() : d);
        return m;
    }

    private static Map<String, Object> ok() {
        return ok(null);
    }

    private static Map<String, Object> fail(int state, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("state", state);
        m.put("msg", msg);
        return m;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- accounts

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private String sixDigits() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private static int typeCode(String openType) {
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            if (!TYPE_NAMES[i].isEmpty() && TYPE_NAMES[i].equals(openType)) return i;
        }
        return 0;
    }

    /** The provider's user behind a login token: the guest id inside a guest token, else the token itself. */
    private static String openId(String openType, String token) {
        if (token == null) return "";
        if (!"guest".equals(openType)) return token;
        try {
            return new String(Base64.getMimeDecoder().decode(token), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private User newUser(int type) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.type = String.valueOf(type);
        u.nick = TYPE_NAMES[type] + "_" + u.id;
        // Eight letters or digits: the events dialog accepts only codes of at least 8 (SdkUtils.isValidPassword).
        u.inviteCode = Long.toString(Long.parseLong(u.id) * 7919 + 100000000000L, 36).toUpperCase();
        users.put(u.id, u);
        byInviteCode.put(u.inviteCode, u);
        return u;
    }

    private String issueToken(User u) {
        String token = randomHex(16);
        byToken.put(token, u);
        return token;
    }

    private Map<String, Object> userInfo(User u, boolean withGuestToken) {
        Map<String, Object> d = obj("user_id", u.id, "nick_name", u.nick, "token", issueToken(u),
                "user_name", u.userName, "user_type", u.type, "bind_mail", u.bindMail, "bind_phone", u.bindPhone,
                "bind_gift_cert", u.giftCert, "google_bindurl", "", "facebook_bindurl", "");
        if (withGuestToken) {
            d.put("guest_token", Base64.getEncoder().encodeToString(u.appOpenId.getBytes(StandardCharsets.UTF_8)));
        }
        return ok(d);
    }

    private User user(Map<String, String> p) {
        return users.get(p.getOrDefault("user_id", ""));
    }

    private void sendCode(String address, String code) {
        sentCodes.put(address, code);
        System.out.println("backend: verification code for " + address + " is " + code);
    }

    // ---------------------------------------------------------------- API (POST)

    private synchronized Object api(Map<String, String> q, Map<String, String> p) {
        String route = q.containsKey("method") ? q.get("method")
                : (q.getOrDefault("ct", "") + "." + q.getOrDefault("ac", "")).toLowerCase();
        Map<String, Object> bad = checkSign(p);
        if (bad != null) return bad;
        User u;
        switch (route) {
            // --- accounts
            case "user.register": {
                String name = p.getOrDefault("user_name", "").trim().toLowerCase();
                if (name.isEmpty() || !p.containsKey("password")) return fail(FAIL, "user name and password are required");
                if (byName.containsKey(name)) return fail(NAME_TAKEN, "user name already exists");
                u = newUser(1);
                u.userName = name;
                u.password = p.get("password");
                u.nick = name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
                byName.put(name, u);
                return userInfo(u, false);
            }
            case "user.login":
                u = byName.get(p.getOrDefault("user_name", "").trim().toLowerCase());
                if (u == null || !u.password.equals(p.get("password"))) return fail(BAD_LOGIN, "wrong user name or password");
                return userInfo(u, false);
            case "user.thirdLogin": {
                int type = typeCode(p.get("open_type"));
                String openId = openId(p.get("open_type"), p.get("token"));
                if (type <= 1 || openId.isEmpty()) return fail(FAIL, "bad open_type or token");
                String key = p.get("open_type") + ":" + openId;
                u = byOpenId.get(key);
                if (u == null) {
                    u = newUser(type);
                    if (type == 4) u.appOpenId = openId;
                    byOpenId.put(key, u);
                }
                return userInfo(u, false);
            }
            case "user.bindRegister": {
                u = byToken.get(p.getOrDefault("token", ""));
                if (u == null) return fail(BAD_TOKEN, "invalid token");
                if (!"4".equals(u.type)) return fail(NOT_GUEST, "not a guest account");
                String name = p.getOrDefault("user_name", "").trim().toLowerCase();
                if (name.isEmpty() || !p.containsKey("password")) return fail(FAIL, "user name and password are required");
                if (byName.containsKey(name)) return fail(NAME_TAKEN, "user name already exists");
                u.type = "1";
                u.userName = name;
                u.password = p.get("password");
                byName.put(name, u);
                return userInfo(u, false);
            }
            case "user.bindLogin": {
                u = byToken.get(p.getOrDefault("token", ""));
                if (u == null) return fail(BAD_TOKEN, "invalid token");
                if (!"4".equals(u.type)) return fail(NOT_GUEST, "not a guest account");
                User target = byName.get(p.getOrDefault("user_name", "").trim().toLowerCase());
                if (target == null || !target.password.equals(p.get("password"))) return fail(BAD_LOGIN, "wrong user name or password");
                byOpenId.put("guest:" + u.appOpenId, target);
                final User guest = u;
                byToken.values().removeIf(x -> x == guest);
                return userInfo(target, false);
            }
            case "user.thirdBindGuest": {
                u = byToken.get(p.getOrDefault("guest_token", ""));
                if (u == null) return fail(BAD_TOKEN, "invalid token");
                if (!"4".equals(u.type)) return fail(NOT_GUEST, "not a guest account");
                int type = typeCode(p.get("open_type"));
                String openId = openId(p.get("open_type"), p.get("token"));
                if (type <= 1 || type == 4 || openId.isEmpty()) return fail(FAIL, "bad open_type or token");
                String key = p.get("open_type") + ":" + openId;
                if (byOpenId.containsKey(key)) return fail(NAME_TAKEN, "this " + p.get("open_type") + " account already has a game account");
                u.type = String.valueOf(type);
                byOpenId.put(key, u);
                return userInfo(u, false);
            }
            case "user.appGuest": {
                String openId = openId("guest", p.get("guest_token"));
                u = byOpenId.get("guest:" + openId);
                // The sign tells the device to forget its app-guest id: given once its account was taken over elsewhere.
                if (u != null && u.movedAway) return ok(obj("sign", md5(openId + secret(p))));
                return ok();
            }
            case "user.sendMail": {
                String mail, mailSign;
                try {
                    Map<?, ?> t = GSON.fromJson(new String(Base64.getMimeDecoder().decode(p.getOrDefault("token", "")), StandardCharsets.UTF_8), Map.class);
                    mail = String.valueOf(t.get("bind_mail"));
                    mailSign = String.valueOf(t.get("sign"));
                } catch (RuntimeException e) {
                    return fail(FAIL, "bad token");
                }
                if (!md5(mail + secret(p)).equals(mailSign)) return fail(SIGN_ERROR, "sign error");
                u = byName.get(mail.trim().toLowerCase());
                if (u == null) {
                    for (User x : users.values()) if (mail.equalsIgnoreCase(x.bindMail)) u = x;
                }
                if (u == null) return fail(BAD_LOGIN, "this mail is not registered");
                String code = sixDigits(), token = randomHex(16);
                sendCode(mail, code);
                resets.put(token, new String[]{u.id, code, "1"});
                return ok(obj("type", "2001", "token", token));
            }
            case "user.checkMailCode": {
                String[] r = resets.get(p.getOrDefault("token", ""));
                if (r == null || !"1".equals(r[2])) return fail(BAD_TOKEN, "invalid token");
                if (!r[1].equals(p.get("code"))) return fail(BAD_CODE, "wrong verification code");
                resets.remove(p.get("token"));
                String token = randomHex(16);
                resets.put(token, new String[]{r[0], r[1], "2"});
                return ok(obj("type", "2002", "token", token));
            }
            case "user.editPassword": {
                String[] r = resets.get(p.getOrDefault("token", ""));
                if (r == null || !"2".equals(r[2])) return fail(BAD_TOKEN, "invalid token");
                if (!p.containsKey("password")) return fail(FAIL, "password is required");
                resets.remove(p.get("token"));
                users.get(r[0]).password = p.get("password");
                return ok(obj("type", "2003"));
            }
            case "user.send_code_mail":
            case "user.sendCodeBindPhone": {
                u = byToken.get(p.getOrDefault("token", ""));
                if (u == null) return fail(BAD_TOKEN, "invalid token");
                boolean phone = route.endsWith("Phone");
                String address = p.getOrDefault(phone ? "bind_phone" : "bind_mail", "");
                if (address.isEmpty()) return fail(FAIL, phone ? "phone is required" : "mail is required");
                if (phone) {
                    for (User x : users.values()) if (address.equals(x.bindPhone)) return fail(PHONE_BOUND, "this phone is already bound");
                }
                String code = sixDigits();
                codes.put(u.id + "|" + address, code);
                sendCode(address, code);
                return ok(obj("type", 2004));
            }
            case "user.send_bind_safemail":
            case "user.bindPhone": {
                u = byToken.get(p.getOrDefault("token", ""));
                if (u == null) return fail(BAD_TOKEN, "invalid token");
                boolean phone = route.endsWith("Phone");
                String address = p.getOrDefault(phone ? "bind_phone" : "bind_mail", "");
                String code = codes.get(u.id + "|" + address);
                if (code == null || !code.equals(p.get("code"))) return fail(BAD_CODE, "wrong verification code");
                codes.remove(u.id + "|" + address);
                if (phone) u.bindPhone = address;
                else u.bindMail = address;
                if (u.giftCert.isEmpty()) u.giftCert = randomHex(8);
                return ok(obj("type", 2005, "bind_gift_cert", u.giftCert));
            }
            case "index.refreshtoken": {
                u = byToken.remove(p.getOrDefault("token", ""));
                if (u == null) return fail(BAD_TOKEN, "invalid token");
                return ok(obj("token", issueToken(u)));
            }
            // --- takeover
            case "user.citationRegister": {
                u = byToken.get(p.getOrDefault("guest_token", ""));
                if (u == null) return fail(BAD_TOKEN, "invalid token");
                if (!p.containsKey("password")) return fail(FAIL, "password is required");
                if (u.takeoverId == null) {
                    do {
                        u.takeoverId = String.format("%09d", random.nextInt(1000000000));
                    } while (byTakeover.containsKey(u.takeoverId));
                    byTakeover.put(u.takeoverId, u);
                }
                u.takeoverPassword = p.get("password");
                return ok(obj("user_name", u.takeoverId, "password", md5(u.takeoverPassword)));
            }
            case "user.citationLogin":
                u = byTakeover.get(p.getOrDefault("user_name", ""));
                if (u == null || !u.takeoverPassword.equals(p.get("password"))) return fail(BAD_LOGIN, "wrong takeover id or password");
                u.movedAway = true;
                return userInfo(u, true);
            case "user.thirdConnectGuestLoign":
                u = byLink.get(p.get("open_type") + ":" + openId(p.get("open_type"), p.get("token")));
                if (u == null) return fail(NOT_LINKED, "no game account is linked to this " + p.get("open_type") + " account");
                u.movedAway = true;
                return userInfo(u, true);
            case "user.thirdConnectGuestState": {
                u = byToken.get(p.getOrDefault("guest_token", ""));
                if (u == null) return fail(BAD_TOKEN, "invalid token");
                Map<String, Object> d = obj("user_name", u.takeoverId == null ? "" : u.takeoverId);
                for (String t : TYPE_NAMES) {
                    if (!t.isEmpty() && !"account".equals(t) && !"guest".equals(t)) d.put(t, u.links.containsKey(t) ? 1 : 0);
                }
                return ok(d);
            }
            case "user.thirdConnectGuestBund": {
                u = byToken.get(p.getOrDefault("guest_token", ""));
                if (u == null) return fail(BAD_TOKEN, "invalid token");
                String type = p.getOrDefault("open_type", "");
                String key = type + ":" + openId(type, p.get("token"));
                if (typeCode(type) <= 1 || !p.containsKey("token")) return fail(FAIL, "bad open_type or token");
                User other = byLink.get(key);
                if (other != null && other != u) return fail(NAME_TAKEN, "this " + type + " account is linked to another game account");
                if (u.links.containsKey(type)) byLink.remove(type + ":" + u.links.get(type));
                u.links.put(type, key.substring(type.length() + 1));
                byLink.put(key, u);
                return ok();
            }
            case "user.thirdConnectGuestUnbund": {
                u = byToken.get(p.getOrDefault("guest_token", ""));
                if (u == null) return fail(BAD_TOKEN, "invalid token");
                String type = p.getOrDefault("open_type", "");
                String linked = u.links.remove(type);
                if (linked == null) return fail(NOT_LINKED, "no " + type + " account is linked");
                byLink.remove(type + ":" + linked);
                return ok();
            }
            // --- start-up and config
            case "user.active":
            case "user.init":
            case "sdklog.google":
            case "sdklog.cleanlogdata":
            case "app.login_error_log":
            case "app.pay_error_log":
            case "push.token":
            case "push.callback_token":
            case "cdn.report":
            case "paylog.google":
            case "paylog.google_sub":
                logs.add(withRoute(route, p));
                return ok();
            case "sdk.load": {
                // A hot update (state 1) applies only to SDKs older than its target version; the other states go as they are,
                // and the client compares their target with the app's own version.
                Map<String, Object> d = new LinkedHashMap<>(map(data, "update"));
                String target = String.valueOf(d.get("target_version"));
                if ("1".equals(String.valueOf(d.get("state")))
                        && (!target.matches("\\d+") || !p.getOrDefault("sdk_version", "").matches("\\d+")
                        || Long.parseLong(p.get("sdk_version")) >= Long.parseLong(target))) {
                    d.put("state", 0);
                }
                return ok(d);
            }
            case "config.init": {
                Map<String, Object> d = new LinkedHashMap<>(map(data, "init"));
                d.put("subs_term_url", baseUrl + "?ct=index&ac=subterms");
                d.put("user_term_url", baseUrl + "index.php?ct=index&ac=terms");
                return ok(d);
            }
            case "config.logintype":
                return ok(obj("login_type_data", map(data, "login_types")));
            case "adjustconfig.event_token":
                return ok(map(data, "adjust_event_tokens"));
            case "appadvert.getexitresources": {
                Map<String, Object> banner = map(data, "exit_banner");
                return ok(obj("image_url", baseUrl + "?ct=appAdvert&ac=image", "type", banner.get("type"), "jump_link", banner.get("jump_link")));
            }
            case "translate.translate":
                return ok(obj("translate_api_url", baseUrl + "translate?api-version=3.0", "subscription_key", data.get("translate_key")));
            // --- user events and reports (a known user only)
            case "user.select":
            case "user.enter":
            case "user.create":
            case "user.levelup":
            case "user.quit":
            case "user.completenewbie":
            case "user.joingameguild":
            case "user.completealldaily":
            case "useronline.android_online":
            case "recordscreen.record_android_log":
                u = user(p);
                if (u == null) return fail(BAD_TOKEN, "unknown user");
                for (String k : new String[]{"game_name", "server_id", "server_name", "role_id", "role_name", "role_level"}) {
                    if (p.containsKey(k)) u.role.put(k, p.get(k));
                }
                logs.add(withRoute(route, p));
                return ok();
            case "config.guibin":
                u = user(p);
                if (u == null) return fail(BAD_TOKEN, "unknown user");
                return u.paidOrders >= num(data, "vip_paid_orders") ? ok() : fail(NOT_VIP, "not a VIP role");
            case "advert.advert": {
                u = user(p);
                if (u == null) return fail(BAD_TOKEN, "unknown user");
                logs.add(withRoute(route + "." + q.get("advert_type"), p));
                // Networks in turn per user; an ad is refused once the day's granted ads reach the limit.
                Map<String, Object> ads = map(data, "ads");
                String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
                if ("advert_channel".equals(q.get("advert_type")) && "adsselect".equals(p.get("switch_type"))) {
                    List<?> types = (List<?>) ads.get("ads_types");
                    return ok(obj("ads_type", types.get(u.adsSelects++ % types.size()), "ads_position", ads.get("ads_position")));
                }
                if ("advert_channel".equals(q.get("advert_type")) && "adsready".equals(p.get("switch_type"))
                        && u.adsGranted.merge(day, 1, Integer::sum) > num(ads, "daily_limit")) {
                    return fail(ADS_LIMIT, "no more rewarded videos today");
                }
                return ok();
            }
            case "problem.feedback":
                if (!p.containsKey("problem_content")) return fail(FAIL, "please describe the problem");
                logs.add(withRoute(route, p));
                return ok();
            // --- pay
            case "user.getThirdUrl":
                u = user(p);
                if (u == null) return fail(BAD_TOKEN, "unknown user");
                return ok(obj("pay_url", Boolean.TRUE.equals(data.get("third_pay")) ? baseUrl + "?ct=pay&ac=pay_special_list" : ""));
            case "pay.order":
            case "pay.subOrder": {
                u = user(p);
                if (u == null) return fail(BAD_TOKEN, "unknown user");
                if (!p.containsKey("third_goods_id")) return fail(FAIL, "third_goods_id is required");
                Order o = new Order();
                o.id = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%010d", nextOrder++);
                o.user = u;
                o.params = new LinkedHashMap<>(p);
                orders.put(o.id, o);
                return ok(obj("order", o.id));
            }
            case "pay.callback":
            case "pay.subCallback": {
                Order o = orders.get(p.getOrDefault("order", ""));
                // An order number the client made itself (the pay-option page's Amazon option) is recorded from the notice.
                if (o == null && !p.getOrDefault("order", "").isEmpty() && user(p) != null) {
                    o = new Order();
                    o.id = p.get("order");
                    o.user = user(p);
                    o.params = new LinkedHashMap<>(p);
                }
                if (o == null) return fail(NO_ORDER, "order not found");
                if (!md5(p.getOrDefault("purchase_signature", "")).equals(p.get("order_proof_md5"))) return fail(FAIL, "purchase proof does not match");
                if (o.paid) return fail(ORDER_HANDLED, "order already handled");
                o.paid = true;
                o.purchaseData = p.get("inapp_purchase_data");
                o.user.paidOrders++;
                orders.put(o.id, o);
                return ok(obj("order", o.id));
            }
            case "pay.getOrderInfo":
            case "pay.getSubOrderInfo": {
                Order o = orders.get(p.getOrDefault("order", ""));
                if (o == null || (p.containsKey("user_id") && !o.user.id.equals(p.get("user_id")))) return fail(NO_ORDER, "order not found");
                if (!o.paid) return fail(NOT_PAID, "order not paid yet");
                return ok(obj("order", o.id, "goods_id", o.params.get("goods_id"), "third_goods_id", o.params.get("third_goods_id"),
                        "cp_trade_sn", o.params.get("cp_trade_sn"), "money", o.params.get("money"), "money_type", o.params.get("money_type")));
            }
            case "pay.product.getProductInfo": {
                Order o = orders.get(p.getOrDefault("order", ""));
                if (o == null) return fail(NO_ORDER, "order not found");
                return ok(obj("third_goods_id", o.params.get("third_goods_id"), "amount", o.params.get("money"), "amount_type", o.params.get("money_type")));
            }
            // --- GAM host
            case "floatball.getInfo":
                return ok(new LinkedHashMap<>(map(data, "floatball")));
            case "gamActivity.getInfo":
                u = user(p);
                if (u == null) return fail(BAD_TOKEN, "unknown user");
                return ok(gamInfo(u, p.get("game_id")));
            case "gamActivity.report": {
                u = user(p);
                if (u == null) return fail(BAD_TOKEN, "unknown user");
                if ("complete".equals(p.get("type"))) {
                    for (Map<String, Object> item : list(map(map(data, "gam"), p.get("event") + "_event"), "list")) {
                        u.eventValues.merge((String) item.get("item_event_id"), 1, Integer::sum);
                    }
                }
                return ok();
            }
            case "gamActivity.prizeExchange": {
                u = user(p);
                if (u == null) return fail(BAD_TOKEN, "unknown user");
                for (Map<String, Object> item : list(map(map(data, "gam"), p.get("event") + "_event"), "list")) {
                    if (!item.get("item_event_id").equals(p.get("event_id"))) continue;
                    Map<String, Object> e = gamItem(u, item);
                    if (!e.get("item_event_cert").equals(p.get("event_cert"))) return fail(FAIL, "invalid event certificate");
                    if (!Integer.valueOf(1).equals(e.get("item_event_state"))) return fail(NOT_CLAIMABLE, "the prize cannot be claimed");
                    u.eventClaimed.put(p.get("event_id"), true);
                    Map<String, Object> d = gamItem(u, item);
                    d.put("event", p.get("event"));
                    return ok(d);
                }
                return fail(FAIL, "no such event");
            }
            case "gamActivity.invite": {
                u = user(p);
                if (u == null) return fail(BAD_TOKEN, "unknown user");
                User inviter = byInviteCode.get(p.getOrDefault("invite_code", "").toUpperCase());
                if (inviter == null || inviter == u) return fail(BAD_CODE, "invalid invite code");
                if (!u.invitedCode.isEmpty()) return fail(NOT_CLAIMABLE, "an invite code is already bound");
                u.invitedCode = inviter.inviteCode;
                for (Map<String, Object> item : list(map(map(data, "gam"), "invite_event"), "list")) {
                    inviter.eventValues.merge((String) item.get("item_event_id"), 1, Integer::sum);
                }
                return ok();
            }
            case "gamActivity.bindInvitePrize":
                u = user(p);
                if (u == null) return fail(BAD_TOKEN, "unknown user");
                if (u.invitedCode.isEmpty() || u.invitePrized) return fail(NOT_CLAIMABLE, "the prize cannot be claimed");
                u.invitePrized = true;
                return ok();
            case "bindGift.bindGiftState":
                u = user(p);
                if (u == null) return fail(BAD_TOKEN, "unknown user");
                return ok(obj("bind_gift_state", u.giftState));
            case "bindGift.bindRewardReceive":
                u = user(p);
                if (u == null) return fail(BAD_TOKEN, "unknown user");
                if (!p.containsKey("server_id") || !p.containsKey("role_id")) return fail(ENTER_GAME_FIRST, "please enter the game first");
                if (u.giftCert.isEmpty() || !u.giftCert.equals(p.get("bind_gift_cert"))) return fail(FAIL, "bind a mail or phone first");
                if (u.giftState == 2) return fail(NOT_CLAIMABLE, "the gift was already received");
                u.giftState = 2;
                return ok(obj("bind_gift_state", u.giftState));
            // --- bulletin host
            case "notice.normal": {
                List<Object> items = new ArrayList<>();
                for (Map<String, Object> b : list(data, "bulletins")) {
                    Map<String, Object> item = new LinkedHashMap<>(b);
                    item.put("bulletin_url", baseUrl + "?ct=notice&ac=detail&bulletin_id=" + b.get("bulletin_id"));
                    items.add(item);
                }
                return ok(obj("bulletin_state", num(data, "bulletin_state"), "bulletin_list", items));
            }
            case "notice.temporary": {
                Map<String, Object> d = new LinkedHashMap<>(map(data, "maintenance"));
                d.put("bulletin_url", baseUrl + "?ct=notice&ac=detail&bulletin_id=" + d.get("bulletin_id"));
                return ok(d);
            }
            default:
                return null;
        }
    }

    private static Map<String, String> withRoute(String route, Map<String, String> p) {
        Map<String, String> m = new LinkedHashMap<>(p);
        m.put("_route", route);
        return m;
    }

    private Map<String, Object> gamItem(User u, Map<String, Object> item) {
        String id = (String) item.get("item_event_id");
        int target = num(item, "item_event_target");
        int value = Math.min(u.eventValues.getOrDefault(id, 0), target);
        int state = u.eventClaimed.containsKey(id) ? 2 : (value >= target ? 1 : 0);
        Map<String, Object> e = new LinkedHashMap<>(item);
        e.put("item_event_state", state);
        e.put("item_event_value", value);
        e.put("item_event_image", baseUrl + "?ct=appAdvert&ac=image");
        e.put("item_event_cert", md5(u.id + "|" + id).substring(0, 16));
        return e;
    }

    private Map<String, Object> gamInfo(User u, String gameId) {
        Map<String, Object> gam = map(data, "gam");
        Map<String, Object> d = new LinkedHashMap<>();
        for (String k : new String[]{"fb_like_url", "share_url", "share_title", "share_desc", "invite_title", "invite_desc"}) {
            d.put(k, gam.get(k));
        }
        d.put("invite_url", baseUrl + "index.php?ct=game&ac=download&share_type=native&game_id=" + gameId + "&invite_code=" + u.inviteCode);
        d.put("invite_state", u.invitedCode.isEmpty() ? 0 : (u.invitePrized ? 2 : 1));
        d.put("invite_code", u.inviteCode);
        d.put("invited_code", u.invitedCode);
        for (String ev : new String[]{"like_event", "share_event", "invite_event"}) {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> item : list(map(gam, ev), "list")) items.add(gamItem(u, item));
            d.put(ev, obj("desc", map(gam, ev).get("desc"), "list", items));
        }
        return d;
    }

    // ---------------------------------------------------------------- pages (GET)

    private synchronized Object page(Map<String, String> q) {
        String route = (q.getOrDefault("ct", "") + "." + q.getOrDefault("ac", "")).toLowerCase();
        Map<String, String> p = new LinkedHashMap<>(q);
        p.remove("ct");
        p.remove("ac");
        switch (route) {
            case "index.terms":
                return html("Terms of Service", "<p>These terms govern the use of the game and its account services.</p>"
                        + "<p>Language: " + esc(q.getOrDefault("language", "en")) + "</p>" + closeLink());
            case "index.subterms":
                return html("Subscription Terms", "<p>Subscriptions renew automatically until cancelled in the store.</p>"
                        + "<p>Language: " + esc(q.getOrDefault("language", "en")) + "</p>" + closeLink());
            case "index.customerservice": {
                if (checkSign(p) != null) return html("Customer Service", "<p>The link is not valid (sign).</p>" + closeLink());
                User u = byToken.get(p.getOrDefault("token", ""));
                if (u == null) return html("Customer Service", "<p>Please log in again.</p>" + closeLink());
                return html("Customer Service", "<p>User " + esc(u.id) + ", role " + esc(p.getOrDefault("role_id", ""))
                        + " on server " + esc(p.getOrDefault("server_name", "")) + ".</p><p>Send us your question through the feedback form.</p>" + closeLink());
            }
            case "pay.pay_special_list": {
                if (checkSign(p) != null) return html("Cashier", "<p>The link is not valid (sign).</p>" + closeLink());
                User u = user(p);
                if (u == null) return html("Cashier", "<p>Please log in again.</p>" + closeLink());
                return html("Cashier", "<p>User " + esc(u.id) + "</p><p>" + esc(p.getOrDefault("goods_name", p.getOrDefault("third_goods_id", "")))
                        + ": " + esc(p.getOrDefault("money", "")) + " " + esc(p.getOrDefault("money_type", "")) + "</p>"
                        + "<p>No web payment method is available here.</p>"
                        + "<p><a href=\"vsdk://webview/?method=webview_pay_cancel\">Cancel</a></p>");
            }
            case "game.download": {
                User inviter = byInviteCode.get(q.getOrDefault("invite_code", "").toUpperCase());
                return html("Download the game", "<p>Game " + esc(q.getOrDefault("game_id", "")) + "</p>"
                        + (inviter == null ? "" : "<p>Invited by player " + esc(inviter.nick) + " (code " + esc(inviter.inviteCode) + ").</p>")
                        + "<p><a href=\"" + esc(String.valueOf(map(data, "exit_banner").get("jump_link"))) + "\">Get it on the store</a></p>");
            }
            case "notice.detail": {
                List<Map<String, Object>> all = new ArrayList<>(list(data, "bulletins"));
                all.add(map(data, "maintenance"));
                for (Map<String, Object> b : all) {
                    if (String.valueOf(b.get("bulletin_id")).equals(q.get("bulletin_id"))) {
                        return html(String.valueOf(b.get("bulletin_title")), "<p>" + esc(String.valueOf(b.get("bulletin_desc"))) + "</p>");
                    }
                }
                return null;
            }
            case "appadvert.image":
                try {
                    return resource("exit_banner.png");
                } catch (IOException e) {
                    return null;
                }
            default:
                return null;
        }
    }

    private static String closeLink() {
        return "<p><a href=\"vsdk://webview/?method=webview_close\">Close</a></p>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- translate

    /** The translate service's reply shape: [{"translations":[{"to":lang,"text":…}]}], one entry per text sent. */
    private Object translate(HttpExchange ex, Map<String, String> q, String body) {
        if (!"POST".equals(ex.getRequestMethod())) return null;
        String to = q.getOrDefault("to", "");
        List<Object> out = new ArrayList<>();
        for (Object o : GSON.fromJson(body, List.class)) {
            Object text = ((Map<?, ?>) o).get("Text");
            out.add(obj("translations", List.of(obj("to", to, "text", "[" + to + "] " + text))));
        }
        return out;
    }
}
