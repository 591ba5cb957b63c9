package com.quavodor.ncert.application.controller;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.analytics.GAManager;
import com.quavodor.ncert.application.exception.AppErrorCodes;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.data.TrackingData;
import com.quavodor.ncert.modules.constants.MessageConstants;
import com.quavodor.ncert.modules.user.controller.OnBoardingActivity;
import com.quavodor.ncert.modules.user.model.manager.UserManager;

/**
 * Base of every screen: opening screens and services, one progress dialog, toasts, the common
 * error handling, tracking and runtime permissions. Subclasses call setupToolbar() themselves
 * after setContentView.
 */
public class BaseActivity extends AppCompatActivity {

	private ProgressDialog progressDialog;
	private PermissionListener permissionListener;

	/**
	 * Called when the user cancels the progress dialog; hideProgressDialog() does not call it.
	 */
	public interface onProgressDialogDismissListener {
		void progressDialogDismissed();
	}

	public interface PermissionListener {
		void onPermissionGranted(int requestedPermissionTag);

		void onPermissionDenied(int requestedPermissionTag);
	}

	public void setupToolbar() {
	}

	public void openActivity(Class<?> cls, Bundle extras) {
		startActivity(buildIntent(cls, extras));
	}

	public void openActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
		startActivityForResult(buildIntent(cls, extras), requestCode);
	}

	public void openActivityClearTask(Class<?> cls, Bundle extras) {
		Intent intent = buildIntent(cls, extras);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	public void startService(Class<?> serviceClass, Bundle extras) {
		startService(buildIntent(serviceClass, extras));
	}

	private Intent buildIntent(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}

	/**
	 * With a null listener the dialog cannot be cancelled; it stays until hideProgressDialog().
	 */
	public void showProgressDialog(String message, final onProgressDialogDismissListener listener) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(message);
		progressDialog.setCancelable(listener != null);
		if (listener != null) {
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					listener.progressDialogDismissed();
				}
			});
		} else {
			progressDialog.setOnCancelListener(null);
		}
		if (!progressDialog.isShowing() && !isFinishing()) {
			progressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showShortToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * An unauthorised or logged-out error logs the user out and goes back to the start screen;
	 * any other failure shows its message (or a generic one).
	 */
	public void handleCommonErrors(AppData appData) {
		if (appData == null) {
			showLongToast(MessageConstants.SOMETHING_WENT_WRONG);
			return;
		}
		String message = appData.getErrorMessage() != null ? appData.getErrorMessage()
				: MessageConstants.SOMETHING_WENT_WRONG;
		switch (getErrorAction(appData.getErrorCode())) {
		case AppErrorCodes.LOG_OUT_USER:
			showLongToast(message);
			logout();
			break;
		default:
			showLongToast(message);
			break;
		}
	}

	/**
	 * Ends the session on the server, drops the stored user and goes back to the start screen.
	 */
	public void logout() {
		new UserManager().logout();
		QuavodorApplication.getInstance().deleteUser();
		openActivityClearTask(OnBoardingActivity.class, null);
		finish();
	}

	private int getErrorAction(int errorCode) {
		switch (errorCode) {
		case AppErrorCodes.UNAUTHORIZED_ACCESS:
		case AppErrorCodes.USER_NOT_LOGGED_IN:
			return AppErrorCodes.LOG_OUT_USER;
		default:
			return AppErrorCodes.SHOW_TOAST_MESSAGE;
		}
	}

	public void sendScreenView(String screenName) {
		GAManager.sendScreenView(this, screenName);
	}

	public void sendTrackingEvent(String category, String action, String label) {
		GAManager.sendTrackingEvent(this, category, action, label);
	}

	public void sendInternalTracking(TrackingData trackingData) {
		QuavodorApplication.getInstance().getInternalTracker().sendInternalTracking(trackingData);
	}

	/**
	 * Firebase Analytics is not part of this build, so nothing is logged here; screens are
	 * already counted by sendScreenView.
	 */
	public void initFireBaseAnaltics(String screenName) {
	}

	public boolean checkPermission(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The answer reaches the listener with requestTag. The message is shown first when the user
	 * has already refused once.
	 */
	public void requestPermission(PermissionListener listener, String permission, int requestTag,
			String rationaleMessage) {
		permissionListener = listener;
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
			showLongToast(rationaleMessage);
		}
		ActivityCompat.requestPermissions(this, new String[] { permission }, requestTag);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionListener != null) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				permissionListener.onPermissionGranted(requestCode);
			} else {
				permissionListener.onPermissionDenied(requestCode);
			}
		}
	}

	@Override
	protected void onDestroy() {
		hideProgressDialog();
		super.onDestroy();
	}
}
