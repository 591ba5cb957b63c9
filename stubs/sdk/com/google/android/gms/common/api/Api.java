/*
 * Stand-in for a Play services API handle, which can't be had here: it only names an API that a
 * GoogleApiClient is built with (LocationServices.API).
 */
package com.google.android.gms.common.api;

public final class Api {
}
