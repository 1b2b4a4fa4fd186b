/*
 * Covers the question picker and the web page screen. The picker's list leaves out the first entry
 * of AllQuestions, so list position p maps to index p + 1. Tapping a row toggles that question,
 * the play button starts Play, and the selection comes back after the application restarts. With
 * an empty selection, play starts nothing, and the next start falls back to a single default
 * question. The web test checks that the "link" extra is the URL the WebView loads.
 */
package com.torsalor.mashlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsalor.data.Question;
import com.torsalor.data.QuestionManager;
import com.torsalor.mashhalloween.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /**
     * Running the application's onCreate again reloads the question data from what was saved, as
     * on a new launch.
     */
    private static void restart() {
        ((MashApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    private static ArrayList<String> selectedKeys() {
        ArrayList<String> keys = new ArrayList<String>();
        for (Question q : QuestionManager.SelectedQuestions) keys.add(q.getKey());
        return keys;
    }

    private static int positionOf(String key) {
        // One is subtracted because the picker does not list AllQuestions' first entry.
        return QuestionManager.AllQuestions.indexOf(QuestionManager.getQuestionByKey(key)) - 1;
    }

    @Test
    public void pickerListsTheQuestionsAndTogglesThem() {
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
        QuestionPickerActivity picker = Robolectric.buildActivity(QuestionPickerActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.lstqueList);
        ListAdapter adapter = list.getAdapter();
        // One row fewer than AllQuestions, since index 0 is not listed.
        assertEquals(QuestionManager.AllQuestions.size() - 1, adapter.getCount());
        for (int p = 0; p < adapter.getCount(); p++) {
            Question q = QuestionManager.AllQuestions.get(p + 1);
            View row = adapter.getView(p, null, list);
            assertEquals(q.getQuestionString(), ((TextView) row.findViewById(R.id.txtQuestion)).getText().toString());
            // Unselected rows hide the check with INVISIBLE rather than GONE, so the row keeps its
            // space.
            assertEquals(q.isSelected() ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.iBtncheck).getVisibility());
        }

        int kids = positionOf("kids");
        // kids is expected to go from unselected to selected and candy the other way, one tap
        // each.
        shadowOf(list).performItemClick(kids);
        assertTrue(selectedKeys().contains("kids"));
        assertEquals(View.VISIBLE, adapter.getView(kids, null, list).findViewById(R.id.iBtncheck).getVisibility());
        shadowOf(list).performItemClick(positionOf("candy"));
        assertFalse(selectedKeys().contains("candy"));

        picker.findViewById(R.id.btnplay).performClick();
        Intent play = shadowOf(picker).getNextStartedActivity();
        assertEquals(Play.class.getName(), play.getComponent().getClassName());
        assertEquals("pick", play.getStringExtra("screenname"));
        // The keys are recorded before the restart and must come back in the same order.
        ArrayList<String> chosen = selectedKeys();

        restart();
        assertEquals(chosen, selectedKeys());
    }

    @Test
    public void leavingThePickerWithNoneSelectedSelectsTheFirstDefault() {
        QuestionPickerActivity picker = Robolectric.buildActivity(QuestionPickerActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.lstqueList);
        // Taps every selected row once; looping over the copy that selectedKeys returns keeps the
        // live list from changing under the loop.
        for (String key : selectedKeys()) shadowOf(list).performItemClick(positionOf(key));
        assertTrue(QuestionManager.SelectedQuestions.isEmpty());

        picker.findViewById(R.id.btnplay).performClick();
        // With nothing selected, the play button starts no activity.
        assertEquals(null, shadowOf(picker).getNextStartedActivity());

        picker.findViewById(R.id.btnBack).performClick();
        assertTrue(picker.isFinishing());
        restart();
        // After leaving with none selected, the reloaded selection holds only gcostume.
        assertEquals("[gcostume]", selectedKeys().toString());
    }

    @Test
    public void webViewLoadsItsLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebview.class);
        intent.putExtra("link", "http://example.com/mash");
        MyWebview page = Robolectric.buildActivity(MyWebview.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webkit_view);
        assertEquals("http://example.com/mash", shadowOf(web).getLastLoadedUrl());
    }
}
