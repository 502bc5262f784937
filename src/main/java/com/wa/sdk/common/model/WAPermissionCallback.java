package com.wa.sdk.common.model;

/**
 * Answer of a permission check: one result per asked permission.
 */
public interface WAPermissionCallback {

    void onRequestPermissionResult(String[] permissions, boolean[] results);

    void onCancel();
}
