// Stand-in for Google Play services (com.google.android.gms.plus.Plus): account and profile of the stand-in device account
// (stubs.GooglePlayServices), for a connected client.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

import stubs.GooglePlayServices;

public final class Plus {
    public static final Api<?> API = new Api<Object>("Plus.API");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Account AccountApi = new Account() {
        @Override
        public void clearDefaultAccount(GoogleApiClient client) {
            // The stand-in device has one account: there is no other default to fall back to.
        }

        @Override
        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? GooglePlayServices.accountName() : null;
        }
    };

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? GooglePlayServices.currentPerson() : null;
        }
    };

    private Plus() {
    }
}
