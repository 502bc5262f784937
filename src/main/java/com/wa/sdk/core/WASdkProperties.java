/*
 * Holds, as one process-wide instance, the SDK's configuration and the current device and player
 * state. initialize reads a config XML from assets into a platform-to-module component table,
 * reads app id, key and base URL from manifest meta-data, and collects device identifiers, a
 * terminal-info JSON and a fresh session id. It completes at most once successfully. Player
 * setters and logout change in-memory state, while tracking, patch and client-id values persist
 * through a shared-preferences helper. The preference-backed getters expect initialize to have run
 * first, and the enable checks fall back to fixed defaults when it has not.
 */
package com.wa.sdk.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.track.WAITrack;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SDK服务相关信息类
 *
 */
public final class WASdkProperties {

    public static final String SDK_ID = "com.wa.sdk";

    public static final String DEFAULT_PLATFORM = "android";
    public static final String META_KEY_SDK_APP_ID = "com.wa.sdk.APP_ID";
    public static final String META_KEY_SDK_APP_KEY = "com.wa.sdk.APP_KEY";
    public static final String META_KEY_SDK_CHANNEL = "com.wa.sdk.CHANNEL";
    public static final String META_KEY_SDK_HTTP_BASE_URL = "com.wa.sdk.HTTP_BASE_URL";
    public static final String META_KEY_TRACK_BASE_URL = "com.wa.sdk.track.BASE_URL";
    /**
     * "-1" marks that no user id or game user id is set; isLogin compares against it and logout
     * restores it.
     */
    public static final String VALUE_INVALID = "-1";
    public static final String VALUE_ORGANIC = "_organic";
    /**
     * "_unknown" marks device or player values not yet known; isOnServer compares against it and
     * initialize assigns it as the device-id fallback.
     */
    public static final String VALUE_UNKNOWN = "_unknown";
    private static final String SDK_CONFIG_FILE = "wa_sdk_config.xml";
    private static WASdkProperties mInstance = null;
    /**
     * The outer key is the platform and the inner key is the module, both sorted. It is filled
     * only from the assets config in initialize and is guarded by its own lock in the lookup
     * methods.
     */
    private final SortedMap<String, SortedMap<String, WAComponent>> mSupportedComponents = new TreeMap<>();
    private final String SP_KEY_ENABLE_TRACKING = "sdk_enable_tracking";
    private WASharedPrefHelper mSdkConfigSPHelper;
    private String mSdkAppId;
    private String mSdkAppKey;

    /**
     * 分配的base url
     */
    private String mSdkBaseUrl;
    /**
     * SDK指纹Id
     */
    private String mSdkFingerId = VALUE_UNKNOWN;

    private String mOS = DEFAULT_PLATFORM;

    private int mOSVersion = Build.VERSION.SDK_INT;

    private String mClientModel = Build.MODEL;

    private String mAppPackageName = "";

    private int mPublishAppVer;

    private String mAndroidId = VALUE_UNKNOWN;
    private String mClientId = VALUE_UNKNOWN;
    private String mDeviceId = VALUE_UNKNOWN;
    private String mMac = VALUE_UNKNOWN;
    private String mUserId = VALUE_INVALID;
    private String mGameUserId = VALUE_INVALID;
    private String mServerId = VALUE_UNKNOWN;
    /**
     * Boxed, and unboxed by getLevel; logout resets it to 0.
     */
    private Integer mLevel = 0;
    private String mSessionId = VALUE_UNKNOWN;
    private String mChannel = "";
    /**
     * Loaded from login preferences in initialize; setLoginFlowType keeps the field and the stored
     * value in step.
     */
    private int mLoginFlowType = WAConstants.LOGIN_FLOW_TYPE_DEFAULT;
    private WASharedPrefHelper mLoginSPHelper;

    public boolean mDebugMode = false;

    /**
     * Set only at the very end of initialize, so an exception part-way leaves it false and a later
     * call runs the whole sequence again.
     */
    private boolean mInitialized = false;


    /**
     * JSON text built once during initialize; later level or session changes are not reflected in
     * it.
     */
    private String mCollectionInfo = "";

    /**
     * 构造方法
     */
    private WASdkProperties() {
    }

    /**
     * Creates the instance lazily under the class lock, so every caller receives the same object.
     */
    public static WASdkProperties getInstance() {
        synchronized (WASdkProperties.class) {
            if (mInstance == null) {
                mInstance = new WASdkProperties();
            }
        }

        return mInstance;
    }

    /**
     * 初始化SDK属性数据
     */
    public void initialize(Context context) {
        // A second call after success returns at once and keeps the first values.
        if (mInitialized) {
            return;
        }

        // A missing or malformed config file is only logged. The component table is then not
        // filled and the finger id stays "_unknown", so component lookups find nothing.
        try {
            WASdkConfig sdkConfig = WASdkConfigParser.parse(context.getAssets().open(SDK_CONFIG_FILE));
            mSupportedComponents.putAll(sdkConfig.getSupportedComponents());
            mSdkFingerId = sdkConfig.getVersion();
        } catch (IOException e) {
            LogUtil.e("_INTERFACE_3.5.2", "sdk config file not found." + e);
        } catch (XmlPullParserException e) {
            LogUtil.e("_INTERFACE_3.5.2", "sdk config file parse error." + e);
        }

        Bundle metaData = WAUtil.getMataDatasFromManifest(context);

        // Unlike the config file, meta-data is required: an absent or empty bundle aborts with
        // IllegalStateException before any device fields are set.
        if (metaData == null || metaData.isEmpty()) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error");
        }

        checkMetaData(metaData);

        // String.valueOf turns a numeric meta-data value into its digits, so 10001 becomes
        // "10001". A key present with a null value becomes "null".
        mSdkAppId = String.valueOf(metaData.get(META_KEY_SDK_APP_ID));
        mSdkAppKey = String.valueOf(metaData.get(META_KEY_SDK_APP_KEY));
        mSdkBaseUrl = String.valueOf(metaData.get(META_KEY_SDK_HTTP_BASE_URL));

        mOS = DEFAULT_PLATFORM;
        mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        mClientId = WACoreProxy.getClientId(context);

        mDeviceId = WAUtil.getDeviceId(context);
        // A null or empty device id is normalised to "_unknown", so the session hash and the
        // collection info always get non-null text.
        if (mDeviceId == null || mDeviceId.length() == 0) {
            mDeviceId = VALUE_UNKNOWN;
        }
        mMac = WAUtil.getMac(context);

        // These preferences back the tracking, extend, patch and client-id values; every getter
        // that reads them depends on this assignment.
        mSdkConfigSPHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");

        mChannel = WAUtil.getChannelFromMetaInf(context, "WA");
        // Runs before updateSessionId, so on the first initialize the JSON's sessionId is
        // "_unknown" and its level is 0 unless setLevel ran earlier. deviceId is already resolved
        // because it was set above.
        mCollectionInfo = createCollectionInfo(context);

        // Create a new sessionId
        updateSessionId();

        mLoginSPHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(),
                "wa_sdk_login_config");

        // The stored flow type survives restarts; the default applies when none was saved.
        mLoginFlowType = mLoginSPHelper.getInt("wa_sdk_login_flow", WAConstants.LOGIN_FLOW_TYPE_DEFAULT);

        mAppPackageName = context.getPackageName();
        try {
            // If the package lookup fails, the version code stays 0 and initialization still
            // completes.
            mPublishAppVer = context.getPackageManager().getPackageInfo(mAppPackageName, 0)
                    .versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w("GhwSdkProperties",
                    "---Error happen when getting the app version code---" + e.getMessage());
        }

        mInitialized = true;
    }


    /**
     * 收集用户终端相关信息
     *
     * @return 返回终端相关信息
     */
    private String createCollectionInfo(Context context) {
        // Builds a flat JSON object of terminal details. A JSONException during any put is logged,
        // and whatever was added before it is still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("idfa", "");

            jsonObject.putOpt("ipaAmount", 1);
            jsonObject.putOpt("level", getInstance().getLevel());
            jsonObject.putOpt("sessionId", getInstance().getSessionId());
            jsonObject.putOpt("deviceId", getInstance().getDeviceId());
            jsonObject.putOpt("device", Build.DEVICE);
            jsonObject.putOpt("tz", WAUtil.getTimeZone());
            jsonObject.putOpt("deviceType", WAUtil.getDeviceType());
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service or network info yields "_unknown" instead of null for op
            // and network.
            jsonObject.putOpt("op",
                    tm == null ? VALUE_UNKNOWN : tm.getNetworkOperatorName());
            final NetworkInfo networkInfo = WANetworkManager.getInstance(context)
                    .getCurrentNetwork();
            jsonObject.putOpt("network",
                    networkInfo == null ? VALUE_UNKNOWN : networkInfo.getTypeName());

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Joins width and height with "*", so 1080 and 1920 give "1080*1920".
            jsonObject.putOpt("resolution", dm.widthPixels + "*" + dm.heightPixels);
            jsonObject.putOpt("model", Build.MODEL);
            jsonObject.putOpt("product", Build.PRODUCT);
            jsonObject.putOpt("deviceBrand", Build.BRAND);
        } catch (JSONException e) {
            LogUtil.e("WASdkProperties", LogUtil.getStackTrace(e));
        }

        return jsonObject.toString();
    }

    /**
     * 设置埋点上报开关
     *
     * @param enable 状态值
     */
    public void setTrackingEnable(boolean enable) {
        // Before initialize the switch is not stored, and isTrackingEnabled then reports true
        // regardless.
        if (mInitialized) {
            mSdkConfigSPHelper.saveBoolean(SP_KEY_ENABLE_TRACKING, enable);
        }
    }

    /**
     * 获取埋点上报开关状态
     *
     * @return 状态值
     */
    public boolean isTrackingEnabled() {
        // Short-circuits, so an uninitialized instance counts as enabled. Otherwise it returns the
        // stored flag, defaulting to true.
        return !mInitialized || mSdkConfigSPHelper.getBoolean(SP_KEY_ENABLE_TRACKING, true);
    }

    /**
     * 设置玩家ID
     *
     * @param userId 玩家ID
     */
    public synchronized void setUserId(String userId) {
        mUserId = userId;
        // 更新track组件的UserId
        setUserIdForTrackModule(userId);
    }

    /**
     * 设置游戏用户id
     *
     * @param gameUserId 游戏用户id
     */
    public synchronized void setGameUserId(String gameUserId) {
        mGameUserId = gameUserId;
    }

    /**
     * 获取用户Id
     *
     * @return 用户Id
     */
    public synchronized String getUserId() {
        return mUserId;
    }

    /**
     * 获取游戏用户Id
     *
     * @return 游戏用户Id
     */
    public synchronized String getGameUserId() {
        return mGameUserId;
    }

    /**
     * 设置服ID
     *
     * @param serverId 服ID
     */
    public synchronized void setServerId(String serverId) {
        mServerId = serverId;
    }

    /**
     * 获取服ID
     *
     * @return 服ID
     */
    public synchronized String getServerId() {
        return mServerId;
    }

    /**
     * 设置角色等级
     *
     * @param level 角色等级
     */
    public synchronized void setLevel(int level) {
        mLevel = level;
    }

    /**
     * 更新session id
     */
    public synchronized void updateSessionId() {
        try {
            // Session id is the MD5 hex of the current millis, app id and device id joined as
            // text. For example, millis 5000, app id "12" and device id "_unknown" hash
            // "500012_unknown". Before initialize the app id is null and contributes "null".
            mSessionId = WAUtil
                    .getMD5Hex(System.currentTimeMillis() + mSdkAppId + mDeviceId);
        } catch (NoSuchAlgorithmException e) {
            // this exception will not happen
            e.printStackTrace();
        }
    }

    /**
     * 获取session id
     *
     * @return session id
     */
    public synchronized String getSessionId() {
        return mSessionId;
    }

    /**
     * 获取角色级别
     *
     * @return 角色等级
     */
    public synchronized int getLevel() {
        return mLevel;
    }


    /**
     * 获取游戏在后台的AppId
     *
     * @return 游戏在后台的AppId
     */
    public synchronized String getSdkAppId() {
        return mSdkAppId;
    }

    /**
     * 获取游戏在后台的AppKey
     *
     * @return 游戏在后台的AppKey
     */
    public synchronized String getSdkAppKey() {
        return mSdkAppKey;
    }

    /**
     * 获取SDK ID
     *
     * @return SDK ID
     */
    public synchronized String getSdkId() {
        return SDK_ID;
    }

    /**
     * 获取SDK热补丁ID
     *
     * @return SDK热补丁ID
     */
    public synchronized int getPatchId() {
        // Reads the stored patch id, which is 0 when never saved; no method in this class writes
        // this key.
        return mSdkConfigSPHelper.getInt("wa_sdk_patch_id", 0);
    }


    /**
     * 获取SDK热补丁版本号
     *
     * @return SDK热补丁版本号
     */
    public synchronized int getPatchVersion() {
        return mSdkConfigSPHelper.getInt("wa_sdk_patch_version", 0);
    }

    /**
     * 获取游戏包名
     *
     * @return 游戏包名
     */
    public synchronized String getAppPackageName() {
        return mAppPackageName;
    }

    /**
     * 获取游戏版本
     *
     * @return 游戏版本
     */
    public synchronized int getPublishAppVer() {
        return mPublishAppVer;
    }

    /**
     * 获取Android系统API版本号
     *
     * @return Android系统API版本号
     */
    public synchronized int getClientOsVersion() {
        return mOSVersion;
    }

    /**
     * 设备型号
     *
     * @return 设备型号
     */
    public synchronized String getClientModel() {
        return mClientModel;
    }

    /**
     * 设置热补丁版本号
     *
     * @param patchVersion 热补丁版本号
     */
    public synchronized void setPatchVersion(int patchVersion) {
        // Persists only; getPatchVersion reads the value back from preferences on every call.
        mSdkConfigSPHelper.saveInt("wa_sdk_patch_version", patchVersion);
    }

    /**
     * 获取SDK指纹ID
     *
     * @return SDK指纹ID
     */
    public synchronized String getSdkFingerId() {
        return mSdkFingerId;
    }

    /**
     * 获取系统类型，android 或者 ios
     *
     * @return 系统类型，android 或者 ios
     */
    public synchronized String getOS() {
        return mOS;
    }

    /**
     * 分配的请求SDK API的基本URL
     *
     * @return 基地址
     */
    public synchronized String getSdkRequestBaseUrl() {
        return mSdkBaseUrl;
    }

    /**
     * 获取Android ID
     *
     * @return Android ID
     */
    public synchronized String getAndroidId() {
        return mAndroidId;
    }

    /**
     * 设置第一次安装游戏时生成的随机数
     *
     * @param clientId 第一次安装游戏时生成的随机数
     */
    public synchronized void setClientId(String clientId) {
        mClientId = clientId;
        // Keeps the id in memory and in config preferences under "wa_sdk_client_id".
        mSdkConfigSPHelper.saveString("wa_sdk_client_id", mClientId);
    }

    /**
     * 获取第一次安装游戏时生成的随机数
     *
     * @return 第一次安装游戏时生成的随机数
     */
    public synchronized String getClientId() {
        return mClientId;
    }

    /**
     * 获取设备Id
     *
     * @return 设备Id
     */
    public synchronized String getDeviceId() {
        return mDeviceId;
    }

    /**
     * 获取mac
     *
     * @return mac地址
     */
    public synchronized String getMac() {
        return mMac;
    }

    /**
     * 获取分包的渠道信息
     *
     * @return 分包渠道名
     */
    public synchronized String getChannel() {
        return mChannel;
    }

    /**
     * 获取首次收集的终端信息
     *
     * @return 首次收集的终端信息
     */
    public synchronized String getCollectionInfo() {
        return mCollectionInfo;
    }

    /**
     * 是否已经登录，而且有正式账号
     *
     * @return 是否登录成功
     */
    public synchronized boolean isLogin() {
        // Before initialize the login helper is null, so waToken is null and the result is false.
        String waToken = mLoginSPHelper == null ? null : mLoginSPHelper
                .getString("wa_sdk_login_wa_token", "");
        // Being logged in needs a real user id (non-empty and not "-1") plus a non-empty stored
        // token. After logout the id is "-1", so this returns false even if the token remains
        // stored.
        return !StringUtil.isEmpty(mUserId) && !VALUE_INVALID.equals(mUserId)
                && !StringUtil.isEmpty(waToken);
    }

    /**
     * 是否进入过服务器
     *
     * @return 是否进入过服务器
     */
    public synchronized boolean isOnServer() {
        // True once a server id other than empty or "_unknown" has been set; logout resets it.
        return !StringUtil.isEmpty(mServerId) && !VALUE_UNKNOWN.equals(mServerId);
    }

    /**
     * 登出，清除登出相关数据
     */
    public synchronized void logout() {
        // Clears only in-memory player state; the stored token, client id and flow type stay. The
        // session id remains "_unknown" until updateSessionId runs again.
        mUserId = VALUE_INVALID;
        mGameUserId = VALUE_INVALID;
        mServerId = VALUE_UNKNOWN;
        mLevel = 0;
        mSessionId = VALUE_UNKNOWN;
    }

    /**
     * 设置是否是debug模式
     *
     * @param debugMode true/false
     */
    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
        // Also switches LogUtil's output on or off.
        LogUtil.setDebugMode(mDebugMode);
    }

    /**
     * 判断是否为debug模式
     *
     * @return true/false
     */
    public boolean isDebugMode() {
        return mDebugMode;
    }

    /**
     * 判断扩展框架是否启用
     *
     * @return true/false
     */
    public boolean isExtendEnabled() {
        // Extend counts as enabled before initialize, whereas hot patch below counts as disabled.
        // After initialize, both read a stored flag that defaults to true.
        return !mInitialized || mSdkConfigSPHelper
                .getBoolean("wa_sdk_enable_extend", true);
    }

    /**
     * 判断热补丁功能是否启用
     *
     * @return true/false
     */
    public boolean isHotPatchEnabled() {
        return mInitialized && mSdkConfigSPHelper
                .getBoolean("wa_sdk_enable_patch", true);
    }

    /**
     * 判断某个模块在特定平台是否被支持
     *
     * @param platform 特定平台
     * @param module   模块标识
     * @return 如果该模块在特定平台被支持，返回true，反之返回false
     */
    public synchronized boolean isComponentSupported(String platform, String module) {
        // Locks the map itself in addition to the instance lock.
        synchronized (mSupportedComponents) {
            if (mSupportedComponents.containsKey(platform)) {
                return mSupportedComponents.get(platform).containsKey(module);
            }
        }

        return false;
    }

    /**
     * 获取某个模块在特定平台的组件
     *
     * @param platform 特定平台
     * @param module   模块标识
     * @return 组件对象
     */
    public synchronized WAComponent getComponent(String platform, String module) {
        synchronized (mSupportedComponents) {
            if (mSupportedComponents.containsKey(platform)) {
                return mSupportedComponents.get(platform).get(module);
            }
        }

        return null;
    }

    /**
     * 获取特定平台所有可用组件
     *
     * @param platform 特定平台
     * @return 该平台的所有可用组件
     */
    public synchronized SortedMap<String, WAComponent> getCompoentsByPlatform(String platform) {
        synchronized (mSupportedComponents) {
            // Returns the same inner map held here, or null for an unknown platform.
            return mSupportedComponents.get(platform);
        }
    }

    /**
     * 获取某个模块在不同平台的所有组件
     *
     * @param module 模块标识
     * @return 所有平台上，该模块的组件
     */
    public synchronized SortedMap<String, WAComponent> getComponentsByModule(String module) {
        synchronized (mSupportedComponents) {
            // The result is keyed by platform, so a module listed under "a" and "b" but not "c"
            // yields two entries. It is an empty map when no platform has the module, never null.
            SortedMap<String, WAComponent> components = new TreeMap<>();
            Set<String> supportedPlatforms = mSupportedComponents.keySet();
            for (String platform : supportedPlatforms) {
                SortedMap<String, WAComponent> componentsOfPlatform = mSupportedComponents
                        .get(platform);
                if (componentsOfPlatform.containsKey(module)) {
                    components.put(platform, componentsOfPlatform.get(module));
                }
            }

            return components;
        }
    }

    /**
     * 设置登录流程类型
     *
     * @param flowType 登录流程类型，1 或 2
     */
    public void setLoginFlowType(int flowType) {
        // Values other than the default and rebind constants are ignored without error.
        if (WAConstants.LOGIN_FLOW_TYPE_DEFAULT == flowType || WAConstants.LOGIN_FLOW_TYPE_REBIND == flowType) {
            mLoginFlowType = flowType;
            mLoginSPHelper.saveInt("wa_sdk_login_flow", flowType);
        }
    }

    /**
     * 获取登录流程类型
     *
     * @return 登录流程类型
     */
    public int getLoginFlowType() {
        return mLoginFlowType;
    }

    /**
     * 检查manifest的meta-data设置
     *
     * @param metaData 各种meta-data数据
     */
    private void checkMetaData(Bundle metaData) {
        // Checks app id, key and base URL in that order and throws for the first missing one. The
        // channel and track-URL keys are not required.
        if (!metaData.containsKey(META_KEY_SDK_APP_ID)) {
            mInitialized = false;
            throw new IllegalStateException(
                    "Meta-data config error: missing \"" + META_KEY_SDK_APP_ID + "\"");
        }

        if (!metaData.containsKey(META_KEY_SDK_APP_KEY)) {
            mInitialized = false;
            throw new IllegalStateException(
                    "Meta-data config error: missing \"" + META_KEY_SDK_APP_KEY + "\"");
        }
        if (!metaData.containsKey(META_KEY_SDK_HTTP_BASE_URL)) {
            mInitialized = false;
            throw new IllegalStateException(
                    "Meta-data config error: missing \"" + META_KEY_SDK_HTTP_BASE_URL + "\"");
        }
    }

    /**
     * For each platform listing module "TRA", asks the factory for that component, casts it to
     * WAITrack and forwards the user id. A null from the factory is skipped.
     */
    private void setUserIdForTrackModule(String userId) {
        Map<String, WAComponent> components = getComponentsByModule("TRA");
        for (WAComponent component : components.values()) {
            WAITrack waiTrack = (WAITrack) WAComponentFactory
                    .createComponent(component.getPlaf(), component.getModule());
            if (waiTrack != null) {
                waiTrack.setUserId(userId);
            }
        }

    }

}
