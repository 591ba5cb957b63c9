package com.quavodor.ncert.application.validator;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Form checks. Each check that fails shows what is wrong in a toast, moves the focus to the field
 * and returns false.
 */
public class FormValidatorBuilder {

	private static final int PASSWORD_MIN_LENGTH = 4;
	private static final int PASSWORD_MAX_LENGTH = 20;
	private static final int MOBILE_NUMBER_LENGTH = 10;
	private static final int OTP_LENGTH = 6;

	private FormValidatorBuilder() {
	}

	public static FormValidatorBuilder buildAppFormValidator(Context context) {
		return new FormValidatorBuilder();
	}

	public boolean isNotBlank(Context context, EditText editText, String message) {
		if (TextUtils.isEmpty(textOf(editText))) {
			return fail(context, editText, message);
		}
		return true;
	}

	public boolean isEmailIdValid(Context context, EditText editText) {
		String email = textOf(editText);
		if (TextUtils.isEmpty(email)) {
			return fail(context, editText, "Please enter your email id");
		}
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			return fail(context, editText, "Please enter a valid email id");
		}
		return true;
	}

	/**
	 * 4 to 20 characters, as the password change screen asks.
	 */
	public boolean isRegistrationPasswordValid(Context context, EditText editText) {
		String password = editText.getText().toString();
		if (TextUtils.isEmpty(password)) {
			return fail(context, editText, "Please enter password");
		}
		if (password.length() < PASSWORD_MIN_LENGTH || password.length() > PASSWORD_MAX_LENGTH) {
			return fail(context, editText, "Password should be between 4 to 20 characters");
		}
		return true;
	}

	/**
	 * A 10 digit number without the country code.
	 */
	public boolean isMobileNumberValid(Context context, EditText editText) {
		String number = textOf(editText);
		if (TextUtils.isEmpty(number)) {
			return fail(context, editText, "Please enter your mobile number");
		}
		if (number.length() != MOBILE_NUMBER_LENGTH || !TextUtils.isDigitsOnly(number)) {
			return fail(context, editText, "Please enter a valid 10 digit mobile number");
		}
		return true;
	}

	/**
	 * Letters, spaces and dots only.
	 */
	public boolean isNameValid(Context context, EditText editText) {
		if (!textOf(editText).matches("[\\p{L} .]+")) {
			return fail(context, editText, "Name can contain letters, spaces and dots only");
		}
		return true;
	}

	/**
	 * The number is entered apart from the country code chosen beside it, so its length depends on
	 * the country: 4 to 14 digits (E.164 allows 15 with the country code).
	 */
	public boolean isMobileNumberValidWithIsdCode(Context context, EditText editText) {
		String number = textOf(editText);
		if (TextUtils.isEmpty(number)) {
			return fail(context, editText, "Please enter your mobile number");
		}
		if (number.length() < 4 || number.length() > 14 || !TextUtils.isDigitsOnly(number)) {
			return fail(context, editText, "Please enter a valid mobile number");
		}
		return true;
	}

	/**
	 * The OTP sent by SMS: 6 digits.
	 */
	public boolean isOtpValid(Context context, EditText editText) {
		String otp = textOf(editText);
		if (otp.length() != OTP_LENGTH || !TextUtils.isDigitsOnly(otp)) {
			return fail(context, editText, "Please enter the 6 digit OTP");
		}
		return true;
	}

	private static String textOf(EditText editText) {
		return editText.getText().toString().trim();
	}

	private static boolean fail(Context context, EditText editText, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		editText.requestFocus();
		return false;
	}
}
