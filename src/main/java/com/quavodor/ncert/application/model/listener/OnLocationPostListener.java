/*
 * Told whether a location upload succeeded or failed, by InternalTrackingManager.
 */
package com.quavodor.ncert.application.model.listener;

public interface OnLocationPostListener {
    public void onLocationPostSuccess();

    public void onLocationPostFailed();
}
