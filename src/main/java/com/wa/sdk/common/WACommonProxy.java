/*
 * Routes common-module calls (logcat, event logs, permissions, update link, float button,
 * announcements, activity pages) to a WAICommon component. Static methods create the WINGA
 * platform's CMN component on first use through WAComponentFactory, cache it in mCommonComponent
 * and share it across all of them. Instance methods take a platform name, first ask
 * WASdkProperties whether that platform registers a CMN component, and then create one through the
 * factory for that single call. When no component is available, each method logs an error and
 * returns without delegating, giving false or null where a value is expected.
 */
package com.wa.sdk.common;

import android.app.Activity;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.util.Log;

import com.wa.sdk.WAActivityAnalytics;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;

public final class WACommonProxy {
    /**
     * Shared by every static method. A null from the factory is stored as null, so each later
     * static call tries to create the component again rather than remembering the failure.
     */
    private static WAICommon mCommonComponent = null;

    /**
     * 开启Logcat显示
     *
     * 该方法会检查调用的WINGA模块中是否存在Logcat组件
     */
    public static void enableLogcat(Activity context) {
        // Lazy creation; when it fails, logcat stays off and nothing is delegated.
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");

            if (mCommonComponent == null) {
                Log.e("_INTERFACE_3.5.2", "Logcat dose not supported");
                return;
            }
        }

        mCommonComponent.enableLogcat(context);
    }

    /**
     * 关闭Logcat显示
     *
     * 该方法会检查调用的WINGA模块中是否存在Logcat组件
     */
    public static void disableLogcat(Activity context) {
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");

            if (mCommonComponent == null) {
                Log.e("_INTERFACE_3.5.2", "Logcat dose not supported");
                return;
            }
        }

        mCommonComponent.disableLogcat(context);
    }

    /**
     * 输出Logcat信息
     *
     * 该方法会检查调用的WINGA模块中是否存在Logcat组件
     */
    public static void log(String tag, String msg) {
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");

            if (mCommonComponent == null) {
                Log.e("_INTERFACE_3.5.2", "Logcat dose not supported");
                return;
            }
        }

        mCommonComponent.log(tag, msg);
    }

    /**
     * Used by the Chartboost tracker to record calls. when is a timestamp in milliseconds. Without
     * a component the event is dropped after the error log.
     */
    public static void logEvent(String tag, String event, long when, String value) {
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");

            if (mCommonComponent == null) {
                Log.e("_INTERFACE_3.5.2", "Logcat dose not supported");
                return;
            }
        }

        mCommonComponent.logEvent(tag, event, when, value);
    }

    /**
     * 检查权限
     *
     * @param callback 回调函数
     */
    public static void checkSelfPermission(@NonNull Activity activity, @NonNull String permission, WAPermissionCallback callback) {
        // When the component cannot be created, the callback is never invoked, so the caller
        // receives no permission result at all.
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");

            if (mCommonComponent == null) {
                Log.e("_INTERFACE_3.5.2", "Logcat dose not supported");
                return;
            }
        }

        mCommonComponent.checkSelfPermission(activity, permission, callback);
    }

    /**
     * Activity.onRequestPermissionsResult的委托方法。
     *
     * @return true - 返回事件已被处理，false - 事件未处理。
     */
    public static boolean onRequestPermissionsResult(@NonNull Activity activity, int requestCode,
                                                     String permissions[], int[] grantResults) {
        // Returning false on a missing component tells the caller the result was not handled, so
        // the Activity can process it itself.
        if (mCommonComponent == null) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");

            if (mCommonComponent == null) {
                Log.e("_INTERFACE_3.5.2", "Logcat dose not supported");
                return false;
            }
        }

        return mCommonComponent.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }


    /**
     * 获取 GooglePlay 商店中本应用的下载地址
     * @param callback 本应用下载地址结果回调函数
     */
    public static void getAppUpdateLink(WACallback<String> callback) {
        // Unlike the other static methods, a missing component is also reported to the callback,
        // with code 400, when a callback is given.
        if (null == mCommonComponent) {
            mCommonComponent = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");

            if (null == mCommonComponent) {
                Log.e("_INTERFACE_3.5.2", "Logcat dose not supported");
                if (null != callback) {
                    callback.onError(400, "WINGA platform not support module CMN",
                            null, null);
                }
                return;
            }
        }
        mCommonComponent.getAppUpdateLink(callback);
    }

    /**
     * 创建悬浮窗
     * @param activity 当前Activity
     */
    public void createFloatButton(@NonNull Activity activity,String PLATFORM) {
        // The registration check separates a platform with no CMN module configured from one whose
        // component the factory could not create; each case logs its own message.
        WAComponent component = WASdkProperties.getInstance().getComponent(PLATFORM, "CMN");
        if (component == null) {
            Log.e("_INTERFACE_3.5.2", "Common module dose not supported");
        } else {
            // The component is held only in a local that shadows the static field, so these
            // instance methods neither use nor fill the static cache.
            WAICommon mCommonComponent = (WAICommon) WAComponentFactory.createComponent(PLATFORM, "CMN");

            if (mCommonComponent == null) {
                Log.e("_INTERFACE_3.5.2", "Logcat dose not supported");
            } else {
                mCommonComponent.createFloatButton(activity);
            }
        }
    }

    /**
     * 悬浮窗开关事件
     * @param activity 当前Activity
     * @param floatViewSize 调整悬浮窗视图大小
     * @param show 开关事件，true 为显示事件，false 为隐藏事件
     */
    public void floatView(@NonNull Activity activity, String PLATFORM, Point floatViewSize, boolean show) {
        // floatViewSize resizes the floating view; show true displays it and false hides it.
        WAComponent component = WASdkProperties.getInstance().getComponent(PLATFORM, "CMN");
        if (component == null) {
            Log.e("_INTERFACE_3.5.2", "Common module dose not supported");
        } else {
            WAICommon mCommonComponent = (WAICommon) WAComponentFactory.createComponent(PLATFORM, "CMN");

            if (mCommonComponent == null) {
                Log.e("_INTERFACE_3.5.2", "Logcat dose not supported");
            } else {
                mCommonComponent.floatView(activity, floatViewSize, show);
            }
        }
    }

    /**
     * 销毁函数
     * @param activity 当前Activity
     */
    public void destoryFloatButton(@NonNull Activity activity,String PLATFORM) {
        WAComponent component = WASdkProperties.getInstance().getComponent(PLATFORM, "CMN");
        if (component == null) {
            Log.e("_INTERFACE_3.5.2", "Common module dose not supported");
        } else {
            WAICommon mCommonComponent = (WAICommon) WAComponentFactory.createComponent(PLATFORM, "CMN");

            if (mCommonComponent == null) {
                Log.e("_INTERFACE_3.5.2", "Logcat dose not supported");
            } else {
                mCommonComponent.destoryFloatButton(activity);
            }
        }
    }

    /**
     * 处理公告信息
     * @param activity 当前Activity
     *
     */
    public void getAnnouncementInfo(@NonNull Activity activity,String PLATFORM) {
        WAComponent component = WASdkProperties.getInstance().getComponent(PLATFORM, "CMN");
        if (component == null) {
            Log.e("_INTERFACE_3.5.2", "Common module dose not supported");
        } else {
            WAICommon mCommonComponent = (WAICommon) WAComponentFactory.createComponent(PLATFORM, "CMN");

            if (mCommonComponent == null) {
                Log.e("_INTERFACE_3.5.2", "Logcat dose not supported");
            } else {
                mCommonComponent.getAnnouncementInfo(activity);
            }
        }
    }

    /**
     * 活动广告接口
     * @param activity 当前Activity
     * @return ActivityAdPage 接口，不支持时为 null
     */
    public WAActivityAdPage getActivityAdPage(@NonNull Activity activity, String PLATFORM, WACallback<WAResult> callback) {
        // Stays null when the platform has no CMN module or the component cannot be created, so
        // callers must null-check the result.
        WAActivityAdPage mActivityAdPage = null;
        WAComponent component = WASdkProperties.getInstance().getComponent(PLATFORM, "CMN");
        if (component == null) {
            Log.e("_INTERFACE_3.5.2", "Common module dose not supported");
        } else {
            WAICommon mCommonComponent = (WAICommon) WAComponentFactory.createComponent(PLATFORM, "CMN");

            if (mCommonComponent == null) {
                Log.e("_INTERFACE_3.5.2", "Logcat dose not supported");
            } else {
                mActivityAdPage = mCommonComponent.getActivityAdPage(activity, callback);
            }
        }
        return mActivityAdPage;
    }

    /**
     * 活动统计接口
     * @param activity 当前Activity
     * @return 活动统计接口，不支持时为 null
     */
    public WAActivityAnalytics getActivityAnalytics(@NonNull Activity activity, String PLATFORM) {
        // Same null rule as getActivityAdPage: null means the platform cannot provide activity
        // analytics.
        WAActivityAnalytics mActivityAnalytics = null;
        WAComponent component = WASdkProperties.getInstance().getComponent(PLATFORM, "CMN");
        if (component == null) {
            Log.e("_INTERFACE_3.5.2", "Common module dose not supported");
        } else {
            WAICommon mCommonComponent = (WAICommon) WAComponentFactory.createComponent(PLATFORM, "CMN");

            if (mCommonComponent == null) {
                Log.e("_INTERFACE_3.5.2", "Logcat dose not supported");
            } else {
                mActivityAnalytics = mCommonComponent.getActivityAnalytics(activity);
            }
        }
        return mActivityAnalytics;
    }

}
