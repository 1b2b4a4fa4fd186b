// Stand-in for the ad service's request: the ad service is not rebuilt here, so a request is
// never sent anywhere and keeps nothing.
package com.google.ads;

public class AdRequest {

	public enum Gender {
		FEMALE
	}

	public void setGender(Gender gender) {
		// No ad service: the request is never sent, so the targeting is not kept.
	}
}
