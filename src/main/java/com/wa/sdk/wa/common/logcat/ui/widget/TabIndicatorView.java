package com.wa.sdk.wa.common.logcat.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab of the log viewer: its title on a background that marks the selected tab.
 */
public class TabIndicatorView extends LinearLayout {

    private final TextView titleView;

    public TabIndicatorView(Context context) {
        super(context);
        String pkg = context.getPackageName();
        LayoutInflater.from(context).inflate(
                getResources().getIdentifier("wa_sdk_view_tab_indicator", "layout", pkg), this, true);
        titleView = (TextView) findViewById(getResources().getIdentifier("wa_sdk_tv_tab_indicator_title", "id", pkg));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
