// Stand-in for the WA server's user endpoints (outside service); see the class comment below.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/*
 * Stand-in for the WA server's user endpoints (login, login platforms, bound accounts, bind, unbind, create
 * account), plugged into WaServer. Users and their bound platform accounts live in memory. A login by
 * (platform, platformUserId) finds or makes the user of that account; GUEST accounts are client ids and are
 * listed as platform WINGA. Every form carries appId, clientId, os, sdkVer and osign = MD5(appId + appKey +
 * the fields named at each route). Refusals: 400 bad request, 4014 wrong user id or token, 4016 account not
 * bound to the user, 4017 the user already has another account of that platform, 4018 account bound to
 * another user, 4019 last account of the user.
 */
public final class WaUserApi {

    /** The login platforms the server offers, in order. */
    static final String[] PLATFORMS = {"GUEST", "GOOGLE", "FACEBOOK"};

    private static final Map<String, User> users = new HashMap<>();
    /** platform + ":" + platformUserId -> userId */
    private static final Map<String, String> owners = new HashMap<>();
    private static final AtomicLong userSequence = new AtomicLong(10000);
    private static final SecureRandom random = new SecureRandom();

    private static final class User {
        final String id = String.valueOf(userSequence.incrementAndGet());
        final String token = newToken();
        /** platform -> platformUserId, in binding order */
        final Map<String, String> accounts = new LinkedHashMap<>();
    }

    private WaUserApi() {
    }

    public static void register(WaServer server) {
        server.route("/v1/user/login_platforms.do", f -> {
            JSONObject no = WaServer.refuse(f, "appId", "appKey", "clientId");
            if (no != null) return no;
            JSONArray list = new JSONArray();
            for (String platform : PLATFORMS) {
                list.put(new JSONObject().put("platform", platform));
            }
            return WaServer.answer(200, "ok").put("platforms", list);
        });
        server.route("/v1/user/login.do", f -> {
            JSONObject no = WaServer.refuse(f, "appId", "appKey", "clientId", "platform", "platformUserId", "platformToken");
            if (no != null) return no;
            return login(f.get("platform"), f.get("platformUserId"), f.get("platformToken"), f.get("clientId"));
        });
        server.route("/v1/user/bound_accounts.do", f -> {
            JSONObject no = WaServer.refuse(f, "appId", "appKey", "userId", "token");
            if (no != null) return no;
            synchronized (users) {
                User user = session(f);
                if (user == null) return WaServer.answer(4014, "need login");
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> account : user.accounts.entrySet()) {
                    String platform = "GUEST".equals(account.getKey()) ? "WINGA" : account.getKey();
                    list.put(new JSONObject().put("platform", platform).put("platformUserId", account.getValue()));
                }
                return WaServer.answer(200, "ok").put("accounts", list);
            }
        });
        server.route("/v1/user/bind.do", f -> {
            JSONObject no = WaServer.refuse(f, "appId", "appKey", "userId", "token", "platform", "platformUserId");
            if (no != null) return no;
            String platform = f.get("platform");
            String platformUserId = f.get("platformUserId");
            synchronized (users) {
                User user = session(f);
                if (user == null) return WaServer.answer(4014, "need login");
                if (!isThirdParty(platform) || empty(platformUserId) || empty(f.get("platformToken"))) {
                    return WaServer.answer(400, "platform account and token required");
                }
                String owner = owners.get(platform + ":" + platformUserId);
                if (owner != null && !owner.equals(user.id)) return WaServer.answer(4018, "account bound to another user");
                String bound = user.accounts.get(platform);
                if (bound != null && !bound.equals(platformUserId)) {
                    return WaServer.answer(4017, "user already bound to another " + platform + " account");
                }
                user.accounts.put(platform, platformUserId);
                owners.put(platform + ":" + platformUserId, user.id);
                return WaServer.answer(200, "bound");
            }
        });
        server.route("/v1/user/unbind.do", f -> {
            JSONObject no = WaServer.refuse(f, "appId", "appKey", "userId", "token", "platform", "platformUserId");
            if (no != null) return no;
            String platform = f.get("platform");
            synchronized (users) {
                User user = session(f);
                if (user == null) return WaServer.answer(4014, "need login");
                if (!isThirdParty(platform) || !f.get("platformUserId").equals(user.accounts.get(platform))) {
                    return WaServer.answer(4016, "account not bound to this user");
                }
                if (user.accounts.size() == 1) return WaServer.answer(4019, "last account of the user");
                user.accounts.remove(platform);
                owners.remove(platform + ":" + f.get("platformUserId"));
                return WaServer.answer(200, "unbound");
            }
        });
        server.route("/v1/user/create_account.do", f -> {
            JSONObject no = WaServer.refuse(f, "appId", "appKey", "userId", "token");
            if (no != null) return no;
            synchronized (users) {
                User user = session(f);
                if (user == null) return WaServer.answer(4014, "need login");
                // The new user takes over this device's guest account.
                String clientId = f.get("clientId");
                String previous = owners.remove("GUEST:" + clientId);
                if (previous != null) {
                    users.get(previous).accounts.remove("GUEST");
                }
                User created = newUser("GUEST", clientId);
                return loginAnswer(created, "GUEST", clientId, "account created");
            }
        });
    }

    /** The WA user id of a platform account, or null. */
    public static String userIdOf(String platform, String platformUserId) {
        synchronized (users) {
            return owners.get(platform + ":" + platformUserId);
        }
    }

    private static JSONObject login(String platform, String platformUserId, String platformToken, String clientId)
            throws Exception {
        if ("GUEST".equals(platform)) {
            if (empty(clientId) || !clientId.equals(platformUserId)) return WaServer.answer(400, "guest account is the client id");
        } else if (!isThirdParty(platform) && !"APPSELF".equals(platform)) {
            return WaServer.answer(400, "unknown platform " + platform);
        } else if (empty(platformUserId) || empty(platformToken)) {
            return WaServer.answer(400, "platform account and token required");
        }
        synchronized (users) {
            String owner = owners.get(platform + ":" + platformUserId);
            User user = owner != null ? users.get(owner) : newUser(platform, platformUserId);
            return loginAnswer(user, platform, platformUserId, "login ok");
        }
    }

    private static User newUser(String platform, String platformUserId) {
        User user = new User();
        user.accounts.put(platform, platformUserId);
        users.put(user.id, user);
        owners.put(platform + ":" + platformUserId, user.id);
        return user;
    }

    private static JSONObject loginAnswer(User user, String platform, String platformUserId, String msg) throws Exception {
        return WaServer.answer(200, msg).put("userId", user.id).put("token", user.token)
                .put("platform", platform).put("platformUserId", platformUserId);
    }

    private static User session(Map<String, String> form) {
        User user = users.get(form.get("userId"));
        return user != null && user.token.equals(form.get("token")) ? user : null;
    }

    private static boolean isThirdParty(String platform) {
        return "GOOGLE".equals(platform) || "FACEBOOK".equals(platform);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String newToken() {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            token.append(chars.charAt(random.nextInt(chars.length())));
        }
        return token.toString();
    }
}
