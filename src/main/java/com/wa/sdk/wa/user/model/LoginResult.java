/*
 * A WAResult that carries the login platforms. getAccounts returns the list itself, so callers
 * fill or read it in place.
 */
package com.wa.sdk.wa.user.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The login-platform list answered by the WA server.
 */
public class LoginResult extends WAResult {

    private final List<LoginAccount> accounts = new ArrayList<>();

    public LoginResult(int code, String message) {
        super(code, message);
    }

    public List<LoginAccount> getAccounts() {
        return accounts;
    }
}
