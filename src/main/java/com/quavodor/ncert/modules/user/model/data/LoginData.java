package com.quavodor.ncert.modules.user.model.data;

import com.quavodor.ncert.application.model.data.AppData;

/**
 * The result handed to OnLoginListener.onLoginSuccess. Nothing in the app fills it beyond AppData.
 */
public class LoginData extends AppData {

}
