/*
 * When the filter check box changes, it enables or disables WALogcat filtering for the owning
 * fragment's tab, log for type 1 and event for type 2. Any other type leaves the filters
 * unchanged. Turning the filter on also scrolls the fragment's list to its end.
 */
package com.wa.sdk.wa.common.logcat.ui.fragment;

import android.widget.CompoundButton;

import com.wa.sdk.wa.common.logcat.WALogcat;

class FilterCheckListener implements CompoundButton.OnCheckedChangeListener {

    final LogEventFragment owner;

    FilterCheckListener(LogEventFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // 1: log tab, 2: event tab
        switch (owner.type) {
            case 1:
                WALogcat.getInstance().setLogFilterEnabled(isChecked);
                break;
            case 2:
                WALogcat.getInstance().setEventFilterEnabled(isChecked);
                break;
        }

        if (isChecked) {
            owner.listView.setSelection(owner.adapter.getCount());
        }
    }
}
