/*
 * Fans the SDK's core calls out to every CORE-module component the config lists. initialize sets
 * up WASdkProperties, initializes each core, then in a second pass has each report the install
 * campaign. setDebugMode reaches the properties and each core, while server id, level and game
 * user id go only to WASdkProperties. getClientId asks the CHANNEL_WA core first, then the
 * properties.
 */
package com.wa.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 核心模块代理类
 */
public final class WACoreProxy {

    /**
     * Initializes the SDK properties (config and meta-data; throws IllegalStateException when a
     * meta-data key is missing), then every CORE component, WINGA first, and has each report the
     * install campaign.
     */
    public static void initialize(Activity activity) {
        // Must come first because cores() reads the component list from the properties; if it
        // throws, no core is initialized.
        WASdkProperties.getInstance().initialize(activity);
        // Only RuntimeException is caught, so one failing core is logged and the others still
        // start.
        for (WAICore core : cores()) {
            try {
                core.initialize(activity);
            } catch (RuntimeException e) {
                LogUtil.e(WAConstants.TAG, "Initialize " + core.getClass().getName() + " failed: " + LogUtil.getStackTrace(e));
            }
        }
        // A separate pass so every core is initialized before any reports; cores() rebuilds the
        // list, but the factory hands back the same cached instances.
        for (WAICore core : cores()) {
            try {
                core.reportInstallCampaign(activity);
            } catch (RuntimeException e) {
                LogUtil.e(WAConstants.TAG, "Report campaign of " + core.getClass().getName() + " failed: " + LogUtil.getStackTrace(e));
            }
        }
    }

    public static void setDebugMode(boolean debug) {
        WASdkProperties.getInstance().setDebugMode(debug);
        // Unlike initialize, a RuntimeException from one core is not caught here and skips the
        // cores after it.
        for (WAICore core : cores()) {
            core.setDebugMode(debug);
        }
    }

    /**
     * @return the WINGA core's persisted client id, else the one WASdkProperties holds; never null
     */
    public static String getClientId(Context context) {
        WAICore core = (WAICore) WAComponentFactory.createComponent(WAConstants.CHANNEL_WA, WAConstants.MODULE_CORE);
        String clientId = core == null ? null : core.getClientId(context);
        // An empty id from the core falls back as well as null.
        if (StringUtil.isEmpty(clientId)) {
            clientId = WASdkProperties.getInstance().getClientId();
        }
        // Never null, but an empty id from WASdkProperties is returned as is.
        return clientId == null ? WASdkProperties.VALUE_UNKNOWN : clientId;
    }

    public static void setServerId(String serverId) {
        WASdkProperties.getInstance().setServerId(serverId);
    }

    public static void setLevel(int level) {
        WASdkProperties.getInstance().setLevel(level);
    }

    public static void setGameUserId(String gameUserId) {
        WASdkProperties.getInstance().setGameUserId(gameUserId);
    }

    /**
     * The CORE components that can be built, WINGA first, then the others by platform name.
     */
    private static List<WAICore> cores() {
        List<WAICore> cores = new ArrayList<>();
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule(WAConstants.MODULE_CORE);
        // Removing the CHANNEL_WA entry puts that core first and keeps it from being added again
        // in the loop.
        WAComponent wa = components.remove(WAConstants.CHANNEL_WA);
        if (wa != null) {
            addCore(cores, wa);
        }
        for (WAComponent component : components.values()) {
            addCore(cores, component);
        }
        return cores;
    }

    private static void addCore(List<WAICore> cores, WAComponent component) {
        WAICore core = (WAICore) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
        // Components the factory cannot build are skipped; a configured class that is not a
        // WAICore makes the cast throw ClassCastException.
        if (core != null) {
            cores.add(core);
        }
    }
}
