/*
 * Entry screen that loads a banner ad, starts a looping spiral animation shortly after creation,
 * and wires five buttons to their actions. The about button opens a publisher search in the app
 * store, and play launches Play with a "screenname" extra of "home". The pick button opens a
 * custom upgrade dialog rather than a question picker, and the two social buttons open web pages
 * in whatever app handles http links. The custom dialog is rebuilt from scratch on every tap.
 */
package com.torsalor.mashlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torsalor.mashhalloween.R;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

/**
 *
 * This is the "entry" activity for the app. It presents the user with
 * options to start playing or pick questions.
 *
 */
public class Home extends Activity {

	private Button mAboutButton;

	private ImageView mSpiralImage;

	private ImageView mPlayButton;
	private ImageView mPickButton;
	
	private ImageView mTwitterButton;
	private ImageView mFacebookButton;

	private RelativeLayout mHeaderLayout;

	private AlertDialog mUpgradeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// The ad request is targeted by gender and only loaded when the inflated layout actually
		// contains an ad view.
		AdRequest request = new AdRequest();
		request.setGender(AdRequest.Gender.FEMALE);
		AdView adView = (AdView)findViewById(R.id.adView);
		if (adView != null)
			adView.loadAd(request);

		mAboutButton = (Button) findViewById(R.id.btnAbout);
		mSpiralImage = (ImageView) findViewById(R.id.spiral1);
		mPlayButton = (ImageView) findViewById(R.id.playImg);
		mPickButton = (ImageView) findViewById(R.id.pickImg);
		mHeaderLayout = (RelativeLayout) findViewById(R.id.topbar_layout);

		// Raising the header within its RelativeLayout makes it draw above overlapping siblings
		// such as the spiral image.
		mHeaderLayout.bringToFront();

		// The cast to AnimationDrawable below depends on this resource being a frame animation;
		// any other drawable type would make the cast throw.
		mSpiralImage.setBackgroundResource(R.anim.simple);
		
		mTwitterButton = (ImageView) findViewById(R.id.twitterImg);
		mFacebookButton = (ImageView) findViewById(R.id.facebookImg);

		final AnimationDrawable anim = (AnimationDrawable) mSpiralImage.getBackground();
		// start the animation
		Handler handler = new Handler();
		// Posting the start defers it by 100 ms, so it runs after onCreate has returned rather
		// than while the activity is still being built.
		handler.postDelayed(new Runnable() {
			public void run() {
				anim.start();
			}
		}, 100); // delay in milliseconds

		mAboutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // The market scheme is resolved by an installed store app; if no activity handles
				 // it, startActivity throws ActivityNotFoundException.
				 String url = "market://search?q=pub:\"Example Studio\"";
				 Intent i = new Intent(Intent.ACTION_VIEW);
				 i.setData(Uri.parse(url));
				 startActivity(i);
			}
		});

		mPlayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intentPlay = new Intent(Home.this, Play.class);
				// Play reads its extras directly, so it relies on every launching intent carrying
				// at least this extra.
				intentPlay.putExtra("screenname", "home");
				startActivity(intentPlay);
			}
		});

		mPickButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showCustomUpgradeDialog();

			}
		});
		
		mTwitterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("http://twitter.com/examplestudio")); 
						startActivity(intent);

			}
		});
		
		mFacebookButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				 Intent intent = new Intent(Intent.ACTION_VIEW, 
						 Uri.parse("http://facebook.com/examplestudio")); 
						 startActivity(intent);

			}
		});
	}

	private void showUpgradeDialog() {

		if (mUpgradeDialog != null) {
			mUpgradeDialog.show();
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.upgrade_notice_title);
			builder.setMessage(R.string.upgrade_notice_message);
			builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setNegativeButton(R.string.upgrade, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String url = "market://details?id=com.torsalor.mash";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});

			mUpgradeDialog = builder.create();
			mUpgradeDialog.show();
		}
	}

	private Dialog mCustomUpgradeDialog;
	/**
	 * Creates a fresh dialog on each call and replaces the field, so the close button always
	 * dismisses the instance that is showing. requestFeature must run before setContentView,
	 * because Android rejects window feature requests once content has been added. The upgrade
	 * button opens the store page without dismissing the dialog.
	 */
	private void showCustomUpgradeDialog() {

		mCustomUpgradeDialog = new Dialog(this);

		mCustomUpgradeDialog.getWindow()
				.requestFeature(Window.FEATURE_NO_TITLE);

		mCustomUpgradeDialog.setContentView(R.layout.maindialog);

		mCustomUpgradeDialog.setCancelable(true);

		// The buttons come from the dialog's own layout, so they can only be looked up after
		// setContentView.
		Button closeButton = (Button) mCustomUpgradeDialog.findViewById(R.id.Button01);
		closeButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				mCustomUpgradeDialog.dismiss();
			}
		});
		Button upgradeButton = (Button) mCustomUpgradeDialog.findViewById(R.id.Button02);
		upgradeButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String url = "market://details?id=com.torsalor.mash";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		mCustomUpgradeDialog.show();

	}
	
}
