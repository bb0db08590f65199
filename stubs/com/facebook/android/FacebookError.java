/*
 * Plain stand-in for the Facebook SDK (com.facebook.android), a sign-in service that can't be had.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
