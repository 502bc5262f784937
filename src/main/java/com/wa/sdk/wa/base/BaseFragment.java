package com.wa.sdk.wa.base;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.wa.sdk.wa.widget.LoadingDialog;

/**
 * Base of the SDK's fragments: resources by name, toasts and one progress dialog at a time.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    private LoadingDialog progressDialog;

    public int getResId(String name, String type) {
        Context context = getActivity();
        return context == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public void showToast(int stringResId) {
        if (getActivity() != null && stringResId != 0) {
            Toast.makeText(getActivity(), stringResId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces a progress dialog already showing. The cancel listener runs when the user cancels
     * (back key or outside touch), not on dismissProgress.
     */
    protected void showProgress(String message, boolean cancelable, boolean canceledOnTouchOutside,
                                DialogInterface.OnCancelListener listener) {
        dismissProgress();
        if (getActivity() == null) {
            return;
        }
        progressDialog = new LoadingDialog(getActivity(), message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        progressDialog.setOnCancelListener(listener);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroyView() {
        dismissProgress();
        super.onDestroyView();
    }
}
