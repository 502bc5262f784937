package com.wa.sdk.common;

/**
 * 活动广告接口; a component that does not support it answers null.
 */
public interface WAActivityAdPage {
}
