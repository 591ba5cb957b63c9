/*
 * Stand-in for a Google Maps marker image, which can't be had here: the map draws nothing, so
 * it carries nothing.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
