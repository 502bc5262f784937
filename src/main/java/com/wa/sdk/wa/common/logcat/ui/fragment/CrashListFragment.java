/*
 * Builds the crash tab from a layout and ids looked up by name, filling its list once with crash
 * texts read from disk.
 */
package com.wa.sdk.wa.common.logcat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wa.sdk.wa.common.logcat.WALogcat;

/**
 * The crash tab: the recorded crashes, newest first, or a note when there are none.
 */
public class CrashListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(resId("wa_sdk_fragment_crash_list", "layout"), container, false);
        ListView listView = (ListView) view.findViewById(resId("wa_sdk_lv_crash_list", "id"));
        listView.setEmptyView(view.findViewById(resId("wa_sdk_tv_crash_empty", "id")));
        // The crashes are read once, when the view is created; a crash saved later shows only
        // after the view is recreated. Each crash text is one row.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), resId("wa_sdk_item_logcat_record", "layout"),
                WALogcat.getInstance().getCrashes()));
        return view;
    }

    private int resId(String name, String type) {
        // Returns 0 for a missing name, and needs the fragment attached because it calls
        // getActivity.
        return getResources().getIdentifier(name, type, getActivity().getPackageName());
    }
}
