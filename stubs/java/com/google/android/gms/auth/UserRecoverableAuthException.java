// Stand-in for Google Play services (com.google.android.gms.auth.UserRecoverableAuthException): a token the user must
// allow first. The stand-in account never asks, so nothing throws it; the code catches it.
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
    public UserRecoverableAuthException(String message) {
        super(message);
    }
}
