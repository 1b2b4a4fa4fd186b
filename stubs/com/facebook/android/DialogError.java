// Stand-in for the sign-in dialog's error, which reaches DialogListener.onError.
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
