/*
 * Connects a Unity game to a native Platform SDK and to the WA user, social and tracking proxies,
 * all from inside the Unity activity. Unity calls the public methods by name. They call the SDKs,
 * and the results come back through UnitySendMessage to the "Main" object as a key, the "!(+*+)"
 * delimiter, and a payload built from addKeyMessage pairs. Activity lifecycle calls are forwarded
 * to the Platform delegate. InitSdk must finish first, because it creates ghwWaCompontent, which
 * the login and report paths read. A successful login then arms bReportFirst so that
 * ReportGameData does its work once per login.
 */
package com.quaririo.warandalliances;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.rendatix.tsdk.AppInfo;
import com.rendatix.tsdk.Component;
import com.rendatix.tsdk.ILogin;
import com.rendatix.tsdk.IPayment;
import com.rendatix.tsdk.OnRestartListener;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.UserInfo;
import com.rendatix.tsdk.plugin.ghwwa.GhwWaCompontent;
import com.rendatix.tsdk.ticket.Type;
import com.rendatix.tsdk.track.QuestCompletionEvent;
import com.rendatix.tsdk.track.StepCompletionEvent;
import com.rendatix.tsdk.track.TutorialCompletionEvent;
import com.unity3d.player.UnityPlayer;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.social.WASocialProxy;
import com.wa.sdk.social.model.WAFBGameRequestResult;
import com.wa.sdk.social.model.WAFriendsResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WARequestSendResult;
import com.wa.sdk.social.model.WAShareLinkContent;
import com.wa.sdk.social.model.WAShareResult;
import com.wa.sdk.social.model.WAUpdateAchievementResult;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UnityAndroid extends com.unity3d.player.UnityPlayerActivity {

	/**
	 * Channel name passed to Platform.login and buyProduct; Login also sends it to Unity with a
	 * "pcl_" prefix, so the default gives "pcl_ghw".
	 */
	private String SdkType = "ghw";

	/**
	 * Passed as the third SetupParams argument when InitSdk sets up the Platform.
	 */
	private int canId = 637;

	/**
	 * Starts empty and is returned unchanged by GetPushToken.
	 */
	private String device_token = "";

	/**
	 * Sent to Unity as the "isTest" value in every login_success payload.
	 */
	public String isTest = "0";

	/**
	 * Recharge rate read from the Platform app info on each successful login and sent as "rate".
	 */
	public int rate = 0;

	/**
	 * Holds "0" or "1". Login success resets it to "0", fbQueryAskForGiftRequests sets it to "1"
	 * when it sees a request for gameInviteID, and queryBoundAccount reports it as "isInvite".
	 */
	String inInvite = "0";

	/**
	 * A request object id equal to this one counts as an invite. fbAskForGift and fbSendGift then
	 * send type "INVITE" instead of "GIFT_ASK", and fbQueryAskForGiftRequests sets inInvite.
	 */
	private String gameInviteID = "158213881250440";

	/**
	 * Set true by ghw_user_createSDK. While it is false, ReportGameData sends its own ghw_login
	 * event, so a user created in this process is not logged in twice.
	 */
	private Boolean bFirstEnterGame = false;

	/**
	 * Cleared on login and before binding. queryBoundAccount then sets it to the user id of the
	 * last bound account whose platform is exactly "GOOGLE".
	 */
	String GoogleID = "";

	/**
	 * Counts automatic retries after login errors. Login retries while it is below 2, so three
	 * failed attempts in a row end in login_Error.
	 */
	private int numberLogin = 0;

	/**
	 * Armed by login success and consumed by the first ReportGameData call after it, which limits
	 * that method's queries and events to once per login.
	 */
	private boolean bReportFirst = false;

	String mAchievements = "";

	Window window;

	/**
	 * Null until InitSdk's runnable runs on the UI thread. Login and ReportGameData call
	 * getPlatform() on it to label the login and to pick the Facebook-only queries.
	 */
	GhwWaCompontent ghwWaCompontent;

	/**
	 * Registers a restart listener before the window is shown, so a Platform restart asks Unity's
	 * "Main" object to run its "ResteGame" method (spelled as the Unity side expects). It also
	 * hides the navigation bar.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(
				android.R.color.background_light);
		Platform.getInstance().setOnRestartListener(new OnRestartListener() {
			@Override
			public void onRestart() {
				Log.w("log", "resetGame");
				UnityPlayer.UnitySendMessage("Main", "ResteGame", "");
			}
		});
		hideNavigationBar();
	}

	protected String GetPushToken() {
		return device_token;
	}

	protected void PushOpen() {

	}

	protected void PushClose() {

	}

	/**
	 * This and the lifecycle overrides below call the Activity superclass first and then forward
	 * the same call to the Platform delegate, so the SDK sees every intent, pause, resume, stop
	 * and result.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Platform.getInstance().getDelegate().onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Platform.getInstance().getDelegate().onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Platform.getInstance().getDelegate().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Platform.getInstance().getDelegate().onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Platform.getInstance().getDelegate().onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Platform.getInstance().getDelegate().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Platform.getInstance().getDelegate().onDestroy();
	}

	/**
	 * super is not called, so the default back behaviour that would finish the activity does not
	 * run here; back handling is left to the Platform delegate.
	 */
	@Override
    public void onBackPressed() {
        Platform.getInstance().getDelegate().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Platform.getInstance().getDelegate().onConfigurationChanged(newConfig);
    }


	/**
	 * Sends key + "!(+*+)" + mes to Main.SDKMessage; for example ("Success", "InitSdk_success")
	 * arrives as "InitSdk_success!(+*+)Success". The two senders below use the same format but
	 * target SDKMessageFaceBook and SDKMessageQuit.
	 */
	public void SentMessageUnity(String mes,String key)
	{
		UnityPlayer.UnitySendMessage("Main", "SDKMessage",key+"!(+*+)"+mes );
	}

	public void SentMessageUnityFacebook(String mes,String key)
	{
		UnityPlayer.UnitySendMessage("Main", "SDKMessageFaceBook",key+"!(+*+)"+mes );
	}

	public void SentMessageQuitUnity(String mes,String key)
	{
		UnityPlayer.UnitySendMessage("Main", "SDKMessageQuit",key+"!(+*+)"+mes );
	}


	// Encodes one key/value pair in the delimiter format read by the Unity side.
	private String addKeyMessage(String key, String mes)
	{
		// For example, ("count", "2") gives "countk(!#!)2v(!*!)"; callers join such pairs into a
		// single payload string.
		return key+"k(!#!)"+mes+"v(!*!)";
	}

	/**
	 * Restarts the app. A background thread starts the package's launch intent with CLEAR_TOP and
	 * then kills this process, while finish() closes this activity on the calling thread.
	 */
	public void ResetGameNow() {
		Thread thread = new Thread() {
			public void run() {
				Intent resetIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
				resetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(resetIntent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}

		};
		thread.start();
		finish();
	}

	/**
	 * Logs the WA user out before exiting, so the next launch begins without that session.
	 */
	public void QuitGame()
	{
		WAUserProxy.logout();
		System.exit(0);
	}

	/**
	 * Does the setup on the UI thread. The host and the debug flag are set from constants here. On
	 * success it reports InitSdk_success and starts Login at once; on failure it sends the SDK
	 * message under InitSdk_Error.
	 */
	public void InitSdk(final int appId, final String appKey, final boolean debugMode, final String url)
	{
		runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Platform.SetupParams params = new Platform.SetupParams(appId, appKey, canId);
					params.setServiceHost("http://api.example:8080");
					params.setDebugMode(false);

					// The list holds only ghwWaCompontent. The reference is also kept in the field
					// because later login and report calls query getPlatform() on it.
					ArrayList<Component> component = new ArrayList<Component>();

					ghwWaCompontent = new GhwWaCompontent();
		            component.add(ghwWaCompontent);

					Platform.getInstance().setup(UnityAndroid.this, params, component, new Platform.SetupCallback() {
		                        @Override
		                        public void onSuccess(AppInfo appInfo) {
		                            SentMessageUnity("Success","InitSdk_success");
		                        	Login();
		                        }

		                        @Override
		                        public void onError(int rc, String message) {
		                        	SentMessageUnity(message,"InitSdk_Error");
		                        }
		                    });
				}
			}
		);
	}

	/**
	 * Runs Login on the UI thread, so Unity can start a login again after setup has already
	 * finished.
	 */
	public void OpenLoading()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Login();
			}
		});
	}

	public void Quit()
    {
    	QuitGame();
    }

	/**
	 * Turns on WA logcat output and logs in through Platform with SdkType. Success resets the
	 * per-login state and sends 11 key/value pairs under login_success. Errors retry as described
	 * for numberLogin.
	 */
	public void Login() {
		WACommonProxy.enableLogcat(UnityAndroid.this);
		Platform.getInstance().login(SdkType, new ILogin.Callback() {

            @Override
            public void onSuccess(UserInfo userInfo) {
				GoogleID = "";

				Log.w("waa", ghwWaCompontent.getPlatform());

				bReportFirst = true;
				inInvite = "0";
				rate = Platform.getInstance().getAppInfo().getRechargeRate();
				String mes = "";
				// Each line appends one pair. For example, openId 12 adds "openIdk(!#!)12v(!*!)".
				// The keys are sent exactly as spelled, including "chennel".
				mes = mes + addKeyMessage("openId", Integer.toString(userInfo.openId));
				mes = mes + addKeyMessage("isTest", isTest);
				mes = mes + addKeyMessage("session", userInfo.session);
				mes = mes + addKeyMessage("chennel", "pcl_"+SdkType);
				mes = mes + addKeyMessage("rate", String.valueOf(rate));
				mes = mes + addKeyMessage("timestamp", Long.toString(userInfo.timestamp));
				mes = mes + addKeyMessage("ip", "hub.example");
				mes = mes + addKeyMessage("sign", userInfo.sign);
				mes = mes + addKeyMessage("buyProductid", "3");
				mes = mes + addKeyMessage("sdkLoginType", ghwWaCompontent.getPlatform());
				mes = mes + addKeyMessage("loginType", userInfo.loginType);
				SentMessageUnity(mes,"login_success");
            }

            @Override
            public void onError(int i, String s) {
				Log.w("test" , s );
				// Trace: the first error makes numberLogin 1 and retries, the second makes it 2
				// and retries, and the third is sent to Unity as login_Error with the SDK's
				// message.
				if (numberLogin < 2) {
					numberLogin ++;
					Login();
				} else {
					SentMessageUnity(s,"login_Error");
				}
            }
        });
	}

	/**
	 * Sends the given tip id unchanged to Unity, under "facebookTIPS" through SDKMessageFaceBook.
	 */
	private void ShowTips(String id) {
		String mes = "";
		mes = mes + addKeyMessage("tips", id);
		SentMessageUnityFacebook(mes,"facebookTIPS");
	}

	/**
	 * Clears GoogleID and opens WA account binding. Success refreshes the bound list, which may
	 * set GoogleID again, and then shows a success tip; errors show a different tip; cancel and
	 * the intermediate callbacks do nothing.
	 */
	public void bindingAccount(final String bindingChannel, String bindingPlatForm)
	{
		GoogleID="";

		WAUserProxy.bindingAccount(
				UnityAndroid.this,
				bindingChannel,
				bindingPlatForm,
				new WABindCallback() {
					@Override
					public void onLoginAccount(String platform) {
					}

					@Override
					public void onBindingAccount(String platform, String bindingPlatform) {
					}

					@Override
					public void onSuccess(int code, String platform, WABindResult result) {
					queryBoundAccount();
						ShowTips("1905044");
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(int code, String platform, WABindResult result, Throwable e) {
						ShowTips("1905045");
					}
				});
	}

	/**
	 * Builds isInvite and count, then platformUserId_i and platform_i for each account. Two
	 * accounts give isInvite, count=2, platformUserId_0, platform_0, platformUserId_1 and
	 * platform_1. Errors and cancel send nothing to Unity.
	 */
	public void queryBoundAccount()
	{
		WAUserProxy.queryBoundAccount(new WACallback<WAAccountResult>() {
				@Override
				public void onSuccess(int code, String message, WAAccountResult result) {

					String mes = "";
					mes = mes + addKeyMessage("isInvite", inInvite);
					mes = mes + addKeyMessage("count", String.valueOf(result.getAccounts().size()));
					for (int i=0;i<result.getAccounts().size();i++)
					{
						mes = mes + addKeyMessage("platformUserId_"+String.valueOf(i), result.getAccounts().get(i).getPlatformUserId());
						mes = mes + addKeyMessage("platform_"+String.valueOf(i), result.getAccounts().get(i).getPlatform());

						if (result.getAccounts().get(i).getPlatform().equals("GOOGLE"))
						{
							GoogleID = result.getAccounts().get(i).getPlatformUserId();
						}
					}
					SentMessageUnityFacebook(mes, "queryBoundAccount");
				}

				@Override
				public void onCancel() {

				}

				@Override
				public void onError(int code, String message, WAAccountResult result, Throwable e) {
				}

			});
	}

	/**
	 * On success it refreshes the bound-account list before showing the success tip, so Unity
	 * receives the new list; on error it shows only the failure tip.
	 */
	public void unBindAccount(String platform, String platformUserId)
	{
		WAUserProxy.unBindAccount(platform, platformUserId, new WACallback<WAResult>() {
			@Override
			public void onSuccess(int code, String message, WAResult result) {
				queryBoundAccount();
				ShowTips("1905046");
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(int code, String message, WAResult result, Throwable e) {
				ShowTips("1905047");
			}
		});
	}

	/**
	 * Only tracks an event. Exactly "FACEBOOK" tracks switchAccountfacebook, and any other channel
	 * string tracks switchAccountgoogle.
	 */
	public void switchAccount(String bindingChannel)
	{
		Log.w("waa", bindingChannel);
		if (bindingChannel.equals("FACEBOOK"))
		{
			CustomEvent("switchAccountfacebook","");
		} else {
			CustomEvent("switchAccountgoogle","");
		}
	}

	public void createNewAccount()
	{
		CustomEvent("createNewAccount","");
	}

	/**
	 * Both account-change callbacks are empty, so changes made in the manager are not sent to
	 * Unity from here.
	 */
	public void openAccountManager()
	{
		WAUserProxy.openAccountManager(UnityAndroid.this, new WAAccountCallback() {
			@Override
			public void onLoginAccountChanged(WALoginResult result) {
			}

			@Override
			public void onBoundAccountChanged(boolean autoLogin, WABindResult result) {
			}
		});
	}

	/**
	 * Does its work only on the first call after each login. On the FACEBOOK platform the friend
	 * lists and the bound list are queried before the report; on other platforms the bound list is
	 * queried after it. queryBoundAccount therefore runs once either way. rEnterServerTime is the
	 * value given to ghw_login as its level.
	 */
	public void ReportGameData(String rid, String rname, String rlevel, String rarea, int rEnterServerTime)
	{
		if (bReportFirst == true) {
			bReportFirst = false;
			Log.w("waa","登陆类型。。。。。。。。。。。。。。。。。。");

			if (ghwWaCompontent.getPlatform().equals("FACEBOOK") ) {
				queryInvitableFriends();
				queryFriends();
				queryBoundAccount();
			}

        	Platform.getInstance().reportGameData(rid,rname,rlevel,rarea,rEnterServerTime);
			if (bFirstEnterGame == false) {
				ghw_login(rEnterServerTime);
			}

			if (ghwWaCompontent.getPlatform().equals("FACEBOOK") == false ) {
				queryBoundAccount();
			}
		}
	}

	/**
	 * This and the next two methods wrap a single value into the matching Platform track event and
	 * send it right away.
	 */
	public void SetCompletionEvent(String mes) {
		StepCompletionEvent ev = new StepCompletionEvent();
		ev.setStepName(mes);
		Platform.getInstance().trackEvent(ev);
	}

	public void QuestCompletionEvent(String questName, int questId) {
		QuestCompletionEvent ev = new QuestCompletionEvent();
		ev.setQuestId(questId);
		ev.setQuestName(questName);
		Platform.getInstance().trackEvent(ev);
	}

	public void TutorialCompletionEvent(String stepName) {

		TutorialCompletionEvent ev = new TutorialCompletionEvent();
		ev.setStepName(stepName);
		Platform.getInstance().trackEvent(ev);
	}

	/**
	 * Sends the given value to Unity under "Achievements", wrapped as the single pair
	 * mAchievements.
	 */
	private void infoAchievements(String mes) {
		String mesmes = "";
		mesmes = mesmes + addKeyMessage("mAchievements", mes);
		SentMessageUnityFacebook(mesmes,"Achievements");

	}

	/**
	 * Signs in to the "GOOGLE" game service, and on success shows the achievement screen and
	 * unlocks the ids read from keys "0" to size-1. For example, {"0":"a","1":"b"} unlocks a and
	 * then b. Only a cancelled unlock reports "false" to Unity.
	 */
	public void unlockAchievement(final HashMap<String, String> gtlheaderDic)
	{
		WASocialProxy.signInGame(UnityAndroid.this, "GOOGLE", new WACallback<WAPlayer>() {
			@Override
			public void onSuccess(int code, String message, WAPlayer result) {
				WASocialProxy.displayAchievement( Platform.getInstance().getActivity(), "GOOGLE");
				Log.w("waa","dddddddddddddddddddddddddddddddddddddddddddd");

				Log.w("waa", result.getPlayerId());
				for ( int i = 0; i < gtlheaderDic.size(); i ++) {
					final String achievementId = gtlheaderDic.get(String.valueOf(i));
					WASocialProxy.unlockAchievement("GOOGLE", achievementId,
					new WACallback<WAUpdateAchievementResult>() {
						@Override
						public void onSuccess(int code, String message, WAUpdateAchievementResult result) {
						}

						@Override
						public void onCancel() {
							infoAchievements("false");
						}

						@Override
						public void onError(int code, String message, WAUpdateAchievementResult result, Throwable e) {
						}
					});
				}
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(int code, String message, WAPlayer result, Throwable e) {
			}
		});
	}

	/**
	 * Opens the English help page unless inGhw is exactly "1".
	 */
	public void ShowHelp(String inGhw,HashMap<String, String> infoDic)
	{
		if (!inGhw.equals("1")) {
			Platform.getInstance().openHelp(Platform.LangType.en);
		}
	}


	/**
	 * Tracks a ghw_login WA event with the given number stored as "level".
	 */
	private void ghw_login(int playerLevel)
	{

		WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_login").addDefaultEventValue("level",playerLevel).build();
        WATrackProxy.trackEvent(UnityAndroid.this, event);

		Log.w("waa","ghw_login");
	}

	/**
	 * Sends ghw_login with level 0 and then ghw_user_create, whose registerTime is the current
	 * Platform user's timestamp, so it needs a logged-in user. Setting bFirstEnterGame stops
	 * ReportGameData from sending a second ghw_login.
	 */
	private void ghw_user_createSDK(String userName, long timeStamp)
	{
		ghw_login(0);
		long loginTimeStamp = Platform.getInstance().getCurrentUser().timestamp;
		bFirstEnterGame = true;
		WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_user_create").addDefaultEventValue("nickname",userName).addDefaultEventValue("registerTime",loginTimeStamp).build();
        WATrackProxy.trackEvent(UnityAndroid.this, event);

		Log.w("waa","ghw_user_create");
	}

	/**
	 * Tracks the server id given as rarea under "serverId".
	 */
	private void ghw_user_import(String rarea)
	{
		WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_user_import").addDefaultEventValue("serverId",rarea).build();
        WATrackProxy.trackEvent(UnityAndroid.this, event);
		Log.w("waa","ghw_user_import");
	}

	/**
	 * approach and goldType are always sent as "0"; only the two amounts vary.
	 */
	public void ghw_gold_update(int amount, int currentAmount)
	{
		WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_gold_update")
		.addDefaultEventValue("approach","0")
		.addDefaultEventValue("goldType","0")
		.addDefaultEventValue("amount",amount)
		.addDefaultEventValue("currentAmount",currentAmount)
		.build();
        WATrackProxy.trackEvent(UnityAndroid.this, event);

		Log.w("waa","ghw_gold_update");
	}

	/**
	 * Forwards the four task fields unchanged into a ghw_task_update event.
	 */
	public void ghw_task_update(String taskId,String taskName,String taskType,int taskStatus)
	{
		WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_task_update")
		.addDefaultEventValue("taskId",taskId)
		.addDefaultEventValue("taskName",taskName)
		.addDefaultEventValue("taskType",taskType)
		.addDefaultEventValue("taskStatus",taskStatus)
		.build();
        WATrackProxy.trackEvent(UnityAndroid.this, event);

		Log.w("waa","ghw_task_update");
	}

	/**
	 * Sets the WA server id before any of the events below are tracked. The events follow in this
	 * order: ghw_login(0), ghw_user_create, ghw_self_A, ghw_user_import.
	 */
	public void ghw_user_create(String userName, long timeStamp, String rarea)
   	{
		WACoreProxy.setServerId(rarea);
		ghw_user_createSDK(userName,timeStamp);
		CustomEventGHW("A");
		ghw_user_import(rarea);
   	}

	/**
	 * roleType is fixed at 1, and the level argument is sent under "vip".
	 */
	public void ghw_user_info_update(String name, int level)
	{
		WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_user_info_update")
		.addDefaultEventValue("roleType",1)
		.addDefaultEventValue("nickname",name)
		.addDefaultEventValue("vip",level)
		.build();
		WATrackProxy.trackEvent(UnityAndroid.this, event);

		Log.w("waa","ghw_user_info_update");
	}

	/**
	 * Tracks a ghw_initiated_purchase event with no values.
	 */
	public void ghw_initiated_purchase()
	{
		WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_initiated_purchase").build();
        WATrackProxy.trackEvent(UnityAndroid.this, event);

		Log.w("waa","ghw_initiated_purchase");
	}

	public void ghw_purchase(String product, float price, int playerLevel) {}

	/**
	 * Prefixes the name, so "A" is tracked as "ghw_self_A".
	 */
	private void CustomEventGHW(String eventName)
	{
		WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_self_"+eventName).build();
		WATrackProxy.trackEvent(UnityAndroid.this, event);

		Log.w("waa",eventName);
	}

	/**
	 * Tracks a Platform event named customs with the one-entry map {customs: customsinfo}. A few
	 * names are also copied into WA events; for example, ("Monster", "") also tracks ghw_self_C.
	 * "Put_out_the_fire" matches but adds no WA event.
	 */
	public void CustomEvent(String customs,
	                        	String customsinfo)
	{
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put(customs,  customsinfo);
		Platform.getInstance().trackEvent(customs,params);


		if (customs.equals("Put_out_the_fire")) {
		} else if (customs.equals("Slot_Machine_1")) {
			CustomEventGHW("B");
		} else if (customs.equals("Monster")) {
			CustomEventGHW("C");
		} else if (customs.equals("Research")) {
			CustomEventGHW("D");
		} else if (customs.equals("Daily activity_1")) {
			CustomEventGHW("E");
		}
	}




	/**
	 * Logs out first and then clears the cached login, so the next Login cannot reuse the old
	 * session.
	 */
	public void clearLoginCache()
	{
		WAUserProxy.logout();
		WAUserProxy.clearLoginCache();
	}

    /**
     * Files the name and content as a BUG-type ticket through the Platform ticket system.
     */
    public void SentTicketSystem(String name, String contect)
    {
		Platform.getInstance().getTicketSystem().createTicket(Type.BUG, name, contect);
    }


	/**
	 * Reads the friend ids from keys "0" to size-1 of freindsDic. An ObjectID equal to
	 * gameInviteID sends an INVITE, and any other id sends GIFT_ASK. None of the callbacks report
	 * to Unity.
	 */
	public void fbAskForGift(String title, String contect, String ObjectID, HashMap<String, String> freindsDic)
	{
		Log.w("waa", ObjectID);
		Log.w("waa","请求帮助");

		List<String> ids = new ArrayList<>();
        for (int i=0;i<freindsDic.size();i++)
        {
        	ids.add(freindsDic.get(String.valueOf(i)));
        }
		String type="GIFT_ASK";
		if (ObjectID.equals(gameInviteID))
		{
			type="INVITE";
		}

        WASocialProxy.sendRequest(Platform.getInstance().getActivity(), "FACEBOOK",type, title, contect, ObjectID, ids, new WACallback<WARequestSendResult>() {
            @Override
            public void onSuccess(int code, String message, WARequestSendResult result) {

            }

			@Override
            public void onCancel() {
            }

            @Override
            public void onError(int code, String message, WARequestSendResult result, Throwable e) {
            }
        }, "Eof");
	}


    /**
     * Sends count plus, for each request, id_i (the sender) and objectid_i in lower case. Any
     * error sends an empty "facebooklose" message.
     */
    public void fbQueryReceivedGifts() {
		Log.w("waa","查询收到的礼物");

		WASocialProxy.fbQueryReceivedGifts(UnityAndroid.this, new WACallback<WAFBGameRequestResult>() {

            @Override
            public void onSuccess(int code, String message, WAFBGameRequestResult result) {
				String mes = "";
				mes = mes + addKeyMessage("count", String.valueOf(result.getRequests().size()));
				for ( int i =0; i<result.getRequests().size(); i ++)
				{
					mes = mes + addKeyMessage("id_"+String.valueOf(i), result.getRequests().get(i).getFrom().getId());
					Log.w("waa", result.getRequests().get(i).getFrom().getId());
					mes = mes + addKeyMessage("objectid_" +String.valueOf(i), result.getRequests().get(i).getObject().getId());
					Log.w("waa", result.getRequests().get(i).getObject().getId());
				}
				SentMessageUnityFacebook(mes,"fbQueryReceivedGifts");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int code, String message, WAFBGameRequestResult result, Throwable e) {
				SentMessageUnityFacebook("","facebooklose");
            }
        });
    }


    /**
     * Only requests whose object id is in the fixed five-id list are added. count is still the
     * total number of requests, and entries keep their original index. For example, three requests
     * where only the third matches give count=3, id_2 and objectId_2. Nothing is sent when no
     * request matches.
     */
    public void fbQueryAskForGiftRequests() {
		Log.w("waa","查询帮忙请求");

		WASocialProxy.fbQueryAskForGiftRequests(UnityAndroid.this, new WACallback<WAFBGameRequestResult>() {

            @Override
            public void onSuccess(int code, String message, WAFBGameRequestResult result) {

				if (result != null)
				{
					if (result.getRequests() != null) {
			 			Log.w("waa", "查询帮忙请求 数据不为空");

						if ( result.getRequests().size() >= 1) {
			 			Log.w("waa", String.valueOf(result.getRequests().size()));
							String mes = "";
							int number = 0;
							mes = mes + addKeyMessage("count", String.valueOf(result.getRequests().size()));
							for ( int i =0; i < result.getRequests().size(); i ++)
							{
								if (result.getRequests().get(i) != null && result.getRequests().get(i).getObject() != null) {
									String objectIDf = result.getRequests().get(i).getObject().getId();

									// An invite request sets inInvite but adds no entry; one other
									// fixed id is skipped without logging.
									if (objectIDf.equals(gameInviteID)) {
										inInvite = "1";
									} else if (objectIDf.equals("994170567347474")) {

									} else {
										Log.w("waa", objectIDf);
										if (objectIDf.equals("1654953284794875") ||
											objectIDf.equals("1788871118024709") ||
											objectIDf.equals("298565200501815") ||
											objectIDf.equals("1112425395472007") ||
											objectIDf.equals("1140675165978779")) {
											if (result.getRequests().get(i).getFrom() != null) {
												if (result.getRequests().get(i).getFrom().getId()!= null) {
													mes = mes + addKeyMessage("id_"+String.valueOf(i), result.getRequests().get(i).getFrom().getId());
													Log.w("waa", result.getRequests().get(i).getFrom().getId());
													mes = mes + addKeyMessage("objectId_"+String.valueOf(i), result.getRequests().get(i).getObject().getId());
													Log.w("waa", result.getRequests().get(i).getObject().getId());
													number ++;
												}
											}
										}
									}
								}
							}

							Log.w("waa", " 接收到礼物................");
							if (number > 0) {
								SentMessageUnityFacebook(mes,"fbQueryAskForGiftRequests");
							}
							Log.w("waa", " inInvite................");
							}
						}
					}
            }

            @Override
            public void onCancel() {
            }


			@Override
            public void onError(int code, String message, WAFBGameRequestResult result, Throwable e) {
				SentMessageUnityFacebook(message,"facebooklose");
            }
		});
	}

	/**
	 * Sends a request to one friend, picking INVITE or GIFT_ASK from the object id in the same way
	 * as fbAskForGift.
	 */
	public void fbSendGift(String title, String contect, String freind, String objectID)
	{
		Log.w("waa","帮忙请求。。。。。。。。。。。。。。。。。。。。。。。");
        List<String> ids = new ArrayList<>();
        ids.add(freind);

		String type="GIFT_ASK";
		if (objectID.equals(gameInviteID))
		{
			type="INVITE";
		}

    	WASocialProxy.sendRequest(UnityAndroid.this, "FACEBOOK", type, title, contect, objectID, ids, new WACallback<WARequestSendResult>() {
            @Override
            public void onSuccess(int code, String message, WARequestSendResult result) {
			}

            @Override
            public void onCancel() {

		    }

            @Override
            public void onError(int code, String message, WARequestSendResult result, Throwable e) {

            }
        }, "Eof");
	}


	/**
	 * Errors go through SDKMessage, not the Facebook channel, under "facebooklose".
	 */
	public void fbDeleteRequest(String objectID)
	{
		Log.w("waa","请除消息。。。。。。。。。。。。。。。。。。。。。。。");

		WASocialProxy.fbDeleteRequest(UnityAndroid.this, objectID, new WACallback<WAResult>() {

            @Override
            public void onSuccess(int code, String message, WAResult result) {

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int code, String message, WAResult result, Throwable e) {
				SentMessageUnity(message,"facebooklose");
            }
		});
	}

	/**
	 * Records that sendId invited the recId list on FACEBOOK. Only errors reach Unity, through
	 * SDKMessage.
	 */
	public void createInviteRecord(String sendId, List<String> recId)
	{
		WASocialProxy.createInviteRecord(UnityAndroid.this, "FACEBOOK", sendId, recId, new WACallback<WAResult>() {

            @Override
            public void onSuccess(int code, String message, WAResult result) {

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int code, String message, WAResult result, Throwable e) {
				SentMessageUnity(message,"facebooklose");
            }
		});
	}

	public void inviteInstallReward() {}

	/**
	 * count is the total number of friends. Entries are added only for friends whose id, name and
	 * picture are all non-null, indexed by their original position, so the indexes can have gaps.
	 */
	public void queryFriends()
	{
		Log.w("waa","查询游戏内的好友。。。。。。。。。。。。。。。。。。。。。。。");
		WASocialProxy.queryFriends(UnityAndroid.this, "FACEBOOK", new WACallback<WAFriendsResult>() {

            @Override
            public void onSuccess(int code, String message, WAFriendsResult result) {
				String mes = "";
				mes = mes + addKeyMessage("count", String.valueOf(result.getFriends().size()));
				for ( int i =0; i<result.getFriends().size(); i ++)
				{
					if (result.getFriends().get(i) != null)
					{
						if (result.getFriends().get(i).getId() != null)
						{
							if (result.getFriends().get(i).getName() != null)
							{
								if (result.getFriends().get(i).getPicture() != null)
								{
									mes = mes + addKeyMessage("id_"+String.valueOf(i), result.getFriends().get(i).getId());
									Log.w("waa", result.getFriends().get(i).getId());
									mes = mes + addKeyMessage("name_"+String.valueOf(i), result.getFriends().get(i).getName());
									mes = mes + addKeyMessage("imageUrl_"+String.valueOf(i), result.getFriends().get(i).getPicture());
								}
							}
						}
					}
				}
				SentMessageUnityFacebook(mes,"queryFriends");
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(int code, String message, WAFriendsResult result, Throwable e) {
				SentMessageUnity(message,"facebooklose");
            }
        });
	}

	/**
	 * Unlike queryFriends, it sends one separate queryInvitableFriends message per complete
	 * friend, using the keys id, name and imageUrl with no index.
	 */
	public void queryInvitableFriends()
	{
		Log.w("waa","查询可邀请好友。。。。。。。。。。。。。。。。。。。。。。。");
		WASocialProxy.queryInvitableFriends(UnityAndroid.this, "FACEBOOK", 0L, new WACallback<WAFriendsResult>() {

            @Override
            public void onSuccess(int code, String message, WAFriendsResult result) {

				for ( int i =0; i<result.getFriends().size(); i ++)
				{
					if (result.getFriends().get(i) != null)
					{
						if (result.getFriends().get(i).getId() != null)
						{
							if (result.getFriends().get(i).getName() != null)
							{
								if (result.getFriends().get(i).getPicture() != null)
								{
									String mes = "";
									mes = mes + addKeyMessage("id", result.getFriends().get(i).getId());
									Log.w("waa", result.getFriends().get(i).getId());
									mes = mes + addKeyMessage("name", result.getFriends().get(i).getName());
									mes = mes + addKeyMessage("imageUrl", result.getFriends().get(i).getPicture());
									SentMessageUnityFacebook(mes, "queryInvitableFriends");
								}
							}
						}
					}
				}
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(int code, String message, WAFriendsResult result, Throwable e) {
				SentMessageUnityFacebook(message,"facebooklose");
            }
        });
	}

    /**
     * Builds the image URI from a fixed host and otherID + ".png". The information text serves as
     * both the description and the share message, and webSite is the link.
     */
    public void share(String otherID, String information, String webSite)
    {
		Log.w("waa","分享。。。。。。。。。。。。。。。。。。。。。。。");
		Log.w("waa", otherID);
		Log.w("waa", information);
		String theURL = "http://203.0.113.1:5555/"+otherID+".png";

		WAShareLinkContent content = new WAShareLinkContent.Builder().setImageUri(Uri.parse(theURL)).setContentDescription(information).setContentUri(Uri.parse(webSite)).build();

        WASocialProxy.share(UnityAndroid.this, "FACEBOOK", content, false, information, new WACallback<WAShareResult>() {
            @Override
            public void onSuccess(int code, String message, WAShareResult result) {

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int code, String message, WAShareResult result, Throwable e) {
				SentMessageUnity(message,"facebooklose");
            }
        });

    }


    /**
     * Passes the product and reserved values unchanged to the Platform purchase on SdkType, and
     * reports recharge_success or recharge_error to Unity.
     */
    public void buyProduct(final String product, final String reserved1, final String reserved2, final String reserved3)
    {
		Platform.getInstance().buyProduct(SdkType , product, reserved1, reserved2, reserved3, new IPayment.Callback() {
			@Override
			public void onSuccess() {
				SentMessageUnity("Success","recharge_success");
			}

			@Override
			public void onError(int rc, String message) {
				SentMessageUnity(message, "recharge_error");
			}
		});
    }



    // Immersive sticky mode on API 19+, low profile on older versions.
    public void hideNavigationBar() {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN;

        if (Build.VERSION.SDK_INT >= 19) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
       	// The system can clear these flags, so onWindowFocusChanged and onKeyUp apply them again.
       	getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Hides the bars again whenever the window regains focus, for example after a dialog or after
     * returning to the app.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    /**
     * Releasing a volume key brings the bars back, so they are hidden again. Returning false
     * reports every key-up as not handled, whatever super returned.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            hideNavigationBar();
        }
        return false;
    }
}
