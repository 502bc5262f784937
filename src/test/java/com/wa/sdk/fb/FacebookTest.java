/*
 * Drives the Facebook social module end to end, through the UnityAndroid game object, the FbGraph
 * Facebook model and the WaServer and WaUserApi server models. Each test logs in as a guest, calls
 * a game or WASocialProxy method, and then either waits for a named Unity message and reads its
 * fields with field, or waits on FbGraph or WaServer state. clear is called before an action whose
 * messages are then awaited. setUp gives every test the same graph: the device's Facebook account
 * is Mia, who is linked to Ana and Ben. Only Ana comes back as a friend and only Ben as invitable.
 * Recorder collects answers from calls made to WASocialProxy directly.
 */
package com.wa.sdk.fb;

import static com.quaririo.warandalliances.UnityHarness.await;
import static com.quaririo.warandalliances.UnityHarness.clear;
import static com.quaririo.warandalliances.UnityHarness.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.AccessToken;
import com.quaririo.warandalliances.UnityAndroid;
import com.quaririo.warandalliances.UnityHarness;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.fb.social.WAFBSocial;
import com.wa.sdk.social.WASocialProxy;
import com.wa.sdk.wa.common.WaTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import stubs.FbGraph;
import stubs.WaServer;
import stubs.WaUserApi;

/** The Facebook module through UnityAndroid, the Facebook stand-in and the WA server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * Facebook user ids of the three people that setUp adds to FbGraph.
     */
    private static final String ME = "100001";
    private static final String ANA = "100002";
    private static final String BEN = "100003";
    /**
     * Object ids that requests carry. The assertions below check them against request.objectId.
     */
    private static final String INVITE = "158213881250440";
    private static final String GIFT = "1654953284794875";

    @Before
    public void setUp() {
        FbGraph.reset();
        // Drops any Facebook login left by an earlier test, so each test starts without a Facebook
        // user.
        AccessToken.setCurrentAccessToken(null);
        FbGraph.addUser(ANA, "Ana", true);
        FbGraph.addUser(BEN, "Ben", false);
        FbGraph.addUser(ME, "Mia", false, ANA, BEN);
        // The account signed in on the device's Facebook app. The module's login picks it up, and
        // later tests switch it to Ben or to no one.
        FbGraph.signInDevice(ME);
    }

    @Test
    public void switchAccountLogsInWithFacebook() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        clear();
        game.switchAccount("FACEBOOK");
        String login = await("login_success");
        assertEquals("FACEBOOK", field(login, "sdkLoginType"));
        // The login also created a WA user for Mia's Facebook id on the WA server.
        assertNotNull(WaUserApi.userIdOf("FACEBOOK", ME));
    }

    @Test
    public void bindingAccountBindsTheFacebookAccount() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        clear();
        game.bindingAccount("", "FACEBOOK");
        assertEquals("1905044", field(await("facebookTIPS"), "tips"));
        // After the bind, the module sends the bound-account list, which must now include the
        // Facebook account with Mia's id.
        String bound = await("queryBoundAccount");
        assertTrue(bound, bound.contains("FACEBOOK") && bound.contains(ME));
    }

    @Test
    public void friendsAndInvitableFriendsReachUnity() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        clear();
        game.queryFriends();
        String friends = await("queryFriends");
        // Friend entries are indexed with _0, _1 and so on under a count. Only Ana is in the list,
        // and her picture URL is built from her id.
        assertEquals("1", field(friends, "count"));
        assertEquals(ANA, field(friends, "id_0"));
        assertEquals("Ana", field(friends, "name_0"));
        assertTrue(field(friends, "imageUrl_0").endsWith("/" + ANA + "/picture"));
        game.queryInvitableFriends();
        String invitable = await("queryInvitableFriends");
        // The invitable-friends message carries plain id, name and imageUrl fields without an
        // index; Ben is the only entry.
        assertEquals(BEN, field(invitable, "id"));
        assertEquals("Ben", field(invitable, "name"));
        assertTrue(field(invitable, "imageUrl").endsWith("/" + BEN + "/picture"));
    }

    @Test
    public void giftRequestsGoOutAsInviteOrGiftAsk() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        // Both calls go out as ASKFOR requests from Mia. The ask to Ben carries INVITE with action
        // "invite", and the gift to Ana carries GIFT with action "gift_ask".
        game.fbAskForGift("Join", "Come and play", INVITE, friends(BEN));
        game.fbSendGift("Help", "Wood please", ANA, GIFT);
        // Requests are posted asynchronously, so the test waits until both have reached FbGraph
        // before checking them.
        WaTestSupport.await("condition", () -> FbGraph.requests().size() == 2);
        for (FbGraph.Request request : FbGraph.requests()) {
            // The recipient tells the two requests apart, since FbGraph.requests() may list them
            // in either order.
            boolean invite = BEN.equals(request.toId);
            assertEquals(ME, request.fromId);
            assertEquals("ASKFOR", request.actionType);
            assertEquals(invite ? INVITE : GIFT, request.objectId);
            assertEquals(invite ? "{\"actionType\":\"invite\"}" : "{\"actionType\":\"gift_ask\"}", request.data);
        }
    }

    @Test
    public void receivedAndAskedRequestsForwardOnlyTheirObjects() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        // Six requests to Mia. Three are SEND: a complete one, one without a sender and one
        // without an object. Three are ASKFOR: one invite, one with an object and data of null,
        // and one with the object "999".
        FbGraph.addRequest(ANA, ME, "SEND", GIFT, null);
        FbGraph.addRequest(null, ME, "SEND", GIFT, null);
        FbGraph.addRequest(ANA, ME, "SEND", null, null);
        FbGraph.addRequest(ANA, ME, "ASKFOR", INVITE, "{\"actionType\":\"invite\"}");
        FbGraph.addRequest(ANA, ME, "ASKFOR", "1788871118024709", null);
        FbGraph.addRequest(ANA, ME, "ASKFOR", "999", null);
        clear();
        game.fbQueryReceivedGifts();
        String received = await("fbQueryReceivedGifts");
        // Only the SEND request that has both a sender and an object is forwarded, so count is 1.
        assertEquals("1", field(received, "count"));
        assertEquals(ANA, field(received, "id_0"));
        assertEquals(GIFT, field(received, "objectid_0"));
        game.fbQueryAskForGiftRequests();
        String asked = await("fbQueryAskForGiftRequests");
        // All three ASKFOR requests are counted. Only entry 1 carries an objectId: the invite at
        // index 0 has none, and "999" appears nowhere in the message.
        assertEquals("3", field(asked, "count"));
        assertEquals(ANA, field(asked, "id_1"));
        assertEquals("1788871118024709", field(asked, "objectId_1"));
        assertNull(field(asked, "objectId_0"));
        assertFalse(asked.contains("999"));
        game.queryBoundAccount();
        // The test expects a received invite request to make the bound-account message report
        // isInvite as 1.
        assertEquals("1", field(await("queryBoundAccount"), "isInvite"));
    }

    @Test
    public void deleteRequestRemovesItOnce() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        String id = FbGraph.addRequest(ANA, ME, "SEND", GIFT, null);
        clear();
        game.fbDeleteRequest(id);
        WaTestSupport.await("condition", () -> FbGraph.requests().isEmpty());
        // The same id a second time: the request is gone, so the failure message says it does not
        // exist.
        game.fbDeleteRequest(id);
        assertTrue(await("facebooklose").contains("does not exist"));
    }

    @Test
    public void shareIsPosted() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        game.share("42", "Come and see", "http://example.org/game");
        WaTestSupport.await("condition", () -> FbGraph.shares.size() == 1);
        // A share entry is [sender, link, picture URL, text], and the picture URL is built from
        // the "42" passed to share.
        assertArrayEquals(new String[] {ME, "http://example.org/game", "http://203.0.113.1:5555/42.png",
                "Come and see"}, FbGraph.shares.get(0));
    }

    @Test
    public void inviteRecordAndInstallRewardReachTheWaServer() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        game.fbAskForGift("Join", "Come and play", INVITE, friends(BEN));
        WaTestSupport.await("condition", () -> FbGraph.requests().size() == 1);
        // WaServer keys invite records as "FACEBOOK:" followed by the Facebook request id.
        String key = "FACEBOOK:" + FbGraph.requests().get(0).id;
        game.createInviteRecord(FbGraph.requests().get(0).id, Collections.singletonList(BEN));
        WaTestSupport.await("condition", () -> WaServer.invites.containsKey(key));
        assertEquals(Collections.singleton(BEN), WaServer.invites.get(key).invitedIds);

        // Ben installs the game and logs in with Facebook: his invite is rewarded once.
        FbGraph.signInDevice(BEN);
        clear();
        game.switchAccount("FACEBOOK");
        await("login_success");
        // Ben now logs in through the same game, and the first reward call succeeds. The next
        // assertion shows Ben recorded as installed.
        assertEquals("success 200", new Recorder().installReward(game).await());
        assertEquals(Collections.singleton(BEN), WaServer.invites.get(key).installed);
        // A second reward call also answers success 200, with the message that the reward has been
        // sent. Recorder.last holds the message of this latest answer.
        assertEquals("success 200 Facebook invite install reward has been sent to server.",
                new Recorder().installReward(game).await() + " " + Recorder.last);
    }

    @Test
    public void failuresReachTheCaller() {
        UnityAndroid game = UnityHarness.loginAsGuest();
        // Without a Facebook user the invite record is refused, and nothing is sent.
        clear();
        game.createInviteRecord("5", Collections.singletonList(BEN));
        assertTrue(await("facebooklose").contains("Not login"));
        assertFalse(WaServer.invites.containsKey("FACEBOOK:5"));

        // No account in the Facebook app: the login, and so the query, is cancelled.
        FbGraph.signInDevice(null);
        Recorder cancelled = new Recorder();
        WASocialProxy.queryFriends(game, "FACEBOOK", cancelled);
        assertEquals("cancel", cancelled.await());

        FbGraph.signInDevice(ME);
        Recorder unknownType = new Recorder();
        // POKE is not a request type the module knows, so it answers 400 and the message names the
        // type.
        WASocialProxy.sendRequest(game, "FACEBOOK", "POKE", "t", "m", GIFT, List.of(ANA), unknownType, "");
        assertEquals("error 400 Unsupported request type: POKE", unknownType.await() + " " + Recorder.last);
        Recorder noObject = new Recorder();
        // An empty object id is refused with 400 before anything is sent.
        WASocialProxy.sendRequest(game, "FACEBOOK", "GIFT_SEND", "t", "m", "", List.of(ANA), noObject, "");
        assertEquals("error 400", noObject.await());
        Recorder stranger = new Recorder();
        // The id 999999 is not among Mia's friends, so the request is refused. The next lines
        // confirm that no failed request reached FbGraph.
        WASocialProxy.sendRequest(game, "FACEBOOK", "GIFT_SEND", "t", "m", GIFT, List.of("999999"), stranger, "");
        assertEquals("error 400", stranger.await());
        assertTrue(Recorder.last.contains("not a friend"));
        assertTrue(FbGraph.requests().isEmpty());

        // Activity results of other request codes are left to the other components.
        assertFalse(new WAFBSocial().onActivityResult(1, Activity.RESULT_OK, null));
    }

    /**
     * The map has the shape the game passes in: string index "0" → Facebook user id.
     */
    private static HashMap<String, String> friends(String id) {
        HashMap<String, String> friends = new HashMap<>();
        friends.put("0", id);
        return friends;
    }


    /** Records one answer as "success code", "error code" or "cancel"; the message in `last`. */
    private static final class Recorder implements WACallback {
        /**
         * static so that one value is shared by every Recorder: it holds the message of the most
         * recent success or error, whichever Recorder got it. onCancel leaves it unchanged. It is
         * volatile because the callbacks may run on another thread than the test.
         */
        static volatile String last;
        private volatile String answer;

        /**
         * Returns this so a test can write new Recorder().installReward(game).await().
         */
        Recorder installReward(Activity activity) {
            WASocialProxy.inviteInstallReward(activity, "FACEBOOK", this);
            return this;
        }

        /**
         * Blocks until the first answer arrives. The answer field is never cleared, so later calls
         * return at once.
         */
        String await() {
            WaTestSupport.await("condition", () -> answer != null);
            return answer;
        }

        @Override
        public void onSuccess(int code, String message, Object result) {
            last = message;
            answer = "success " + code;
        }

        @Override
        public void onCancel() {
            answer = "cancel";
        }

        @Override
        public void onError(int code, String message, Object result, Throwable throwable) {
            last = message;
            answer = "error " + code;
        }
    }
}
