/*
 * Shows a fortune result passed in through the launching Intent and lets the user go home, replay
 * or go back, open a market listing, or share the text by SMS, email or a Facebook wall post. The
 * result is shown as HTML, then stripped of italic tags and turned from second to first person by
 * formatResultForSending before any sharing. The Facebook token and expiry live in private shared
 * preferences. checkFacebookAuthorization restores them during onCreate, authorizeFacebook saves
 * them after login and then opens the confirmation dialog, and doFacebookPost clears them when the
 * post fails. onActivityResult hands each result to the Facebook object so its login flow can
 * finish.
 */
package com.torsalor.mashlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.torsalor.mashhalloween.R;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.torsalor.data.Global;

public class Result extends Activity implements Global {

	// buttons
	private ImageButton mHomeButton;
	private Button mReplayButton;
	private Button mBackButton;
	private Button mJournalButton;
	private Button mSmsButton, mEmailButton, mFacebookButton;

	// Imageview
	private ImageView mHouseImage;
	private TextView mResultView;
	/**
	 * After onCreate this holds the plain-text result, with the prefix added and italic tags
	 * removed; every sharing path builds on it.
	 */
	private String mResultText = "";

	/**
	 * Built on the first confirmation request and then reused on later taps.
	 */
	private AlertDialog mFacebookDialog;
	private boolean mFacebookAuthorized, mJournalSaved;
	private Facebook mFacebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);

		// Set up ads
		AdRequest adRequest = new AdRequest();
		adRequest.setGender(AdRequest.Gender.FEMALE);

		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		if (adView != null)
			adView.loadAd(adRequest);

		mHomeButton = (ImageButton) findViewById(R.id.btnHome);
		mReplayButton = (Button) findViewById(R.id.btnReplay);
		mBackButton = (Button) findViewById(R.id.btnBack);
		mResultView = (TextView) findViewById(R.id.result);
		mJournalButton = (Button) findViewById(R.id.btnaddTojournal);
		mEmailButton = (Button) findViewById(R.id.btnEmail);
		mSmsButton = (Button) findViewById(R.id.btnSms);
		mHouseImage = (ImageView) findViewById(R.id.imgHouse);
		mFacebookButton = (Button) findViewById(R.id.btnFacebook);

		// Must be created before checkFacebookAuthorization, which writes the stored token into
		// it.
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		checkFacebookAuthorization();

		mJournalSaved = false;

		// The "screenname" extra decides which buttons appear; a null value is treated as empty so
		// the equals check below cannot throw.
		String screenname = this.getIntent().getExtras().getString(
				"screenname");
		if (screenname == null)
			screenname = "";

		// Only "game" shows Replay and the journal button and hides Back; any other value shows
		// Back alone.
		if (screenname.equals("game")) {
			mReplayButton.setVisibility(View.VISIBLE);
			mBackButton.setVisibility(View.GONE);
			mJournalButton.setVisibility(View.VISIBLE);
		} else {
			mJournalButton.setVisibility(View.GONE);
			mReplayButton.setVisibility(View.GONE);
			mBackButton.setVisibility(View.VISIBLE);
		}

		mResultText = this.getIntent().getExtras().getString("result");
		// Example: "<i>Alex</i> will propose to you" becomes "Amazing!!!\n<i>Alex</i> will propose
		// to you" here, and after the replacements below it becomes "Amazing!!! Alex will propose
		// to me".
		mResultText = "Amazing!!!\n" + mResultText;
		// The view gets the tagged text before the tags are stripped, so the screen shows italics
		// while shared text does not.
		mResultView.setText(Html.fromHtml(mResultText));
		mResultText = mResultText.replace("<i>", "");
		mResultText = mResultText.replace("</i>", "");
		mResultText = mResultText.replace("!!!\n", "!!! ");
		mResultText = mResultText
				.replace("will propose to you", "will propose to me");

		// set listeners
		mHomeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Result.this, Home.class);
				// CLEAR_TOP reuses a Home already in the back stack and finishes the activities
				// above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				Result.this.finish();
			}
		});

		mReplayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Replay, Back and the back key all return RESULT_CANCELED to the caller, so the
				// caller cannot tell them apart.
				Result.this.setResult(RESULT_CANCELED);
				Result.this.finish();
			}
		});

		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Result.this.setResult(RESULT_CANCELED);
				Result.this.finish();
			}
		});

		mJournalButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Despite the button's name, this opens a market listing through ACTION_VIEW and
				// saves nothing.
				String url = "market://details?id=com.torsalor.mash";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				Result.this.startActivity(i);
			}
		});

		mSmsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				smsResult();
			}
		});

		mFacebookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If not yet authorized, login runs first, and its onComplete goes straight on to
				// the confirmation dialog.
				if (mFacebookAuthorized) {
					verifyFacebookPost();
				} else {
					authorizeFacebook();
				}
			}
		});

		mEmailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				emailResult();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys, such as volume, go on to the platform.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	private String formatResultForSending() {
		return mResultText
				.replace("You are", "I am")
				.replace("your", "my")
				.replace("offer you", "offer me")
				.replace("your", "my")
				.replace("You guys", "We")
				.replace("you will", "I will")
				.replace("Beware of", "Fortunately, I will never run into")
				.replace("Lookout for",
						"Fortunately, I will never run into")
				.replace("Try not to play Ouija Board- you're fortune may be scary!",
						"Thankfully, I avoided the Ouija Board all night");
	}

	/**
	 * The dialog message is fixed when the dialog is first built; "Yes" recomputes the text and
	 * appends a site line before posting.
	 */
	private void verifyFacebookPost() {
		final String finalResult = formatResultForSending();
		if (mFacebookDialog != null) {
			mFacebookDialog.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Post this story to your wall?");
			builder.setMessage(finalResult);
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							doFacebookPost(formatResultForSending() + "\nwww.fortuneapp.example");
						}
					});
			mFacebookDialog = builder.create();
			mFacebookDialog.show();
		}

	}

	/**
	 * Leaves mFacebookAuthorized true only when both stored values exist and the SDK reports the
	 * restored session as valid.
	 */
	private void checkFacebookAuthorization() {
		// The file name and keys must match those in authorizeFacebook and doFacebookPost.
		SharedPreferences prefs = getSharedPreferences("shared preferences", MODE_PRIVATE);
		if (prefs == null) {
			mFacebookAuthorized = false;
		} else {
			String token = prefs.getString("facebook token", null);
			long expire = prefs.getLong("facebook expiration", -1);

			// -1 marks a missing expiry; doFacebookPost also writes -1 on failure, so a failed
			// post counts as unauthorized on the next check.
			if (token == null || expire == -1) {
				mFacebookAuthorized = false;
			} else {
				mFacebook.setAccessToken(token);
				mFacebook.setAccessExpires(expire);
				mFacebookAuthorized = mFacebook.isSessionValid();
			}
		}
	}

	private void authorizeFacebook() {
		// Asks for the "publish_stream" permission, which the feed post in doFacebookPost relies
		// on.
		mFacebook.authorize(this, new String[] { "publish_stream" },
				new Facebook.DialogListener() {

					@Override
					public void onComplete(Bundle values) {
						Log.v("Mash", "Facebook.onComplete()");
						String token = mFacebook.getAccessToken();
						long expires = mFacebook.getAccessExpires();

						SharedPreferences prefs = getSharedPreferences(
								"shared preferences", MODE_PRIVATE);
						if (prefs != null) {
							// Two separate edits, each committed on its own, store the token and
							// expiry that checkFacebookAuthorization reads back.
							prefs.edit().putString("facebook token", token)
									.commit();
							prefs.edit().putLong("facebook expiration", expires)
									.commit();
						}

						// Authorized now, go to post.
						verifyFacebookPost();
					}

					@Override
					public void onFacebookError(FacebookError e) {
						Toast.makeText(Result.this, "Error: " + e.getMessage(),
								Toast.LENGTH_LONG).show();
						Log.v("Mash", "Facebook.onFacebookError()", e);
					}

					@Override
					public void onError(DialogError e) {
						Toast.makeText(Result.this, "Error: " + e.getMessage(),
								Toast.LENGTH_LONG).show();
						Log.v("Mash", "Facebook.onError()", e);
					}

					@Override
					public void onCancel() {
						Log.v("Mash", "Facebook.onCancel()");
					}
				});
	}

	// Posts the message to the user's wall on a background thread
	private void doFacebookPost(final String message) {
		

		// Created on the calling UI thread, so the Runnables posted through it run there and can
		// show toasts.
		final Handler handler = new Handler();
		// Network requests run off the UI thread. The handler was created on the UI thread, so the
		// toasts are posted back through it.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					String response = mFacebook.request("me");
					Bundle parameters = new Bundle();
					parameters.putString("message", message);
					parameters.putString("description", "Post From MASH");
					
					response = mFacebook.request("me/feed", parameters, "POST");

					// A null, empty or "false" reply, or any reply containing "error", counts as
					// failure.
					if (response == null || response.equals("")
							|| response.equals("false")
							|| response.contains("error")) {
						Log.e("PH", "Error response from Facebook: " + response);

						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(Result.this,
										R.string.facebook_error,
										Toast.LENGTH_LONG).show();
							}
						});

						SharedPreferences prefs = getSharedPreferences(
								"shared preferences", MODE_PRIVATE);
						if (prefs != null) {
							// A null string removes the key, so the next
							// checkFacebookAuthorization finds no token and forces a new login.
							prefs.edit().putString("facebook token", null)
									.commit();
							prefs.edit().putLong("facebook expiration", -1)
									.commit();
						}

						return;
					}

					handler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(Result.this,
									R.string.facebook_post_successful,
									Toast.LENGTH_LONG).show();
						}
					});
				} catch (Exception e) {
					// An exception only reaches the log; the user sees no toast.
					Log.e("PH", "doFBPostError: ", e);
				}
			}
		});
		
		t.start();

	}

	/**
	 * The chooser is started for a result with request code 7; that result comes back through
	 * onActivityResult, which passes it on to the Facebook object.
	 */
	private void emailResult() {
		final String finalResult = formatResultForSending();

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				getResources().getString(R.string.my_mash_story));
		String emailText = finalResult + "\n\n"
				+ getResources().getString(R.string.get_the_app);
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);

		startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), 7);
	}

	private void smsResult() {
		final String finalResult = formatResultForSending();

		// ACTION_VIEW with the MMS-SMS type and an "sms_body" extra opens a messaging app with the
		// text already filled in.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", finalResult
				+ "\nwww.FortuneApp.example");
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Completes the login that authorizeFacebook started, which leads to onComplete or one of
		// the error callbacks.
		mFacebook.authorizeCallback(requestCode, resultCode, intent);
	}
}
