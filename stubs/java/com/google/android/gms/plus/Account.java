// Stand-in for Google Play services (com.google.android.gms.plus.Account): the account of a connected client.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {
    void clearDefaultAccount(GoogleApiClient client);

    String getAccountName(GoogleApiClient client);
}
