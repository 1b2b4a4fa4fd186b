// Stand-in for the Facebook sign-in and posting service: the service is not rebuilt here. Signing
// in succeeds at once with a fresh token, and requests answer without error while that session
// is valid; nothing leaves the device.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

	// How long a session from authorize stays valid.
	private static final long SESSION_MS = 60L * 60L * 1000L;

	private String mAccessToken;
	private long mAccessExpires;

	public Facebook(String appId) {
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && System.currentTimeMillis() < mAccessExpires;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		mAccessToken = UUID.randomUUID().toString();
		mAccessExpires = System.currentTimeMillis() + SESSION_MS;
		listener.onComplete(new Bundle());
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		// authorize finishes at once, so no activity result is awaited.
	}

	public String request(String graphPath) {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) {
		if (!isSessionValid()) {
			return "{\"error\":\"no valid session\"}";
		}
		return "{\"id\":\"" + graphPath + "\"}";
	}
}
