/*
 * Drives whole games through the activities and checks the story Result receives. playToGame
 * starts Play through Home, answers each selected question, picks Let MASH Choose and returns
 * Game's intent; runGame runs Game until it starts Result and returns that intent. Selections live
 * in QuestionManager's static lists, so selectOnly changes what both helpers play. The tests check
 * that each selected question puts one of its four shown answers into the story and has its final
 * answer and scratch count reset afterwards. They also check that the career and kids wording
 * follows the typed text, and that a stroke drawn on the spiral screen yields a count that is
 * passed to Game.
 */
package com.torsalor.mashlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsalor.data.Question;
import com.torsalor.data.QuestionManager;
import com.torsalor.mashhalloween.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /** Plays every selected question, typing all four fields where a text is given, and lets MASH choose. */
    static Intent playToGame(String... typed) {
        Play play = PlayTest.startPlay();
        // Each Continue click moves Play to the next question, so text typed before the click
        // belongs to question q.
        for (int q = 0; q < QuestionManager.SelectedQuestions.size(); q++) {
            // A null or missing entry leaves that question's suggested answers untouched, so
            // playToGame() with no arguments plays every question as suggested.
            if (q < typed.length && typed[q] != null) {
                for (int i = 0; i < 4; i++) PlayTest.type(play, i, typed[q]);
            }
            play.findViewById(R.id.btnContinue).performClick();
        }
        // After the last Continue, Play shows a dialog whose positive button starts Game.
        PlayTest.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        return shadowOf(play).getNextStartedActivity();
    }

    /** Runs Game, hurried by the back key, until it opens Result; returns Result's intent. */
    static Intent runGame(Intent gameIntent) throws InterruptedException {
        Game game = Robolectric.buildActivity(Game.class, gameIntent).setup().get();
        // The back key must be consumed without finishing Game; otherwise the polling below would
        // never see Result started.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(game.isFinishing());
        Intent result = null;
        // Each try sleeps in real time and then drains the main looper, letting Game's pending
        // work run; 12000 tries of 10 ms cap the wait at about two minutes.
        for (int tries = 0; result == null && tries < 12000; tries++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            result = shadowOf(game).getNextStartedActivity();
        }
        assertEquals(Result.class.getName(), result.getComponent().getClassName());
        return result;
    }

    private static void selectOnly(String... keys) {
        for (Question q : QuestionManager.AllQuestions) {
            // Every question not named is deselected. refreshSelectedQuestions must follow so that
            // SelectedQuestions matches the new flags.
            q.setSelected(Arrays.asList(keys).contains(q.getKey()));
        }
        QuestionManager.refreshSelectedQuestions();
    }

    @Test
    public void mashChoosesAnAnswerForEveryQuestionAndTellsTheStory() throws Exception {
        Intent gameIntent = playToGame();
        Intent resultIntent = runGame(gameIntent);
        assertEquals("game", resultIntent.getStringExtra("screenname"));
        String story = resultIntent.getStringExtra("result");
        assertTrue(story, story.startsWith("You are going to have a frightful future! "));
        for (Question q : QuestionManager.SelectedQuestions) {
            int found = 0;
            for (int i = 0; i < 4; i++) {
                // Checks whether the wording for each of q's four shown answers appears in the
                // story; one match shows MASH picked from that question's choices.
                if (story.contains(q.getAnswerPhraseWithAnswer(q.getSelectedAnswers()[i].getText()))) found++;
            }
            assertTrue(q.getKey() + ": " + story, found >= 1);
            // Once the story is built, the per-question game state is expected to be reset, the
            // mash question's final answer included.
            assertNull(q.getFinalAnswer());
            assertEquals(0, q.getScratchCount());
        }
        assertNull(QuestionManager.getQuestionByKey("mash").getFinalAnswer());
    }

    @Test
    public void kidsAndCareerGetTheirOwnWording() throws Exception {
        selectOnly("career", "kids");
        // The first typed text goes to the first selected question and the second to the next one.
        // Typing the same text into all four fields makes MASH's pick certain.
        String story = runGame(playToGame("Astronaut", "0")).getStringExtra("result");
        // A career starting with a vowel takes "an", and "0" reads as "no kids"; with both
        // questions selected, the career phrase runs straight into the kids sentence.
        assertTrue(story, story.contains("a job as an <i>Astronaut</i>, You guys will have no kids. "));

        story = runGame(playToGame("Ghost hunter", "1")).getStringExtra("result");
        assertTrue(story, story.contains("a job as a <i>Ghost hunter</i>, You guys will have one kid. "));

        selectOnly("kids");
        story = runGame(playToGame("3")).getStringExtra("result");
        assertTrue(story, story.contains("You guys will have <i>3</i> kids. "));
    }

    /**
     * One gesture: DOWN at the first point, UP at the last and MOVE in between, each 10 ms apart
     * and sharing one down time, so the view sees a single stroke.
     */
    private static void stroke(View view, float[][] points) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, points[i][0], points[i][1], 0));
        }
    }

    @Test
    public void aDrawnSpiralCountsItsDownwardCrossingsAndStartsGame() {
        SpiralCalculator spiral = Robolectric.buildActivity(SpiralCalculator.class).setup().get();
        View canvas = ((ViewGroup) spiral.findViewById(R.id.spiral_layout)).getChildAt(0);
        TextView count = spiral.findViewById(R.id.curvenumtxt);

        // A stroke with almost no vertical travel gives no count: the count stays hidden and no
        // Game starts, even after a second.
        stroke(canvas, new float[][] {{100, 100}, {140, 100}, {180, 90}, {100, 100}});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, count.getVisibility());
        assertNull(shadowOf(spiral).getNextStartedActivity());

        // The y value rises three times by a large amount (100 to 200, then 50 to 200 twice), and
        // the test expects a count of 3; the last small step to 210 adds nothing.
        stroke(canvas, new float[][] {{100, 100}, {150, 200}, {200, 50}, {250, 200}, {300, 50}, {350, 200}, {360, 210}});
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("3", count.getText().toString());
        // The count shows as soon as the UP event arrives, but Game is expected to start only once
        // up to 300 ms have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent game = shadowOf(spiral).getNextStartedActivity();
        assertEquals(Game.class.getName(), game.getComponent().getClassName());
        assertEquals(3, game.getIntExtra("curvenumber", 0));

        // Back finishes the spiral screen with RESULT_OK.
        spiral.findViewById(R.id.btnBack).performClick();
        assertTrue(spiral.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(spiral).getResultCode());
    }
}
