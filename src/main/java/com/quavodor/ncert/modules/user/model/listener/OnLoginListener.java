/*
 * Callback pair reporting a login: user data on success, an error message on failure.
 */
package com.quavodor.ncert.modules.user.model.listener;

import com.quavodor.ncert.modules.user.model.data.LoginData;

public interface OnLoginListener {
    void onLoginSuccess(LoginData user);
    void onLoginFailed(String errorMsg);
}
