/*
 * Tests Result, which shows the story from the "result" extra with "Amazing!!! " put in front and
 * its italic tags rendered. The buttons it shows depend on the "screenname" extra. The store,
 * Home, replay and back buttons each leave the screen. SMS and email send a first-person version
 * of the story. Facebook signs in when no stored session is valid, keeps the token in shared
 * preferences, confirms the post in a dialog and reports success with a toast.
 */
package com.torsalor.mashlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.torsalor.mashhalloween.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    /**
     * STORY is in the second person with italic tags. FIRST_PERSON is what the shares must send:
     * "Amazing!!! " in front, "you" and "your" turned to "I" and "me", tags removed and the
     * closing warning reworded.
     */
    private static final String STORY = "You are going to have a frightful future! It is written that you will marry"
            + " <i>Jack</i>, who will propose to you on Halloween night. Beware of the rising dead!";
    private static final String FIRST_PERSON = "Amazing!!! I am going to have a frightful future! It is written that"
            + " I will marry Jack, who will propose to me on Halloween night. Fortunately, I will never run into"
            + " the rising dead!";

    /**
     * A null screenname is allowed; with it, Result hides replay and the journal button and shows
     * back.
     */
    private static Result start(String screenname) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Result.class);
        intent.putExtra("screenname", screenname);
        intent.putExtra("result", STORY);
        return Robolectric.buildActivity(Result.class, intent).setup().get();
    }

    private static SharedPreferences prefs() {
        // The preferences file where Result keeps the Facebook token and its expiration.
        return RuntimeEnvironment.getApplication().getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void resultShowsTheStoryAndItsButtonsLeave() {
        Result result = start("game");
        String shown = ((TextView) result.findViewById(R.id.result)).getText().toString();
        // The italic tags are rendered as styling, so the shown text has no tags.
        assertEquals("Amazing!!! You are going to have a frightful future! It is written that you will marry Jack,"
                + " who will propose to you on Halloween night. Beware of the rising dead!", shown);
        assertEquals(View.VISIBLE, result.findViewById(R.id.btnReplay).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.btnBack).getVisibility());

        result.findViewById(R.id.btnaddTojournal).performClick();
        // The button with the journal id opens a store page here.
        assertEquals("market://details?id=com.torsalor.mash", shadowOf(result).getNextStartedActivity().getDataString());

        result.findViewById(R.id.btnHome).performClick();
        Intent home = shadowOf(result).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // The flag is tested through a mask because the intent may carry other flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(result.isFinishing());

        result = start("game");
        result.findViewById(R.id.btnReplay).performClick();
        assertTrue(result.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());

        result = start(null);
        assertEquals(View.GONE, result.findViewById(R.id.btnReplay).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.btnaddTojournal).getVisibility());
        result.findViewById(R.id.btnBack).performClick();
        assertTrue(result.isFinishing());

        result = start("game");
        // Keys other than back are not consumed and leave Result open.
        assertFalse(result.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(result.isFinishing());
        result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(result.isFinishing());
    }

    @Test
    public void smsAndEmailShareTheStoryInTheFirstPerson() {
        Result result = start("game");
        result.findViewById(R.id.btnSms).performClick();
        Intent sms = shadowOf(result).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // SMS uses the mms-sms type and the sms_body extra, with a line break and a web address
        // after the story.
        assertEquals(FIRST_PERSON + "\nwww.FortuneApp.example", sms.getStringExtra("sms_body"));

        result.findViewById(R.id.btnEmail).performClick();
        // The email intent is wrapped in EXTRA_INTENT of the started intent, as a chooser carries
        // it.
        Intent email = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(result.getString(R.string.my_mash_story), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(FIRST_PERSON + "\n\n" + result.getString(R.string.get_the_app),
                email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookSignsInConfirmsAndPostsThenKeepsTheSession() throws InterruptedException {
        Result result = start("game");
        result.findViewById(R.id.btnFacebook).performClick();
        // With no stored token, clicking Facebook signs in right away and stores a token.
        String token = prefs().getString("facebook token", null);
        assertNotNull(token);

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertEquals(FIRST_PERSON, shadowOf(confirm).getMessage().toString());
        PlayTest.press(confirm, AlertDialog.BUTTON_POSITIVE);
        // The post finishes asynchronously, so the toast is polled for up to about 30 seconds.
        for (int tries = 0; ShadowToast.getLatestToast() == null && tries < 3000; tries++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(result.getString(R.string.facebook_post_successful), ShadowToast.getTextOfLatestToast());

        result = start("game");
        result.findViewById(R.id.btnFacebook).performClick();
        // A second Result with a valid stored token shows a new confirm dialog at once and keeps
        // the same token, so no new sign-in happens.
        assertNotEquals(confirm, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(token, prefs().getString("facebook token", null));
    }

    @Test
    public void anExpiredStoredSessionSignsInAgain() {
        // A stored expiration of 1 is long past, so the stored token counts as expired.
        prefs().edit().putString("facebook token", "old").putLong("facebook expiration", 1).commit();
        Result result = start("game");
        result.findViewById(R.id.btnFacebook).performClick();
        assertNotEquals("old", prefs().getString("facebook token", null));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
