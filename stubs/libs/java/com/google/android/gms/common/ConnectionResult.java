// Stand-in for Play services' ConnectionResult (needs the Play services app); the stand-in GoogleApiClient never fails to connect, so none is made.
package com.google.android.gms.common;

public final class ConnectionResult {
    /**
     * Private, so none can be made; the real class has public constructors.
     */
    private ConnectionResult() {
    }
}
