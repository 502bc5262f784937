package com.wa.sdk.social;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.social.model.WAFBGameRequestResult;
import com.wa.sdk.social.model.WAFBGraphObjectResult;
import com.wa.sdk.social.model.WAFriendsResult;
import com.wa.sdk.social.model.WAGiftingResult;
import com.wa.sdk.social.model.WAGroupResult;
import com.wa.sdk.social.model.WAInviteResult;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WARankResult;
import com.wa.sdk.social.model.WARequestSendResult;
import com.wa.sdk.social.model.WAShareContent;
import com.wa.sdk.social.model.WAShareResult;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

import java.util.Collection;
import java.util.List;

/**
 * Base class for social platform adapters. Every method except onActivityResult has an empty
 * default body, so a subclass overrides only what its platform supports. Calling a method that is
 * not overridden returns at once and never invokes its callback, so a caller waiting on that
 * callback gets neither a result nor an error. onActivityResult is abstract, so each adapter must
 * decide whether an Activity result belongs to it and return true only when it handled that
 * result.
 */
public abstract class WAISocial {

    /**
     * 社交分享
     * @param activity     调用方activity
     * @param shareContent 分享内容
     * @param shareWithApi 是否通过API分享
     * @param extInfo      扩展信息
     * @param callback     回调函数
     */
    public void share(Activity activity, WAShareContent shareContent, boolean shareWithApi, String extInfo, WACallback<WAShareResult> callback){}

    /**
     * AppInvite分享
     * @param activity
     * @param appLinkUrl
     * @param previewImageUrl
     * @param callback
     */
    public void appInvite(Activity activity, String appLinkUrl, String previewImageUrl, WACallback<WAResult> callback){}

    /**
     * 查询可邀请的好友
     * @param activity
     * @param duration
     * @param callback       回调函数
     */
    public void queryInvitableFriends(Activity activity, long duration, WACallback<WAFriendsResult> callback) {}

    /**
     * 发送游戏邀请
     * @param activity             调用方activity
     * @param title                邀请标题
     * @param message              邀请信息
     * @param ids                  邀请接收人编号
     * @param callback             回调函数
     */
    public void gameInvite(Activity activity, String title, String message, List<String> ids, WACallback<WAInviteResult> callback) {}

    /**
     * 发送游戏邀请成功，上报被邀请人信息接口
     * @param requestId            邀请信息id
     * @param recipients           邀请接收人编号
     * @param callback             回调函数
     */
    public void createInviteRecord(String requestId, Collection<String> recipients, WACallback<WAResult> callback){}

    /**
     * 获取邀请安装应用奖励
     * @param activity  调用方activity
     * @param callback  回调函数
     */
    public void inviteInstallReward(Activity activity, WACallback<WAResult> callback){}

    /**
     *获取邀请事件奖励
     * @param eventName 事件名称
     * @param callback  回调函数
     */
    public void inviteEventReward(String eventName, WACallback<WAResult> callback){}

    /**
     * 查询Facebook好友和游戏应用内好友
     * @param activity  调用方activity
     * @param callback  回调接口
     */
    public void queryFriends(Activity activity, WACallback<WAFriendsResult> callback){}

    /**
     * 社交赠送礼物
     * @param activity         调用方activity
     * @param title            赠送信息
     * @param message          赠送信息
     * @param objectId         礼物对象编号
     * @param receipts         赠送好友ID的集合
     * @param callback         回调函数
     */
    public void fbSendGift(Activity activity, String title, String message, String objectId, List<String> receipts, WACallback<WAGiftingResult> callback){}

    /**
     * 社交索要礼物
     * @param activity         调用方activity
     * @param title            索要礼物信息
     * @param message          索要礼物附加信息
     * @param objectId         礼物对象编号
     * @param receipts         索要好友ID的集合
     * @param callback         回调函数
     */
    public void fbAskForGift(Activity activity, String title, String message, String objectId, List<String> receipts, WACallback<WAGiftingResult> callback){}

    /**
     * 获取收到的礼物列表
     * @param activity
     * @param callback
     */
    public void fbQueryReceivedGifts(Activity activity, WACallback<WAFBGameRequestResult> callback){}

    /**
     * 获取索要礼物的请求列表
     * @param activity
     * @param callback
     */
    public void fbQueryAskForGiftRequests(Activity activity, WACallback<WAFBGameRequestResult> callback){}

    /**
     * 删除某条请求
     * @param activity
     * @param requestId
     * @param callback
     */
    public void fbDeleteRequest(Activity activity, String requestId, WACallback<WAResult> callback){}

    /**
     * 发送请求消息接口
     * @param activity
     * @param requestType      请求类型
     * @param title            标题
     * @param message          消息内容
     * @param objectId         对象编号
     * @param receiptIds       接收人ID的集合
     * @param callback         回调函数
     * @param extInfo          扩展信息
     */
    public void sendRequest(Activity activity, String requestType, String title, String message, String objectId, List<String> receiptIds, WACallback<WARequestSendResult> callback, String extInfo){}

    /**
     * 查询Facebook Graph对象
     * @param activity
     * @param objectType
     * @param callback
     */
    public void queryFBGraphObjects(Activity activity, String objectType, WACallback<WAFBGraphObjectResult> callback){}

    /**
     * The default does nothing and never delivers a WAPlayer. The sign-in and achievement methods
     * below all follow this rule unless a subclass overrides them.
     */
    public void signInGame(Activity activity, WACallback<WAPlayer> callback) {}

    /**
     * There is no callback here, so the end of sign-out cannot be observed through this method.
     */
    public void signOutGame() {}

    /**
     * The default ignores the ID and never reports a WAUpdateAchievementResult.
     */
    public void unlockAchievement(String achievementID, WACallback<WAUpdateAchievementResult> callback) {}

    /**
     * The default does not check stepsNumber, so any rule on zero or negative steps belongs to the
     * overriding class. The callback is never called unless this method is overridden.
     */
    public void increaseAchievement(String achievementID, int stepsNumber, WACallback<WAUpdateAchievementResult> callback) {}

    /**
     * This is the only method here that reports through a return value instead of a callback. The
     * default opens nothing and returns 400, so callers should check the returned code rather than
     * assume the display happened.
     */
    public int displayAchievement(Activity activity) {
        return 400;
    }

    /**
     * As with increaseAchievement, steps is not checked here and the default never invokes the
     * callback.
     */
    public void setStepsAchievement(String achievementID, int steps, WACallback<WAUpdateAchievementResult> callback) {}

    /**
     * The default does nothing with the ID, so no result reaches the callback.
     */
    public void revealAchievement(String achievementId, WACallback<WAUpdateAchievementResult> callback) {}

    /**
     * The default ignores forceReload, and no WALoadAchievementResult is produced unless a
     * subclass overrides this method.
     */
    public void loadAchievements(boolean forceReload, WACallback<WALoadAchievementResult> callback) {}

    /**
     *按组ID获取组信息
     * @param gids
     * @param extInfo
     * @param callback
     */
    public void getGroupByGid(Activity activity, String[] gids, String extInfo, WACallback<WAGroupResult> callback) {}

    /**
     *获取当前APP关联的组
     * @param extInfo
     * @param callback
     */
    public void getCurrentAppLinkedGroup(Activity activity, String extInfo , WACallback<WAGroupResult> callback) {}

    /**
     *获取当前用户加入的组
     * @param extInfo
     * @param callback
     */
    public void getCurrentUserGroup(Activity activity, String extInfo , WACallback<WAGroupResult> callback) {}

    /**
     *判断用户是否加入某个组
     * @param activity
     * @param groupId
     * @param extInfo
     * @param callback
     */
    public void isCurrentUserGroupMember(Activity activity, String groupId, String extInfo, WACallback<Boolean> callback) {}

    /**
     *加入某个组
     * @param activity
     * @param groupId
     * @param extInfo
     * @param callback
     */
    public void joinGroup(Activity activity, String groupId, String extInfo, WACallback<WAResult> callback) {}

    /**
     *打开群组页面
     * @param activity
     * @param groupUri
     * @param extInfo
     */
    public void openGroupPage(Activity activity, String groupUri, String extInfo) {}

    /**
     * 查询初始化信息
     * @param activity
     * @param callback
     */
    public void queryInitInfoIntent(Activity activity, WACallback<String> callback){}

    /**
     * 查询用户详信息
     * @param activity
     * @param platformId
     * @param callback
     */
    public void queryUserDetail(Activity activity, String platformId, WACallback<String> callback){}

    /**
     * 邀请好友UI接口
     * @param activity
     * @param message
     * @param callback
     */
    public void inviteFriendUI(Activity activity, String message, WACallback<WAInviteResult> callback){}

    /**
     * 上传分数对外接口
     * @param activity
     * @param topnid 榜ID
     * @param score
     * @param callback
     */
    public void uploadScore(Activity activity, String topnid, String score, WACallback<Integer> callback){}

    /**
     * 查询好友排行
     * @param activity
     * @param topnid
     * @param orderby 排序
     * @param callback
     */
    public void queryRankFriend(Activity activity, String topnid, boolean orderby, WACallback<WARankResult> callback){}

    /**
     * 查询所有用户排行
     * @param activity
     * @param topnid
     * @param orderby 排序
     * @param callback
     */
    public void queryGlobalRankList(Activity activity, String topnid, boolean orderby, WACallback<WARankResult> callback){}


    /**
     * 查询排行榜UI显示
     * @param activity
     * @param topnid
     * @param callback
     */
    public void queryGlobalRankListUI(Activity activity, String topnid, WACallback<Integer> callback){}

    /**
     * 微信分享的初始化接口
     * @param activity
     */
    public void wxEntryShareInit(Activity activity){}

    /**
     * 回调Activity的结果
     *
     * @param requestCode
     *            请求代码
     * @param resultCode
     *            返回代码
     * @param data
     *            回调数据
     * @return 是否处理
     */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
