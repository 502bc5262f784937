// Stand-in for the WA server (outside service); see the class comment below.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/*
 * Stand-in for the WA server (the WA SDK's backend) on 127.0.0.1:18090, for the example and the tests.
 * Answers online parameters, the first-launch report, orders, pay reports, the product list, invites and
 * the track upload (/track/v3.do); WaUserApi plugs in the user endpoints. State is in memory; every
 * request's osign is checked with the app key of wa_app_10001. Answers are HTTP 200 {code, msg, ...}.
 */
public final class WaServer {

    public static final int PORT = 18090;
    static final String APP_ID = "wa_app_10001";
    static final String APP_KEY = "wa_key_7f3a9c";

    public interface Handler {
        JSONObject handle(Map<String, String> form) throws Exception;
    }

    /** Events received on /track/v3.do, heartbeats included, in arrival order. */
    public static final List<JSONObject> trackEvents = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** First-launch reports accepted, one form each. */
    public static final List<Map<String, String>> campaignReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Orders by orderId: the create_order form plus "orderId". */
    public static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** Pay reports accepted, one form each. */
    public static final List<Map<String, String>> payReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Invite records by platform + ":" + eventId. */
    public static final Map<String, Invite> invites = new ConcurrentHashMap<>();
    /** Heartbeat interval the client config answers, in seconds. */
    public static volatile int heartbeatSeconds = 120;

    private static final Map<String, String> products = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private static final Set<String> installRewarded = Collections.synchronizedSet(new LinkedHashSet<String>());
    private static final AtomicLong orderSequence = new AtomicLong(100000);
    private static WaServer instance;

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private volatile boolean failing;

    /** One invite: who sent it, to whom, and what was rewarded. */
    public static final class Invite {
        final String userId;
        public final Set<String> invitedIds = Collections.synchronizedSet(new LinkedHashSet<String>());
        public final Set<String> installed = Collections.synchronizedSet(new LinkedHashSet<String>());
        volatile boolean eventRewarded;

        Invite(String userId) {
            this.userId = userId;
        }
    }

    private WaServer() {
    }

    public static synchronized WaServer start() {
        if (instance == null) {
            WaServer server = new WaServer();
            try {
                HttpServer http = bind();
                http.createContext("/", server::serve);
                http.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "wa-server");
                    t.setDaemon(true);
                    return t;
                }));
                http.start();
            } catch (IOException e) {
                throw new IllegalStateException("WA server stand-in cannot listen on " + PORT, e);
            }
            server.registerOwnRoutes();
            WaUserApi.register(server);
            instance = server;
        }
        return instance;
    }

    /** Waits up to two minutes for the port: another test JVM on this machine may still hold it. */
    private static HttpServer bind() throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (java.net.BindException e) {
                if (attempt >= 480) throw e;
                try {
                    Thread.sleep(250);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public static void addProduct(String productId, String sku) {
        products.put(productId, sku);
    }

    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5 of the named form fields in order; "appKey" stands for the app's key, a missing field for "null". */
    static String sign(Map<String, String> form, String... keys) {
        return md5(signText(form, keys));
    }

    static JSONObject answer(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code).put("msg", msg);
        } catch (Exception ignored) {
        }
        return json;
    }

    /** null when appId and osign are right, else the refusal. */
    static JSONObject refuse(Map<String, String> form, String... signKeys) {
        if (!APP_ID.equals(form.get("appId"))) {
            return answer(4002, "unknown app");
        }
        return sign(form, signKeys).equals(form.get("osign")) ? null : answer(4003, "invalid sign");
    }

    private static boolean loggedIn(Map<String, String> form) {
        String userId = form.get("userId");
        return userId != null && userId.matches("\\d+");
    }

    private void registerOwnRoutes() {
        route("/v1/config/client.do", f -> {
            JSONObject no = refuse(f, "appId", "appKey", "clientId", "os", "sdkVer", "cpsChannel");
            if (no != null) return no;
            String channel = f.get("cpsChannel") == null ? "" : f.get("cpsChannel");
            return answer(200, "ok").put("fbSecretKey", md5(APP_ID + "fb").substring(0, 16))
                    .put("enableExtend", true).put("enableHotPatch", false)
                    .put("reorderLimitTime", 3).put("paymentReportTime", 15)
                    .put("heartbeatIntervalTime", heartbeatSeconds)
                    .put("cpsDownloadUrl", channel.isEmpty() ? "" : "http://127.0.0.1:" + PORT + "/download/" + channel + ".apk")
                    .put("enableNewAccount", 1).put("enableChangeAccount", 1);
        });
        route("/v1/event/install/first_launch.do", f -> {
            if (!APP_ID.equals(f.get("appId"))) return answer(4002, "unknown app");
            // cpsChannel and extInfo join the sign only when sent.
            StringBuilder text = new StringBuilder(signText(f, "sdkId", "sdkVer", "os", "osVersion", "clientId",
                    "appId", "appKey", "appVersion", "deeplinkType", "deeplink", "language", "carrier", "wifi", "imei",
                    "mac", "idfa", "idfv", "adsId", "androidId", "deviceName", "deviceType", "model"));
            for (String key : new String[]{"cpsChannel", "extInfo"}) {
                if (f.containsKey(key)) text.append(f.get(key));
            }
            String expected = md5(text.toString());
            if (!expected.equals(f.get("osign"))) return answer(4003, "invalid sign");
            campaignReports.add(f);
            return answer(200, "first launch of " + f.get("clientId") + " recorded");
        });
        route("/v1/pay/product_list.do", f -> {
            JSONObject no = refuse(f, "appId", "appKey", "clientId");
            if (no != null) return no;
            JSONArray list = new JSONArray();
            synchronized (products) {
                for (Map.Entry<String, String> p : products.entrySet()) {
                    list.put(new JSONObject().put("productId", p.getKey()).put("sku", p.getValue()));
                }
            }
            return answer(200, "ok").put("products", list);
        });
        route("/v3/pay/create_order.do", f -> {
            List<String> keys = new ArrayList<>(Arrays.asList("appId", "appKey", "channel", "clientId", "currencyCode",
                    "extInfo", "orderAmountMicros", "productId", "sdkVer", "serverId", "gameUserId", "userId"));
            if (f.containsKey("cpsChannel")) keys.add("cpsChannel");
            keys.add("collectionInfo");
            JSONObject no = refuse(f, keys.toArray(new String[0]));
            if (no != null) return no;
            if (!loggedIn(f)) return answer(4014, "need login");
            if (!products.containsKey(f.get("productId"))) return answer(4004, "unknown product " + f.get("productId"));
            long amount = Long.parseLong(f.get("orderAmountMicros"));
            String orderId = "WA" + orderSequence.incrementAndGet();
            Map<String, String> order = new HashMap<>(f);
            order.put("orderId", orderId);
            orders.put(orderId, order);
            // 100 coins per unit of the price.
            return answer(200, "ok").put("orderId", orderId).put("defaultCurrency", f.get("currencyCode"))
                    .put("defaultAmountMicro", amount).put("virtualCoinAmount", amount / 10000)
                    .put("virtualCurrency", "gold");
        });
        route("/v1/pay/pay_result.do", f -> {
            JSONObject no = refuse(f, "appId", "appKey", "channel", "clientId", "orderId", "extVerifyInfo",
                    "payAmountMicros", "sdkVer", "serverId", "gameUserId", "status", "trxId", "trxToken", "userId");
            if (no != null) return no;
            Map<String, String> order = orders.get(f.get("orderId"));
            int status = Integer.parseInt(f.get("status"));
            // A paid report needs a known order of the same amount, else the order is in error (4).
            if (status == 1 && (order == null || !order.get("orderAmountMicros").equals(f.get("payAmountMicros")))) {
                status = 4;
            }
            payReports.add(f);
            return answer(200, "ok").put("status", status);
        });
        route("/v1/invite/create_record.do", f -> {
            JSONObject no = refuse(f, "appId", "appKey", "clientId", "userId", "platform", "eventId", "inviteIds");
            if (no != null) return no;
            if (!loggedIn(f)) return answer(4014, "need login");
            String key = f.get("platform") + ":" + f.get("eventId");
            Invite invite = invites.computeIfAbsent(key, k -> new Invite(f.get("userId")));
            if (!invite.userId.equals(f.get("userId"))) return answer(4019, "invite event belongs to another user");
            invite.invitedIds.addAll(Arrays.asList(f.get("inviteIds").split(",")));
            return answer(200, invite.invitedIds.size() + " invited").put("count", invite.invitedIds.size());
        });
        route("/v1/invite/event_reward.do", f -> {
            JSONObject no = refuse(f, "appId", "appKey", "clientId", "userId", "platform", "eventName");
            if (no != null) return no;
            if (!loggedIn(f)) return answer(4014, "need login");
            Invite invite = invites.get(f.get("platform") + ":" + f.get("eventName"));
            if (invite == null || !invite.userId.equals(f.get("userId"))) return answer(4020, "no invite record");
            synchronized (invite) {
                if (invite.eventRewarded) return answer(4021, "reward already sent");
                invite.eventRewarded = true;
            }
            return answer(200, "rewarded").put("count", invite.invitedIds.size());
        });
        route("/v1/invite/install_reward.do", f -> {
            JSONObject no = refuse(f, "appId", "appKey", "clientId", "userId", "platform", "platformUserId",
                    "platformToken", "requestIds");
            if (no != null) return no;
            String invited = f.get("platform") + ":" + f.get("platformUserId");
            if (!installRewarded.add(invited)) return answer(4021, "reward already sent");
            int count = 0;
            for (String requestId : f.get("requestIds").split(",")) {
                Invite invite = invites.get(f.get("platform") + ":" + requestId);
                if (invite != null && invite.invitedIds.contains(f.get("platformUserId"))
                        && invite.installed.add(f.get("platformUserId"))) {
                    count++;
                }
            }
            return answer(200, count + " inviters rewarded").put("count", count);
        });
    }

    private static String signText(Map<String, String> form, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append("appKey".equals(key) ? APP_KEY : form.get(key));
        }
        return sb.toString();
    }

    /** The track upload: one event as JSON; its osign, when present, must match. */
    private JSONObject track(String body) throws Exception {
        JSONObject event = new JSONObject(body);
        if (!APP_ID.equals(event.optString("appId"))) return answer(4002, "unknown app");
        if (event.optString("event").isEmpty()) return answer(400, "event name required");
        JSONObject context = event.optJSONObject("context");
        String osign = context == null ? "" : context.optString("osign");
        if (!osign.isEmpty() && !osign.equals(md5(APP_ID + APP_KEY + event.optString("userId")
                + event.optString("serverId") + event.optString("deviceId")))) {
            return answer(4003, "invalid sign");
        }
        trackEvents.add(event);
        return answer(200, "ok");
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            String body = read(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            Handler handler = routes.get(path);
            if (failing) {
                status = 500;
                answer = answer(500, "server failing");
            } else if ("/track/v3.do".equals(path)) {
                answer = track(body);
            } else if (handler == null) {
                status = 404;
                answer = answer(404, "no such path " + path);
            } else {
                Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
                form.putAll(parseForm(body));
                answer = handler.handle(form);
            }
        } catch (Exception e) {
            status = 500;
            answer = answer(500, String.valueOf(e));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) return form;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
