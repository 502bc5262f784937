/*
 * Routes social-feature calls from the game to a per-platform implementation that is chosen at
 * call time. Each static method asks WAComponentFactory for the component registered under a
 * platform name and the module key "SOC", casts it to WAISocial and forwards its arguments. The
 * Facebook-only methods fix the platform to "FACEBOOK". When the factory returns null,
 * callback-based methods report code 400 through onError directly on the calling thread, and from
 * signInGame onward most also write an error log tagged "_INTERFACE_3.5.2". No state is kept here,
 * and onActivityResult passes an activity result to every component registered for "SOC".
 */
package com.wa.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.social.model.WAFBGameRequestResult;
import com.wa.sdk.social.model.WAFBGraphObjectResult;
import com.wa.sdk.social.model.WAFriendsResult;
import com.wa.sdk.social.model.WAGiftingResult;
import com.wa.sdk.social.model.WAGroupResult;
import com.wa.sdk.social.model.WAInviteResult;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WARequestSendResult;
import com.wa.sdk.social.model.WAShareContent;
import com.wa.sdk.social.model.WAShareResult;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Holds only static entry points, and nothing is cached. Each call depends on what the factory
 * returns at that moment, so a component that becomes available later is picked up on the next
 * call.
 */
public class WASocialProxy {

    /**
     * Passes content, autoJudge and the raw params string through unchanged, so how autoJudge and
     * params are read is left to the component.
     */
    public static void share(Activity activity, String platform, WAShareContent content, boolean autoJudge, String params, WACallback<WAShareResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                // The message embeds the platform name: platform "X" gives Platform "X" not found
                // module named "SOC". With a null callback this method writes no log, so a missing
                // platform leaves no trace.
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            // The early return is required, because without it the null iSocial would be
            // dereferenced on the next call.
            return;
        }
        iSocial.share(activity, content, autoJudge, params, callback);
    }

    /**
     * Neither URL is checked here, so null or empty strings reach the component exactly as given.
     */
    public static void appInvite(Activity activity, String platform, String appLinkUrl, String imageUrl, WACallback<WAResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        iSocial.appInvite(activity, appLinkUrl, imageUrl, callback);
    }

    /**
     * duration is forwarded as a long with no range or unit check in this method.
     */
    public static void queryInvitableFriends(Activity activity, String platform, long duration, WACallback<WAFriendsResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        iSocial.queryInvitableFriends(activity, duration, callback);
    }

    /**
     * The callback comes before extInfo in this signature, and the forwarded call keeps the same
     * order. Adding a parameter means keeping both signatures in step.
     */
    public static void sendRequest(Activity activity, String platform, String requestType, String title, String message, String objectId, List<String> toFriends, WACallback<WARequestSendResult> callback, String extInfo) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        iSocial.sendRequest(activity, requestType, title, message, objectId, toFriends, callback, extInfo);
    }

    /**
     * toFriends is handed over as the same List reference, and it is not checked for null or empty
     * here.
     */
    public static void gameInvite(Activity activity, String platform, String title, String message, List<String> toFriends, WACallback<WAInviteResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        iSocial.gameInvite(activity, title, message, toFriends, callback);
    }

    /**
     * The collection of invited player ids is forwarded as is, so an empty collection or repeated
     * ids reach the component unchanged.
     */
    public static void createInviteRecord(Context context, String platform, String inviteId, Collection<String> invitedPlayerIds, WACallback<WAResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        iSocial.createInviteRecord(inviteId, invitedPlayerIds, callback);
    }

    /**
     * This overload has no Context argument, but its lookup, error path and forwarded call match
     * the overload above.
     */
    public static void createInviteRecord(String platform, String inviteId, Collection<String> invitedPlayerIds, WACallback<WAResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        iSocial.createInviteRecord(inviteId, invitedPlayerIds, callback);
    }

    /**
     * Only the activity and the callback reach the component, so which reward is claimed is
     * decided there.
     */
    public static void inviteInstallReward(Activity activity, String platform, WACallback<WAResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        iSocial.inviteInstallReward(activity, callback);
    }

    /**
     * eventName is forwarded unchecked, so null or empty names are not rejected here.
     */
    public static void inviteEventReward(Activity activity, String platform, String eventName, WACallback<WAResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        iSocial.inviteEventReward(eventName, callback);
    }

    /**
     * The lookup, error path and forwarded call match the Activity overload above.
     */
    public static void inviteEventReward(String platform, String eventName, WACallback<WAResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        iSocial.inviteEventReward(eventName, callback);
    }

    /**
     * Takes no duration argument, unlike queryInvitableFriends, yet reports through the same
     * WAFriendsResult type.
     */
    public static void queryFriends(Activity activity, String platform, WACallback<WAFriendsResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        iSocial.queryFriends(activity, callback);
    }

    /**
     * From here through fbDeleteRequest the platform is fixed to "FACEBOOK" in place of a
     * caller-supplied name. These calls fail with 400 whenever the factory has no Facebook SOC
     * component.
     */
    public static void queryFBGraphObjects(Activity activity, String objectType, WACallback<WAFBGraphObjectResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (iSocial == null) {
            if (callback != null) {
                // The platform is a literal in this message, so it always reads Platform
                // "FACEBOOK" not found module named "SOC".
                callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        iSocial.queryFBGraphObjects(activity, objectType, callback);
    }

    /**
     * objectId and receipts are forwarded unchanged, and an empty receipts list is not rejected
     * here.
     */
    public static void fbSendGift(Activity activity, String title, String message, String objectId, List<String> receipts, WACallback<WAGiftingResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        iSocial.fbSendGift(activity, title, message, objectId, receipts, callback);
    }

    /**
     * Takes the same arguments and error path as fbSendGift, but calls fbAskForGift on the
     * component.
     */
    public static void fbAskForGift(Activity activity, String title, String message, String objectId, List<String> receipts, WACallback<WAGiftingResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        iSocial.fbAskForGift(activity, title, message, objectId, receipts, callback);
    }

    /**
     * Only the activity is passed on, with no filter or paging argument.
     */
    public static void fbQueryReceivedGifts(Activity activity, WACallback<WAFBGameRequestResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        iSocial.fbQueryReceivedGifts(activity, callback);
    }

    public static void fbQueryAskForGiftRequests(Activity activity, WACallback<WAFBGameRequestResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        iSocial.fbQueryAskForGiftRequests(activity, callback);
    }

    /**
     * requestId is passed through unchecked, and the outcome arrives only through the WAResult
     * callback.
     */
    public static void fbDeleteRequest(Activity activity, String requestId, WACallback<WAResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        iSocial.fbDeleteRequest(activity, requestId, callback);
    }

    /**
     * From here on, a missing platform also writes an error log that names the operation. The
     * failure therefore shows up in logs even when callback is null.
     */
    public static void signInGame(Activity activity, String platform, WACallback<WAPlayer> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            // The log call runs after onError, so a callback that throws skips the log line.
            LogUtil.e("_INTERFACE_3.5.2", "Sign in game service failed: Platform \"" + platform + "\" not found");
            return;
        }
        iSocial.signInGame(activity, callback);
    }

    /**
     * There is no callback, so the log line is the only trace of a missing platform. The caller
     * cannot tell whether sign-out ran.
     */
    public static void signOutGame(String platform) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            LogUtil.e("_INTERFACE_3.5.2", "Sign out game service failed: Platform \"" + platform + "\" not found");
        } else {
            iSocial.signOutGame();
        }
    }

    /**
     * Uses if/else in place of an early return, and both branches end the method, so the error
     * path still never reaches the component.
     */
    public static void unlockAchievement(String platform, String achievementId, WACallback<WAUpdateAchievementResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("_INTERFACE_3.5.2", "Unlock achievement failed: Platform \"" + platform + "\" not found");
        } else {
            iSocial.unlockAchievement(achievementId, callback);
        }
    }

    /**
     * numSteps is forwarded as an int, so zero or negative values are not filtered here.
     */
    public static void increaseAchievement(String platform, String achievementId, int numSteps, WACallback<WAUpdateAchievementResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("_INTERFACE_3.5.2", "Increase achievement failed: Platform \"" + platform + "\" not found");
        } else {
            iSocial.increaseAchievement(achievementId, numSteps, callback);
        }
    }

    /**
     * Returns an int status in place of a callback: 400 when no component is found, otherwise the
     * component's own return value. A caller cannot tell a failed lookup from a component that
     * also returns 400.
     */
    public static int displayAchievement(Activity activity, String platform) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            LogUtil.e("_INTERFACE_3.5.2", "Display achievement failed: Platform \"" + platform + "\" not found");
            return 400;
        }
        return iSocial.displayAchievement(activity);
    }

    /**
     * Has the same argument shape as increaseAchievement but calls setStepsAchievement on the
     * component.
     */
    public static void setStepsAchievement(String platform, String achievementId, int numSteps, WACallback<WAUpdateAchievementResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("_INTERFACE_3.5.2", "Set achievement steps failed: Platform \"" + platform + "\" not found");
        } else {
            iSocial.setStepsAchievement(achievementId, numSteps, callback);
        }
    }

    public static void revealAchievement(String platform, String achievementId, WACallback<WAUpdateAchievementResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("_INTERFACE_3.5.2", "Reveal achievement failed: Platform \"" + platform + "\" not found");
        } else {
            iSocial.revealAchievement(achievementId, callback);
        }
    }

    /**
     * forceReload is passed straight through, so whether cached data is used is decided by the
     * component.
     */
    public static void loadAchievements(String platform, boolean forceReload, WACallback<WALoadAchievementResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("_INTERFACE_3.5.2", "Load achievements failed: Platform \"" + platform + "\" not found");
        } else {
            iSocial.loadAchievements(forceReload, callback);
        }
    }

    /**
     * gidList is forwarded as the same array reference, so null or empty arrays reach the
     * component unchanged.
     */
    public static void getGroupByGid(Activity activity, String platform, String[] gidList, String params, WACallback<WAGroupResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("_INTERFACE_3.5.2", "Get group by id failed: Platform \"" + platform + "\" not found");
        } else {
            iSocial.getGroupByGid(activity, gidList, params, callback);
        }
    }

    /**
     * The params string is forwarded untouched, and its format is interpreted only by the
     * component.
     */
    public static void getCurrentAppLinkedGroup(Activity activity, String platform, String params, WACallback<WAGroupResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("_INTERFACE_3.5.2", "Get Current app linked group failed: Platform \"" + platform + "\" not found");
        } else {
            iSocial.getCurrentAppLinkedGroup(activity, params, callback);
        }
    }

    public static void getCurrentUserGroup(Activity activity, String platform, String params, WACallback<WAGroupResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("_INTERFACE_3.5.2", "Get current user group failed: Platform \"" + platform + "\" not found");
        } else {
            iSocial.getCurrentUserGroup(activity, params, callback);
        }
    }

    /**
     * Answers through WACallback<Boolean>. On a missing platform this callback gets onError with
     * 400, not a false value.
     */
    public static void isCurrentUserGroupMember(Activity activity, String platform, String gid, String params, WACallback<Boolean> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("_INTERFACE_3.5.2", "Get current user if member of group failed: Platform \"" + platform + "\" not found");
        } else {
            iSocial.isCurrentUserGroupMember(activity, gid, params, callback);
        }
    }

    /**
     * The gid and params are forwarded as given, and success or failure comes back through the
     * WAResult callback.
     */
    public static void joinGroup(Activity activity, String platform, String gid, String params, WACallback<WAResult> callback) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("_INTERFACE_3.5.2", "Join group failed: Platform \"" + platform + "\" not found");
        } else {
            iSocial.joinGroup(activity, gid, params, callback);
        }
    }

    /**
     * There is no callback here. A missing platform is only logged, and the url is never handed to
     * any component.
     */
    public static void openGroupPage(Activity activity, String platform, String url, String params) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            LogUtil.e("_INTERFACE_3.5.2", "Open group page failed: Platform \"" + platform + "\" not found");
        } else {
            iSocial.openGroupPage(activity, url, params);
        }
    }

    /**
     * Only logs when the platform is missing, and no result of any kind reaches the caller.
     */
    public static void wxEntryShareInit(Activity activity, String platform) {
        WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(platform, "SOC");
        if (iSocial == null) {
            LogUtil.e("_INTERFACE_3.5.2", "wx Entry Share Init failed: Platform \"" + platform + "\" not found");
        } else {
            iSocial.wxEntryShareInit(activity);
        }
    }

    /**
     * Returns true when at least one SOC component reports that it handled the result. Every
     * registered component is tried because |= evaluates its right side on each pass. For example,
     * results false, true, false give false | true = true, and the later false keeps it true.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        // Components are found by module "SOC" through WASdkProperties in place of a platform
        // argument, so one call covers all platforms.
        Map<String, WAComponent> componentMap = WASdkProperties.getInstance().getComponentsByModule("SOC");
        // With no registered SOC components the loop body never runs and false is returned.
        Collection<WAComponent> values = componentMap.values();
        for (WAComponent component : values) {
            // Each map entry only names the platform and module, so the WAISocial is fetched from
            // the factory per entry. A null result is skipped without affecting the combined
            // value.
            WAISocial iSocial = (WAISocial) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (iSocial != null) {
                result |= iSocial.onActivityResult(requestCode, resultCode, data);
            }
        }
        return result;
    }
}
