/*
 * Exercises Play, which steps through the selected questions with four answer fields, and the
 * answer list that one field's button opens. startPlay comes in through Home's play image, so Play
 * gets the intent Home builds; GameTest reuses type, answerAll and press. The tests cover the
 * numbered title, the boy/girl and dice controls, and typed answers joining a question's answers
 * and coming back on Back. They also cover list buttons filling one field by tap, random pick or
 * cancel, and the final dialog's two routes to Game or SpiralCalculator. Finally they check that
 * saved answers are read back after the application restarts, and that a saved block for an
 * unknown key is skipped.
 */
package com.torsalor.mashlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.torsalor.data.Answer;
import com.torsalor.data.Question;
import com.torsalor.data.QuestionManager;
import com.torsalor.mashhalloween.R;

import java.io.PrintWriter;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /**
     * Index i of FIELDS is the i-th answer field, so the helpers take 0 to 3.
     */
    private static final int[] FIELDS = {R.id.edtans1, R.id.edtans2, R.id.edtans3, R.id.edtans4};

    static Play startPlay() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.playImg).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Play is built with the intent Home started, so its extras match a real launch.
        return Robolectric.buildActivity(Play.class, intent).setup().get();
    }

    static String field(Activity a, int i) {
        return ((EditText) a.findViewById(FIELDS[i])).getText().toString();
    }

    static void type(Activity a, int i, String text) {
        ((EditText) a.findViewById(FIELDS[i])).setText(text);
    }

    private static String title(Play play) {
        return ((TextView) play.findViewById(R.id.topbar_title)).getText().toString();
    }

    private static void assertFieldsFrom(Play play, ArrayList<Answer> list) {
        for (int i = 0; i < 4; i++) {
            // Each field must hold an answer from the list; contains compares against a new Answer
            // built from the field's text.
            assertTrue(field(play, i), list.contains(new Answer(field(play, i))));
        }
    }

    /** Continues through every selected question, leaving Play's dialog showing. */
    static AlertDialog answerAll(Play play) {
        for (int i = 0; i < QuestionManager.SelectedQuestions.size(); i++) {
            play.findViewById(R.id.btnContinue).performClick();
        }
        // One Continue click per selected question goes past the last one, which makes Play show
        // its dialog; the dialog is returned without being pressed.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper lets work posted by the click, such as starting an activity, run
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playStepsThroughTheQuestionsAndKeepsTypedAnswers() {
        Play play = startPlay();
        Question marry = QuestionManager.SelectedQuestions.get(0);
        // marry is expected first, with fields filled from AllBoys, the girl image showing and the
        // dice hidden.
        assertEquals("marry", marry.getKey());
        assertEquals("1. " + marry.getPrompt(), title(play));
        assertFieldsFrom(play, QuestionManager.AllBoys);
        assertEquals(View.VISIBLE, play.findViewById(R.id.imgGirl).getVisibility());
        assertEquals(View.GONE, play.findViewById(R.id.imgDice).getVisibility());

        // The girl image refills the fields from AllGirls, and the boy image switches them back.
        play.findViewById(R.id.imgGirl).performClick();
        assertFieldsFrom(play, QuestionManager.AllGirls);
        play.findViewById(R.id.imgBoy).performClick();
        assertFieldsFrom(play, QuestionManager.AllBoys);

        play.findViewById(R.id.btnContinue).performClick();
        Question second = QuestionManager.SelectedQuestions.get(1);
        assertEquals("2. " + second.getPrompt(), title(play));
        // The dice appears from the second question on; clicking it gives the question a new
        // selected-answers array, and the fields show its texts.
        assertEquals(View.VISIBLE, play.findViewById(R.id.imgDice).getVisibility());
        assertFieldsFrom(play, second.getAllAnswers());
        Answer[] before = second.getSelectedAnswers();
        play.findViewById(R.id.imgDice).performClick();
        assertNotSame(before, second.getSelectedAnswers());
        for (int i = 0; i < 4; i++) {
            assertEquals(second.getSelectedAnswers()[i].getText(), field(play, i));
        }

        int size = second.getAllAnswers().size();
        // Field 0 gets new text, field 1 is emptied and field 2 keeps what was shown.
        type(play, 0, "Pumpkin King");
        type(play, 1, "");
        String kept = field(play, 2);
        play.findViewById(R.id.btnContinue).performClick();
        assertEquals("3. " + QuestionManager.SelectedQuestions.get(2).getPrompt(), title(play));
        // Only the new text is added: the list grows by exactly one, the new answer sits at index
        // 0 and is user defined, and the empty field adds nothing.
        assertEquals(size + 1, second.getAllAnswers().size());
        assertEquals("Pumpkin King", second.getAllAnswers().get(0).getText());
        assertTrue(second.getAllAnswers().get(0).isUserDefined());

        // Back returns to the previous question with all three fields as they were left, the empty
        // one included.
        play.findViewById(R.id.btnBack).performClick();
        assertEquals("2. " + second.getPrompt(), title(play));
        assertEquals("Pumpkin King", field(play, 0));
        assertEquals("", field(play, 1));
        assertEquals(kept, field(play, 2));

        // Back on question 2 goes to question 1 without finishing; Back on question 1 finishes
        // Play.
        play.findViewById(R.id.btnBack).performClick();
        assertFalse(play.isFinishing());
        play.findViewById(R.id.btnBack).performClick();
        assertTrue(play.isFinishing());
    }

    /** Opens the answer list from a field's list button and returns it, with the request that opened it. */
    private static AnswerListActivity openList(Play play, int button, ShadowActivity.IntentForResult[] sent) {
        play.findViewById(button).performClick();
        // The list is started for a result, so its request is kept for receiveResult later.
        sent[0] = shadowOf(play).getNextStartedActivityForResult();
        assertEquals(AnswerListActivity.class.getName(), sent[0].intent.getComponent().getClassName());
        return Robolectric.buildActivity(AnswerListActivity.class, sent[0].intent).setup().get();
    }

    private static void handBack(Play play, AnswerListActivity list, ShadowActivity.IntentForResult sent) {
        assertTrue(list.isFinishing());
        // Delivers the list's result code and data to Play, as the system would when the list
        // finishes.
        shadowOf(play).receiveResult(sent.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void eachFieldsListButtonFillsThatFieldFromTheAnswerList() {
        Play play = startPlay();
        ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];

        // imgCont3 belongs to the third field, index 2.
        AnswerListActivity list = openList(play, R.id.imgCont3, sent);
        ListView rows = list.findViewById(R.id.lstcontactList);
        assertEquals(QuestionManager.AllBoys.size(), rows.getAdapter().getCount());
        // Tapping row 4 finishes the list, and field 2 is expected to hold the text of AllBoys
        // entry 4.
        shadowOf(rows).performItemClick(4);
        handBack(play, list, sent[0]);
        assertEquals(QuestionManager.AllBoys.get(4).getText(), field(play, 2));

        list = openList(play, R.id.imgCont1, sent);
        // Random finishes with RESULT_OK and an answer from the same list.
        list.findViewById(R.id.btnRandom).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        handBack(play, list, sent[0]);
        assertTrue(QuestionManager.AllBoys.contains(new Answer(field(play, 0))));

        type(play, 1, "typed");
        list = openList(play, R.id.imgCont2, sent);
        // Cancel finishes with RESULT_CANCELED, and the field keeps its typed text.
        list.findViewById(R.id.btnCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        handBack(play, list, sent[0]);
        assertEquals("typed", field(play, 1));
    }

    @Test
    public void answerListOpenedWithNoListCloses() {
        // With no list data set, the list activity finishes during setup.
        AnswerListActivity.setListData(null);
        AnswerListActivity list = Robolectric.buildActivity(AnswerListActivity.class).setup().get();
        assertTrue(list.isFinishing());
    }

    @Test
    public void theLastQuestionAsksHowToCalculateTheFuture() {
        Play play = startPlay();
        AlertDialog dialog = answerAll(play);
        assertTrue(dialog.isShowing());
        assertEquals("Let MASH Choose", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Draw a Spiral", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // The positive button starts Game with a curvenumber from 1 to 6.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent game = shadowOf(play).getNextStartedActivity();
        assertEquals(Game.class.getName(), game.getComponent().getClassName());
        int count = game.getIntExtra("curvenumber", 0);
        assertTrue(String.valueOf(count), count >= 1 && count <= 6);

        // Continuing again brings the dialog back; the negative button of the dialog from the
        // first pass must start SpiralCalculator and nothing more.
        answerAll(play);
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(SpiralCalculator.class.getName(),
                shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(play).getNextStartedActivity());
    }

    @Test
    public void typedAnswersComeBackAfterARestart() {
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
        Play play = startPlay();
        // Switching to girls first means the typed name should land in AllGirls, not AllBoys.
        play.findViewById(R.id.imgGirl).performClick();
        type(play, 0, "Elvira");
        play.findViewById(R.id.btnContinue).performClick();
        // Field 3 of the second question; the asserts expect this question to be gcostume.
        type(play, 3, "a bat");
        // Answering the rest of the questions saves the typed answers before the application is
        // reloaded below.
        answerAll(play);

        ((MashApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals("Elvira", QuestionManager.AllGirls.get(0).getText());
        assertFalse(QuestionManager.AllBoys.contains(new Answer("Elvira")));
        ArrayList<Answer> costumes = QuestionManager.getQuestionByKey("gcostume").getAllAnswers();
        assertEquals("a bat", costumes.get(0).getText());
        assertTrue(costumes.get(0).isUserDefined());
    }

    /**
     * The timeout makes a loader stuck on the unknown block fail instead of hanging.
     */
    @Test(timeout = 20000)
    public void aSavedBlockForAnUnknownQuestionIsSkipped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Writes the answer file by hand in its "key = {" block format; the first block's key
        // belongs to no question.
        try (PrintWriter out = new PrintWriter(context.openFileOutput("User Answers.txt", Context.MODE_PRIVATE))) {
            out.println("ghosts = {\nCasper\n}\n\ngcostume = {\na bat\n}\n");
        }
        ((MashApplication) context).onCreate();
        assertEquals("a bat", QuestionManager.getQuestionByKey("gcostume").getAllAnswers().get(0).getText());
        // The unknown block is skipped and the next block still loads; the skipped name does not
        // reach AllBoys.
        assertFalse(QuestionManager.AllBoys.contains(new Answer("Casper")));
    }
}
