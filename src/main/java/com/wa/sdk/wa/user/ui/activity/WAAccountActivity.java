/*
 * Hosts the account screens in one container. AccountManagerFragment is added first, and later
 * screens replace it on a back stack. Fragments record their outcome through setResult(int,
 * Bundle), which keeps the code and bundle in fields. exit finishes the activity and, for codes 1
 * and 2 carrying a WALoginResult, reports the changed login to UserBindingManager.
 */
package com.wa.sdk.wa.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.user.UserBindingManager;
import com.wa.sdk.wa.user.ui.account.AccountManagerFragment;

/**
 * The account manager: a title bar over AccountManagerFragment, with SwitchAccountFragment pushed
 * on top. A switched (result 1) or created (result 2) account is handed to the WAAccountCallback
 * when the screen closes.
 */
public class WAAccountActivity extends BaseActivity {

    private TextView titleView;
    private int resultCode = RESULT_CANCELED;
    private Bundle resultData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(getResourceId("wa_sdk_activity_account", "layout"));
        containerId = getResourceId("wa_sdk_fl_account_container", "id");
        titleView = (TextView) findViewById(getResourceId("wa_sdk_tv_account_title", "id"));
        findViewById(getResourceId("wa_sdk_btn_account_back", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // After a recreation the fragment manager restores the existing fragment, so adding one
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(containerId, AccountManagerFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    public void setResult(int resultCode, Bundle extraData) {
        this.resultCode = resultCode;
        this.resultData = extraData;
        Intent data = new Intent();
        if (extraData != null) {
            data.putExtras(extraData);
        }
        // This resolves to Activity.setResult(int, Intent), so the caller also receives the bundle
        // as intent extras.
        setResult(resultCode, data);
    }

    public void setTitleText(int stringResId) {
        // A zero id, as getIdentifier gives for an unknown name, leaves the title unchanged.
        if (titleView != null && stringResId != 0) {
            titleView.setText(stringResId);
        }
    }

    /**
     * The fragment is recorded on the back stack, so onBackPressed pops back to the previous
     * screen with the reverse slide animations.
     */
    public void addFragmentToStackWithAnimation(Fragment fragment) {
        fragmentManager.beginTransaction()
                .setCustomAnimations(getResourceId("wa_sdk_slide_in_right", "anim"),
                        getResourceId("wa_sdk_slide_out_left", "anim"),
                        getResourceId("wa_sdk_slide_in_left", "anim"),
                        getResourceId("wa_sdk_slide_out_right", "anim"))
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to WAUserProxy.
        WAUserProxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            exit();
        }
    }

    @Override
    public void exit() {
        finish();
        // RESULT_FIRST_USER is 1, so only results 1 and 2 with a login are reported. A cancelled
        // screen has no data and reports nothing.
        WALoginResult result = resultData == null ? null : (WALoginResult) resultData.getParcelable("wa_sdk_extra_data");
        if (result != null && (RESULT_FIRST_USER == resultCode || 2 == resultCode)) {
            UserBindingManager.getInstance().reportLoginAccountChanged(result);
        }
    }
}
