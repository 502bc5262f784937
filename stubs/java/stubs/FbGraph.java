// Stand-in for Facebook itself (its servers and the Facebook app on the device), behind the com.facebook SDK
// stand-in: users and friendships, access tokens, game requests and shares, kept in memory. No network.
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class FbGraph {

    private static final class User {
        final String id;
        final String name;
        boolean usesApp;
        final Set<String> friends = new LinkedHashSet<>();

        User(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** One game request as one recipient holds it; its recipients share its id. */
    public static final class Request {
        public final String id;
        public final String fromId;
        public final String toId;
        public final String message;
        public final String objectId;
        public final String actionType;
        public final String data;
        final long created = System.currentTimeMillis();

        Request(String id, String fromId, String toId, String message, String objectId, String actionType, String data) {
            this.id = id;
            this.fromId = fromId;
            this.toId = toId;
            this.message = message;
            this.objectId = objectId;
            this.actionType = actionType;
            this.data = data;
        }
    }

    /** A share posted through the share dialog: {userId, link, imageUrl, description}. */
    public static final List<String[]> shares = Collections.synchronizedList(new ArrayList<String[]>());

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final List<Request> requests = new ArrayList<>();
    private static String deviceUserId;
    private static long nextId = 5000000;

    private FbGraph() {
    }

    /** A Facebook user who already uses the game (usesApp) or not yet, befriended with the given users. */
    public static synchronized void addUser(String id, String name, boolean usesApp, String... friendIds) {
        User user = new User(id, name);
        user.usesApp = usesApp;
        users.put(id, user);
        for (String friendId : friendIds) {
            User friend = users.get(friendId);
            if (friend != null) {
                user.friends.add(friendId);
                friend.friends.add(id);
            }
        }
    }

    /** The account the Facebook app on this device is signed in with; null: none, so login dialogs are cancelled. */
    public static synchronized void signInDevice(String userId) {
        deviceUserId = userId;
    }

    /** A game request addressed to toId, sent from another device (fromId null: sent by the app itself). */
    public static synchronized String addRequest(String fromId, String toId, String actionType, String objectId,
                                                 String data) {
        String id = String.valueOf(nextId++);
        requests.add(new Request(id, fromId, toId, "", objectId, actionType, data));
        return id;
    }

    /** Requests as kept, in the order sent. */
    public static synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public static synchronized void reset() {
        users.clear();
        tokens.clear();
        requests.clear();
        shares.clear();
        deviceUserId = null;
    }

    /** Login dialog: {token, userId} of the device's account, which now uses the app; null when there is none. */
    public static synchronized String[] login() {
        User user = deviceUserId == null ? null : users.get(deviceUserId);
        if (user == null) {
            return null;
        }
        user.usesApp = true;
        String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.id);
        return new String[]{token, user.id};
    }

    /** The user a token was issued to, or null for an unknown token. */
    private static synchronized String userOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Game request dialog: sends one request to each recipient; answers the request id. */
    public static synchronized String sendRequest(String token, List<String> to, String message, String objectId,
                                                  String actionType, String data) {
        User from = users.get(userOfToken(token));
        if (from == null) {
            throw new IllegalStateException("Invalid OAuth access token.");
        }
        if (to == null || to.isEmpty()) {
            throw new IllegalArgumentException("No recipients");
        }
        for (String id : to) {
            if (!from.friends.contains(id)) {
                throw new IllegalArgumentException("Recipient " + id + " is not a friend");
            }
        }
        String requestId = String.valueOf(nextId++);
        for (String id : to) {
            requests.add(new Request(requestId, from.id, id, message, objectId, actionType, data));
        }
        return requestId;
    }

    /** Share dialog: records the post; answers its id. */
    public static synchronized String share(String token, String link, String imageUrl, String description) {
        String userId = userOfToken(token);
        if (userId == null) {
            throw new IllegalStateException("Invalid OAuth access token.");
        }
        shares.add(new String[]{userId, link, imageUrl, description});
        return userId + "_" + (nextId++);
    }

    /**
     * The Facebook screen (login or dialog) the SDK opened for requestCode closes: as Android does, the result
     * reaches the host activity's onActivityResult on the main thread.
     */
    public static void finishActivity(final Activity host, final int requestCode, final int resultCode,
                                      final Intent data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
                            Intent.class);
                    method.setAccessible(true);
                    method.invoke(host, requestCode, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /** The Graph API: the body Facebook answers for method and path, {"error":{...}} on failure. */
    public static synchronized JSONObject call(String token, String method, String path) {
        try {
            User me = users.get(userOfToken(token));
            if (me == null) {
                return error(190, "OAuthException", "Invalid OAuth access token.");
            }
            String p = path.startsWith("/") ? path.substring(1) : path;
            if ("GET".equals(method) && ("me/friends".equals(p) || "me/invitable_friends".equals(p))) {
                boolean usingApp = "me/friends".equals(p);
                JSONArray data = new JSONArray();
                for (String id : me.friends) {
                    User friend = users.get(id);
                    if (friend.usesApp == usingApp) {
                        data.put(person(friend).put("picture", new JSONObject().put("data",
                                new JSONObject().put("url", "https://graph.facebook.com/" + id + "/picture"))));
                    }
                }
                return new JSONObject().put("data", data);
            }
            if ("GET".equals(method) && "me/apprequests".equals(p)) {
                JSONArray data = new JSONArray();
                for (Request request : requests) {
                    if (me.id.equals(request.toId)) {
                        data.put(toJson(request));
                    }
                }
                return new JSONObject().put("data", data);
            }
            if ("DELETE".equals(method)) {
                for (Iterator<Request> it = requests.iterator(); it.hasNext(); ) {
                    Request request = it.next();
                    if (request.id.equals(p) && me.id.equals(request.toId)) {
                        it.remove();
                        return new JSONObject().put("success", true);
                    }
                }
                return error(100, "GraphMethodException", "Object with ID '" + p + "' does not exist");
            }
            return error(2500, "OAuthException", "Unknown path components: /" + p);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject toJson(Request request) throws JSONException {
        JSONObject json = new JSONObject().put("id", request.id).put("message", request.message)
                .put("created_time", String.valueOf(request.created / 1000))
                .put("to", person(users.get(request.toId)));
        // A request from a user who is gone, or sent by the app, carries no sender.
        User from = request.fromId == null ? null : users.get(request.fromId);
        if (from != null) {
            json.put("from", person(from));
        }
        if (request.objectId != null) {
            json.put("object", new JSONObject().put("id", request.objectId));
        }
        if (request.actionType != null) {
            json.put("action_type", request.actionType);
        }
        if (request.data != null) {
            json.put("data", request.data);
        }
        return json;
    }

    private static JSONObject person(User user) throws JSONException {
        return new JSONObject().put("id", user.id).put("name", user.name);
    }

    private static JSONObject error(int code, String type, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("type", type)
                .put("message", message));
    }
}
