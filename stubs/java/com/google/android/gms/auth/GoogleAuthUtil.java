// Stand-in for Google Play services (com.google.android.gms.auth.GoogleAuthUtil): issues OAuth tokens for the stand-in
// device account (stubs.GooglePlayServices).
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

import stubs.GooglePlayServices;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return GooglePlayServices.issueToken(accountName, scope);
    }
}
