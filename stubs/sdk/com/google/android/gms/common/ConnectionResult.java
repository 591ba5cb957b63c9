/*
 * Stand-in for the Play services connection result, which can't be had here: Play services is
 * always there in the stand-in, so no connection fails and this carries nothing.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    private ConnectionResult() {
    }
}
