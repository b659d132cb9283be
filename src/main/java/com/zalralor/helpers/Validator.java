package com.zalralor.helpers;

import android.util.Patterns;

public class Validator {

	public static final String TAG = Validator.class.getName();

	/**
	 * Surrounding blanks are ignored, as the mailing list trims what it sends.
	 */
	public static boolean validateEmailAddress(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}
}
