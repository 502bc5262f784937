/*
 * Handles the bound-account query started by readAccounts, splitting the returned accounts into
 * "WINGA" user ids and per-platform bindings in the fragment and then redrawing the rows. Progress
 * is dismissed on every outcome, and a success after the user cancelled is ignored.
 */
package com.wa.sdk.wa.user.ui.account;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;

import java.util.List;

class ReadAccountsCallback implements WACallback {

    final AccountManagerFragment owner;

    ReadAccountsCallback(AccountManagerFragment fragment) {
        owner = fragment;
    }

    public void onReadSuccess(int code, String message, WAAccountResult result) {
        owner.dismissProgress();
        if (!owner.cancelled) {
            List<WAAccount> accounts = result.getAccounts();
            if (!(accounts == null || accounts.isEmpty())) {
                for (WAAccount account : accounts) {
                    // "WINGA" entries are kept only as user ids for the last-binding check; every
                    // other platform becomes a binding, a later entry for the same platform
                    // replacing an earlier one.
                    if ("WINGA".equals(account.getPlatform())) {
                        owner.winUserIds.add(account.getPlatformUserId());
                    } else {
                        owner.boundAccounts.put(account.getPlatform(), account);
                    }
                }
                // Only a non-empty list sets accountsLoaded; after an empty one the buttons stay
                // disabled and the next showAccounts queries again.
                owner.accountsLoaded = true;
                owner.adapter.notifyDataSetChanged();
            }
        }
    }

    public void onReadError(int code, String message, WAAccountResult result, Throwable throwable) {
        // Codes -202 and 4014 show the need-login text, others a generic read error; rows redraw
        // but stay disabled since accountsLoaded is unchanged.
        if (-202 == code || 4014 == code) {
            owner.showToast(owner.getResId("wa_sdk_need_login", "string"));
        } else {
            owner.showToast(owner.getResId("wa_sdk_read_account_error", "string"));
        }
        owner.adapter.notifyDataSetChanged();
        owner.dismissProgress();
    }

    @Override
    public void onCancel() {
        owner.dismissProgress();
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable) {
        onReadError(code, message, (WAAccountResult) data, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        onReadSuccess(code, message, (WAAccountResult) data);
    }
}
