// Stand-in for the game's tsdk service (the host http://api.example:8080 that UnityAndroid names; stubs/hosts
// points api.example at 127.0.0.1): an HTTP server on 127.0.0.1:8080 answering the paths the tsdk platform
// posts to ({component}/{action}, JSON in and out with "ok"/"message"). Players, sessions, bindings, orders,
// tickets are kept in memory and every answer is computed from the requests.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class TsdkServer {
    private static final int PORT = 8080;
    /** The game's registration with the service: what Unity passes to UnityAndroid.InitSdk. */
    public static final int APP_ID = 1001;
    public static final String APP_KEY = "tsdk_key_3e7a51";
    /** Game coins per unit of money. */
    private static final int RECHARGE_RATE = 10;

    /** Every session exchange asked for, refused ones included. */
    public static final List<JSONObject> logins = Collections.synchronizedList(new ArrayList<JSONObject>());
    public static final List<JSONObject> orders = Collections.synchronizedList(new ArrayList<JSONObject>());
    public static final List<JSONObject> tickets = Collections.synchronizedList(new ArrayList<JSONObject>());

    private static final Map<String, String> HELP_TEXT = Collections.singletonMap("en",
            "Help|Player|Your tickets|No tickets yet");
    private static final Map<String, Integer> openIds = new HashMap<String, Integer>(); // WA uid -> openId
    private static final Map<Integer, String> sessions = new HashMap<Integer, String>(); // openId -> session
    private static final SecureRandom random = new SecureRandom();
    private static int nextOpenId = 100001;
    private static long nextOrderId = 7000000001L;
    private static volatile boolean maintenance;
    private static TsdkServer running;

    private TsdkServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
    }

    public static synchronized TsdkServer start() {
        if (running == null) {
            try {
                running = new TsdkServer();
            } catch (IOException e) {
                throw new IllegalStateException("tsdk stand-in cannot listen on " + PORT, e);
            }
        }
        return running;
    }

    /** While on, session exchanges are refused (the service's maintenance mode). */
    public static void setMaintenance(boolean on) {
        maintenance = on;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            if (path.equals("/tsdk/help")) {
                answer = help(query(exchange.getRequestURI().getRawQuery()));
                type = "text/html; charset=utf-8";
                if (answer == null) {
                    status = 404;
                    answer = "unknown language".getBytes("UTF-8");
                }
            } else {
                JSONObject body = new JSONObject(read(exchange.getRequestBody()));
                answer = handle(path, body).toString().getBytes("UTF-8");
            }
        } catch (JSONException e) {
            status = 400;
            answer = e.toString().getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static synchronized JSONObject handle(String path, JSONObject body) throws JSONException {
        if (path.equals("/ghw/bindghw")) {
            return bind(body);
        }
        if (body.optInt("appId") != APP_ID) {
            return refuse(403, "unknown app " + body.opt("appId"));
        }
        switch (path) {
            case "/tsdk/setup":
                if (!md5(APP_ID + "" + body.optInt("canId") + APP_KEY).equals(body.optString("sign"))) {
                    return refuse(403, "invalid app sign");
                }
                return ok().put("rechargeRate", RECHARGE_RATE);
            case "/ghw/login":
                return login(body);
            case "/ghw/order":
                if (!validSession(body)) {
                    return refuse(401, "invalid session");
                }
                if (body.optString("productId").isEmpty()) {
                    return refuse(400, "missing productId");
                }
                long orderId = nextOrderId++;
                orders.add(new JSONObject(body.toString()).put("orderId", orderId));
                return ok().put("orderId", orderId);
            case "/tsdk/ticket":
                if (body.has("openId") && !validSession(body)) {
                    return refuse(401, "invalid session");
                }
                if (body.optString("type").isEmpty()) {
                    return refuse(400, "missing type");
                }
                long ticketId = tickets.size() + 1;
                tickets.add(new JSONObject(body.toString()).put("ticketId", ticketId));
                return ok().put("ticketId", ticketId);
            default:
                return refuse(404, "no such service " + path);
        }
    }

    /** Same WA user, same openId; a new session each time. */
    private static JSONObject login(JSONObject body) throws JSONException {
        logins.add(body);
        if (maintenance) {
            return refuse(503, "server under maintenance");
        }
        String uid = body.optString("uid");
        if (uid.isEmpty() || body.optString("token").isEmpty()) {
            return refuse(400, "missing uid or token");
        }
        Integer openId = openIds.get(uid);
        if (openId == null) {
            openId = nextOpenId++;
            openIds.put(uid, openId);
        }
        String session = "s" + new BigInteger(128, random).toString(16);
        long timestamp = System.currentTimeMillis() / 1000;
        sessions.put(openId, session);
        return ok().put("openId", openId).put("session", session).put("timestamp", timestamp)
                .put("sign", md5(openId + session + timestamp + APP_KEY))
                .put("loginType", body.optString("loginType")).put("thirdAccount", body.optString("thirdAccount"));
    }

    /** Binds a WA user to an existing player (openId); a WA user bound to another player is refused. */
    private static JSONObject bind(JSONObject body) throws JSONException {
        int openId = body.optInt("openId");
        String uid = body.optString("uid");
        if (!sessions.containsKey(openId)) {
            return refuse(404, "unknown openId " + openId);
        }
        if (uid.isEmpty() || body.optString("token").isEmpty()) {
            return refuse(400, "missing uid or token");
        }
        Integer bound = openIds.get(uid);
        if (bound != null && bound != openId) {
            return refuse(409, "WA user " + uid + " belongs to another player");
        }
        openIds.put(uid, openId);
        return ok();
    }

    private static boolean validSession(JSONObject body) {
        String session = sessions.get(body.optInt("openId"));
        return session != null && session.equals(body.optString("session"));
    }

    private static synchronized byte[] help(Map<String, String> query) throws IOException {
        String text = HELP_TEXT.get(query.get("lang"));
        if (text == null) {
            return null;
        }
        String[] words = text.split("\\|");
        String openId = query.get("openId");
        StringBuilder html = new StringBuilder("<html lang=\"" + query.get("lang") + "\"><body><h1>" + words[0]
                + "</h1>");
        if (openId != null) {
            html.append("<p>").append(words[1]).append(' ').append(escape(openId)).append("</p><h2>")
                    .append(words[2]).append("</h2><ul>");
            int count = 0;
            synchronized (tickets) {
                for (JSONObject ticket : tickets) {
                    if (openId.equals(ticket.optString("openId"))) {
                        html.append("<li>#").append(ticket.optLong("ticketId")).append(' ')
                                .append(ticket.optString("type")).append(": ")
                                .append(escape(ticket.optString("title"))).append("</li>");
                        count++;
                    }
                }
            }
            html.append(count == 0 ? "<li>" + words[3] + "</li>" : "").append("</ul>");
        }
        return html.append("</body></html>").toString().getBytes("UTF-8");
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("ok", true);
    }

    private static JSONObject refuse(int code, String message) throws JSONException {
        return new JSONObject().put("ok", false).put("code", code).put("message", message);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
