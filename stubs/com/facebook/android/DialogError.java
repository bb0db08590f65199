/*
 * Plain stand-in for the Facebook SDK (com.facebook.android), a sign-in service that can't be had.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
