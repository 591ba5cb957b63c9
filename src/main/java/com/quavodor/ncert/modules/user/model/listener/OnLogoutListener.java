/*
 * Callback pair reporting a logout, with an error message on failure.
 */
package com.quavodor.ncert.modules.user.model.listener;

public interface OnLogoutListener {

    void onLogoutSuccess();
    void onLogoutFailed(String errorMsg);

}
