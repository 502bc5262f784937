/*
 * Shows one list of WALogcat records, chosen by the "type" argument, and keeps it current. A
 * refresher registered as a viewer replaces the adapter's contents with a fresh getRecords copy on
 * every change, from view creation until the view is destroyed.
 */
package com.wa.sdk.wa.common.logcat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.wa.sdk.wa.common.logcat.WALogcat;

import java.util.ArrayList;

/**
 * The log tab (type 1) or the event tab (type 2): WALogcat's records, refreshed as they come, with
 * the tab's filter toggle.
 */
public class LogEventFragment extends Fragment {

    /**
     * 1 for logs, 2 for events; getRecords treats any other value as logs.
     */
    int type = 1;
    ListView listView;
    ArrayAdapter<String> adapter;

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            if (null != adapter) {
                // The whole list is rebuilt rather than appended to, so filter changes and dropped
                // oldest records also show.
                adapter.clear();
                adapter.addAll(WALogcat.getInstance().getRecords(type));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            type = getArguments().getInt("type", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(resId("wa_sdk_fragment_log_event", "layout"), container, false);
        listView = (ListView) view.findViewById(resId("wa_sdk_lv_logcat_records", "id"));
        adapter = new ArrayAdapter<>(getActivity(), resId("wa_sdk_item_logcat_record", "layout"), new ArrayList<String>());
        listView.setAdapter(adapter);
        CheckBox filter = (CheckBox) view.findViewById(resId("wa_sdk_cb_logcat_filter", "id"));
        filter.setChecked(WALogcat.getInstance().isFilterEnabled(type));
        filter.setOnCheckedChangeListener(new FilterCheckListener(this));
        WALogcat.getInstance().addViewer(refresher);
        // Run once directly, because a viewer fires only on later changes.
        refresher.run();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistered with the view so no update targets a destroyed list.
        WALogcat.getInstance().removeViewer(refresher);
        super.onDestroyView();
    }

    private int resId(String name, String type) {
        return getResources().getIdentifier(name, type, getActivity().getPackageName());
    }
}
