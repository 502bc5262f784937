/*
 * A result that collects the accounts found and skips any null entries.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

public class WAAccountResult extends WAResult {

    private final List<WAAccount> accounts = new ArrayList<>();

    public WAAccountResult(int code, String message) {
        super(code, message);
    }

    /**
     * Returns the live list rather than a copy, so changes made by a caller show up in this
     * result.
     */
    public List<WAAccount> getAccounts() {
        return accounts;
    }

    public void addAccount(WAAccount account) {
        if (account != null) {
            accounts.add(account);
        }
    }
}
