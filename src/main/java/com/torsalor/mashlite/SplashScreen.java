/*
 * Shows the splash layout and, after 2 seconds, opens Home and finishes. The launch is posted in
 * onResume and removed in onPause, so leaving early cancels it and coming back restarts the full
 * delay.
 */
package com.torsalor.mashlite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.torsalor.mashhalloween.R;
import com.torsalor.data.Global;

public class SplashScreen extends Activity implements Global {

	private static final int SPLASH_DURATION_MS = 2000;

	private Handler mHandler;
	/**
	 * Finishing after starting Home keeps the splash out of the back stack.
	 */
	private final Runnable HOME_LAUNCH_RUNNABLE = new Runnable() {

		public void run() {
			Intent intent = new Intent(SplashScreen.this, Home.class);
			SplashScreen.this.startActivity(intent);
			SplashScreen.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		mHandler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.postDelayed(HOME_LAUNCH_RUNNABLE, SPLASH_DURATION_MS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(HOME_LAUNCH_RUNNABLE);
	}
}
