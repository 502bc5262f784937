package com.wa.sdk;

/**
 * 活动统计接口; a component that does not support it answers null.
 */
public interface WAActivityAnalytics {
}
