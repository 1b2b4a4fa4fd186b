/*
 * Tests the launch path. The splash screen waits about two seconds, opens Home and finishes; by
 * then the question data is loaded with mash first, five default selections and non-empty boy and
 * girl lists. Pausing the splash before the delay means nothing is opened. Home's spiral
 * animation, its play and link buttons are checked, as is the pick button's upgrade dialog, which
 * its store button leaves open.
 */
package com.torsalor.mashlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.torsalor.data.Question;
import com.torsalor.data.QuestionManager;
import com.torsalor.mashhalloween.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensHomeAfterTwoSecondsWithTheDataLoaded() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // At 1.9 s nothing has started; another 0.2 s passes the two-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        assertEquals("mash", QuestionManager.AllQuestions.get(0).getKey());
        ArrayList<String> keys = new ArrayList<String>();
        for (Question q : QuestionManager.SelectedQuestions) keys.add(q.getKey());
        assertEquals(5, keys.size());
        for (String k : new String[] {"gcostume", "marry", "bcostume", "candy", "dates"}) {
            assertTrue(k, keys.contains(k));
        }
        assertFalse(QuestionManager.AllBoys.isEmpty());
        assertFalse(QuestionManager.AllGirls.isEmpty());
    }

    @Test
    public void splashLeftBeforeItsDelayOpensNothing() {
        ActivityController<SplashScreen> c = Robolectric.buildActivity(SplashScreen.class).setup();
        // Pausing before the delay runs out; three seconds later, still no activity has been
        // started.
        c.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void homeRunsTheSpiralAndOpensEachChoice() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // The animation is checked after 200 ms of simulated time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ImageView spiral = home.findViewById(R.id.spiral1);
        assertTrue(((AnimationDrawable) spiral.getBackground()).isRunning());

        home.findViewById(R.id.playImg).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(Play.class.getName(), play.getComponent().getClassName());
        assertEquals("home", play.getStringExtra("screenname"));

        home.findViewById(R.id.btnAbout).performClick();
        // Each link button starts an intent whose data is the address checked here.
        assertEquals("market://search?q=pub:\"Example Studio\"",
                shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.twitterImg).performClick();
        assertEquals("http://twitter.com/examplestudio", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.facebookImg).performClick();
        assertEquals("http://facebook.com/examplestudio", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void pickShowsTheUpgradeDialog() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.pickImg).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Button02 opens the store page and leaves the dialog showing.
        dialog.findViewById(R.id.Button02).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.torsalor.mash", store.getDataString());
        assertTrue(dialog.isShowing());

        // Button01 dismisses the dialog and starts nothing.
        dialog.findViewById(R.id.Button01).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
