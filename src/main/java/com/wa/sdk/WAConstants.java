/*
 * Holds the shared string and int constants of the SDK: channel names, module codes, and user,
 * payment and social values. Channel and module strings are passed together to component lookups,
 * as the app-wall proxy does with CHANNEL_WA and MODULE_APP_WALL. Channel names also key the
 * per-channel event names and values that tracking reads from an event.
 */
package com.wa.sdk;

public class WAConstants {
	/**
	 * Log tag passed to LogUtil by the proxies, for example when the app-wall module cannot be
	 * created.
	 */
	public static final String TAG = "_INTERFACE_3.5.2";
	
	public static final String TWD = "TWD";

	/**
	 * WA SDK
	 */
	public static final String CHANNEL_WA = "WINGA";
	/**
	 * Google
	 */
	public static final String CHANNEL_GOOGLE = "GOOGLE";
	/**
	 * Apple
	 */
	public static final String CHANNEL_APPLE = "APPLE";
	/**
	 * Facebook
	 */
	public static final String CHANNEL_FACEBOOK = "FACEBOOK";
	/**
	 * AppsFlyer
	 */
	public static final String CHANNEL_APPSFLYER = "APPSFLYER";
	/**
	 * Chartboost
	 */
	public static final String CHANNEL_CHARTBOOST = "CHARTBOOST";
	/**
	 * UC
	 */
	public static final String CHANNEL_UC = "UC";
	/**
	 * 360
	 */
	public static final String CHANNEL_360 = "360";
	/**
	 * Baidu
	 */
	public static final String CHANNEL_BAIDU = "BAIDU";
	/**
	 * WebPay
	 */
	public static final String CHANNEL_WEBPAY = "WEBPAY";
	/**
	 * VK
	 */
	public static final String CHANNEL_VK = "VK";
	
	/**
	 * Short module codes; WAComponentFactory.createComponent takes one of these together with a
	 * channel name to build a component.
	 */
	public static final String MODULE_CORE = "CORE";
	public static final String MODULE_COMMON = "CMN";
	public static final String MODULE_USER = "USR";
	public static final String MODULE_PAY = "PAY";
	public static final String MODULE_TRACK = "TRA";
	public static final String MODULE_SOCIAL = "SOC";
	public static final String MODULE_APP_WALL = "APW";
	public static final String MODULE_HOT_UPDATE = "HUP";

	/*
	 * User module.
	 */
	/**
	 * MALE 1.
	 */
	public static final int GENDER_MALE = 1;
	/**
	 * FEMALE 0.
	 */
	public static final int GENDER_FEMALE = 0;
	/**
	 * UNKNOWN 2.
	 */
	public static final int GENDER_UNKNOWN = 2;

	public static final int LOGIN_FLOW_TYPE_DEFAULT = 1;
	public static final int LOGIN_FLOW_TYPE_REBIND = 2;

	/*
	 * Payment module.
	 */
	/**
	 * CNY
	 */
	public static final String CURRENCY_CNY = "CNY";
	/**
	 * USD
	 */
	public static final String CURRENCY_USD = "USD";
	/**
	 * EUR
	 */
	public static final String CURRENCY_EUR = "EUR";
	/**
	 * JPY
	 */
	public static final String CURRENCY_JPY = "JPY";
	/**
	 * KRW
	 */
	public static final String CURRENCY_KRW = "KRW";
	/**
	 * KPW
	 */
	public static final String CURRENCY_KPW = "KPW";
	/**
	 * GBP
	 */
	public static final String CURRENCY_GBP = "GBP";
	/**
	 * VND
	 */
	public static final String CURRENCY_VND = "VND";
	/**
	 * HKD
	 */
	public static final String CURRENCY_HKD = "HKD";
	/**
	 * BRL
	 */
	public static final String CURRENCY_BRL = "BRL";
	/**
	 * CAD
	 */
	public static final String CURRENCY_CAD = "CAD";

	/**
	 * Pay channel status uses 1 for open and -1 for closed, so zero matches neither state.
	 */
	public static final int PAY_CHANNEL_STATUS_OPEN = 1;
	public static final int PAY_CHANNEL_STATUS_CLOSED = -1;

	/**
	 * Int codes separating a native payment flow (1) from one run in a web view (2).
	 */
	public static final int PAY_METHOD_NATIVE = 1;
	public static final int PAY_METHOD_WEBVIEW = 2;

	/*
	 * Social module.
	 */
	public static final String FB_PERMISSION_PUBLIC_PROFILE = "public_profile";
	/**
	 * Facebook permission names kept in the lowercase form that platform uses, alongside
	 * public_profile above.
	 */
	public static final String FB_PERMISSION_USER_FRIENDS = "user_friends";
	public static final String FB_PERMISSION_PUBLISH_ACTIONS = "publish_actions";

	/**
	 * Request type names for social requests: an invite, asking for a gift, sending a gift and a
	 * plain request.
	 */
	public static final String REQUEST_INVITE = "INVITE";
	public static final String REQUEST_GIFT_ASK = "GIFT_ASK";
	public static final String REQUEST_GIFT_SEND = "GIFT_SEND";
	public static final String REQUEST_REQUEST = "REQUEST";

	/**
	 * Private constructor keeps this constant holder from being instantiated.
	 */
	private WAConstants() {

	}
}
