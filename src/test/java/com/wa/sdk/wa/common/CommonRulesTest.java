/*
 * Drives the WINGA common component and proxy against the stub WA server that WaTestSupport
 * starts, checking the invite rules, runtime permission checks and the update link. The Answers
 * callback records each reply as a string in arrival order. Its next(i) polls the main looper
 * until the i-th reply exists, so each assertion waits for its asynchronous request first. The
 * invite test switches the user id between calls, so its steps have to run in the order shown.
 */
package com.wa.sdk.wa.common;

import static com.wa.sdk.wa.common.WaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.WAICommon;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    /** Collects "code" or "code:result" answers. */
    static class Answers implements WACallback {
        /**
         * Indexed by arrival order, so position i in this list matches the i-th request the test
         * sends.
         */
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onSuccess(int code, String message, Object result) {
            // A success with a String result, such as the update link, becomes e.g. "200:<link>";
            // any other success is just the code, e.g. "200".
            seen.add(result instanceof String ? code + ":" + result : String.valueOf(code));
        }

        @Override
        public void onCancel() {
            seen.add("cancel");
        }

        @Override
        public void onError(int code, String message, Object result, Throwable throwable) {
            // Errors keep only the code, so a refused invite reads as "4014" or "4021".
            seen.add(String.valueOf(code));
        }

        String next(int index) {
            // Waits until at least index+1 replies exist, so next(2), for example, waits for the
            // third reply.
            await("answer " + index, () -> seen.size() > index);
            return seen.get(index);
        }
    }

    @Test
    public void invitesNeedALoginAndAreRewardedOnce() {
        Activity activity = WaTestSupport.startSdk().get();
        WAICommon common = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
        Answers answers = new Answers();

        // With user id "-1" the invite is refused with 4014, and the second call, which has an
        // empty invitee list, answers 400.
        WASdkProperties.getInstance().setUserId("-1");
        common.createInviteRecord("FACEBOOK", "req-1", "fb-2,fb-3", answers);
        assertEquals("4014", answers.next(0));
        common.createInviteRecord("FACEBOOK", "req-1", "", answers);
        assertEquals("400", answers.next(1));

        // Once a real user id is set, creating the record succeeds and the first reward claim for
        // req-1 succeeds. A second claim for the same request answers 4021.
        WASdkProperties.getInstance().setUserId("1001");
        common.createInviteRecord("FACEBOOK", "req-1", "fb-2,fb-3", answers);
        assertEquals("200", answers.next(2));
        common.inviteEventReward("FACEBOOK", "req-1", answers);
        assertEquals("200", answers.next(3));
        common.inviteEventReward("FACEBOOK", "req-1", answers);
        assertEquals("4021", answers.next(4));

        // The invited player claims the install reward once; the status flag is kept per user.
        String key = common.getInviteRewardStatusSPKey("FACEBOOK", "fb-2");
        // Opens the preferences file that holds the reward flag, so the flag can be read before
        // and after the claim.
        WASharedPrefHelper prefs = WASharedPrefHelper.newInstance(activity, "wa_sdk_config");
        assertFalse(prefs.getBoolean(key, false));
        common.inviteInstallReward("FACEBOOK", "fb-2", "token2", "req-1", answers);
        assertEquals("200", answers.next(5));
        assertTrue(prefs.getBoolean(key, false));
        // The key depends on the invited id, so fb-3 keeps a separate flag from fb-2.
        assertFalse(key.equals(common.getInviteRewardStatusSPKey("FACEBOOK", "fb-3")));
        common.inviteInstallReward("FACEBOOK", "fb-2", "token2", "req-1", answers);
        assertEquals("4021", answers.next(6));
    }

    @Test
    public void permissionsAndTheUpdateLink() {
        Activity activity = WaTestSupport.startSdk().get();
        // The callback fills this list synchronously with entries of the form
        // "permission=granted".
        List<String> results = new ArrayList<>();
        WAPermissionCallback callback = new WAPermissionCallback() {
            @Override
            public void onRequestPermissionResult(String[] permissions, boolean[] granted) {
                results.add(permissions[0] + "=" + granted[0]);
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        };
        // Granted in advance, so the check answers at once without asking.
        shadowOf(activity).grantPermissions("android.permission.GET_ACCOUNTS");
        WACommonProxy.checkSelfPermission(activity, "android.permission.GET_ACCOUNTS", callback);
        assertEquals("android.permission.GET_ACCOUNTS=true", results.get(0));

        // Not granted: asked through the SDK's own fragment, answered as the system would.
        WACommonProxy.checkSelfPermission(activity, "android.permission.CAMERA", callback);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the camera request has still had no answer; only the earlier result is
        // present.
        assertEquals(1, results.size());
        // The proxy's result hook does not take this call (code 1, empty arrays), so the answer
        // has to come through the fragment.
        assertFalse(WACommonProxy.onRequestPermissionsResult(activity, 1, new String[0], new int[0]));
        // This is the fragment added for the request; its arguments carry the request code it
        // expects back, and -1 in the results array is the platform's value for denied.
        android.app.Fragment asking = activity.getFragmentManager().getFragments().get(0);
        asking.onRequestPermissionsResult(asking.getArguments().getInt("requestCode"),
                new String[]{"android.permission.CAMERA"}, new int[]{-1});
        assertEquals("android.permission.CAMERA=false", results.get(1));

        // Without a channel download url the link is the store page.
        Answers answers = new Answers();
        WACommonProxy.getAppUpdateLink(answers);
        assertEquals("200:https://play.google.com/store/apps/details?id=com.quaririo.warandalliances", answers.next(0));
    }
}
