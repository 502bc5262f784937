package com.wa.sdk.wa.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Base of the SDK's own screens: resources are found by name, fragments go into containerId.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected int containerId;
    protected FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
    }

    public int getResourceId(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    public void exit() {
        finish();
    }
}
