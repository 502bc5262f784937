/*
 * Full-screen screen with three tabs: log, event and crash. onCreate builds the tabs, makes the
 * window fill the screen, selects the first tab, registers for the close-logcat broadcast and
 * announces that the logcat opened. onDestroy unregisters that receiver and releases the WALogcat
 * singleton, and exit finishes the activity and broadcasts that the logcat closed.
 */
package com.wa.sdk.wa.common.logcat.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.WindowManager;

import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.common.logcat.ui.widget.TabIndicatorView;
import com.wa.sdk.wa.common.logcat.ui.fragment.CrashListFragment;
import com.wa.sdk.wa.common.logcat.ui.fragment.LogEventFragment;

public class LogcatActivity extends BaseActivity {

    private FragmentTabHost tabHost;

    /**
     * One instance is created with the activity, so the object registered in onCreate is the same
     * one unregistered in onDestroy.
     */
    private LocalReceiver receiver = new LocalReceiver(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(getResourceId("wa_sdk_activity_logcat", "layout"));
        initTabHost();

        // The window attributes are changed after setContentView, stretching the window to match
        // the parent in both directions.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        // The tabs exist only after initTabHost, so selecting tab 0 must come after it.
        tabHost.setCurrentTab(0);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ghw.sdk.ACTION_CLOSE_LOGCAT");
        registerReceiver(receiver, filter);

        sendBroadcast(new Intent("com.ghw.sdk.ACTION_LOGCAT_OPENED"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate; the WALogcat singleton is released each time
        // this activity is destroyed.
        unregisterReceiver(receiver);
        WALogcat.getInstance().release();
    }

    @Override
    public void exit() {
        // Back presses route here as well, so the closed broadcast goes out on every exit through
        // this method, not only explicit ones.
        finish();
        sendBroadcast(new Intent("com.ghw.sdk.ACTION_LOGCAT_CLOSED"));
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    private void initTabHost() {

        // containerId and fragmentManager are inherited fields; containerId must be set before
        // setup uses it as the fragment container.
        containerId = getResourceId("wa_sdk_fl_logcat_container", "id");
        tabHost = (FragmentTabHost) findViewById(getResourceId("wa_sdk_fth_log_main_tabs", "id"));
        tabHost.setup(this, fragmentManager, containerId);

        addTabs();
    }

    private void addTabs() {

        String logTitle = getString(getResourceId("wa_sdk_log", "string"));
        String eventTitle = getString(getResourceId("wa_sdk_event", "string"));
        String crashTitle = getString(getResourceId("wa_sdk_crash", "string"));

        TabIndicatorView logIndicator = new TabIndicatorView(this);
        logIndicator.setTitle(logTitle);

        TabIndicatorView eventIndicator = new TabIndicatorView(this);
        eventIndicator.setTitle(eventTitle);

        TabIndicatorView crashIndicator = new TabIndicatorView(this);
        crashIndicator.setTitle(crashTitle);

        // The "type" argument selects the tab's content in LogEventFragment: 1 for log and 2 for
        // event, the same values FilterCheckListener switches on. The crash tab gets no arguments.
        Bundle logBundle = new Bundle();
        logBundle.putInt("type", 1);
        tabHost.addTab(tabHost.newTabSpec(logTitle).setIndicator(logIndicator), LogEventFragment.class, logBundle);

        Bundle eventBundle = new Bundle();
        eventBundle.putInt("type", 2);
        tabHost.addTab(tabHost.newTabSpec(eventTitle).setIndicator(eventIndicator), LogEventFragment.class, eventBundle);

        tabHost.addTab(tabHost.newTabSpec(crashTitle).setIndicator(crashIndicator), CrashListFragment.class, null);
    }

}
