package com.wa.sdk.core;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.utils.LogUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Builds the component the SDK config names for a (platform, module) pair and keeps one instance
 * per pair. Failures are not kept, so a later call tries again.
 */
public final class WAComponentFactory {

    private static final ConcurrentMap<String, Object> sComponents = new ConcurrentHashMap<>();

    private WAComponentFactory() {
    }

    /**
     * @return the component, or null when the pair is not in the config or its class cannot be built
     */
    public static Object createComponent(String platform, String module) {
        String key = platform + "/" + module;
        Object component = sComponents.get(key);
        if (component != null) {
            return component;
        }
        // No lock is held here: callers may hold the WASdkProperties lock.
        WAComponent config = WASdkProperties.getInstance().getComponent(platform, module);
        if (config == null) {
            LogUtil.e(WAConstants.TAG, "Platform \"" + platform + "\" has no module \"" + module + "\" in the sdk config");
            return null;
        }
        try {
            component = Class.forName(config.getValue()).getConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            LogUtil.e(WAConstants.TAG, "Create component " + config + " failed: " + LogUtil.getStackTrace(e));
            return null;
        }
        Object previous = sComponents.putIfAbsent(key, component);
        return previous != null ? previous : component;
    }
}
