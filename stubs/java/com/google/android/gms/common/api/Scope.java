// Stand-in for Google Play services (com.google.android.gms.common.api.Scope): an OAuth scope, named by its URI.
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String uri) {
    }
}
