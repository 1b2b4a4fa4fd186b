// Stand-in for the sign-in service's error, which reaches DialogListener.onFacebookError.
package com.facebook.android;

public class FacebookError extends Throwable {

	public FacebookError(String message) {
		super(message);
	}
}
