package com.quavodor.ncert.application.gcm.controller;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class NcertInstanceIDListenerService extends InstanceIDListenerService {

	private static final String TAG = "NcertInstanceIDListenerService";

	/**
	 * Called if InstanceID token is updated; starts the registration
	 * service again.
	 */
	@Override
	public void onTokenRefresh() {
		// A token refresh reruns the whole registration: fetching a new token, sending it and
		// subscribing to topics again.
		Intent intent = new Intent(this, NcertGcmRegistrationIntentService.class);
		startService(intent);
	}
}
