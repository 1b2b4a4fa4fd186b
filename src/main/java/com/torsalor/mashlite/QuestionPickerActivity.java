/*
 * Lists every entry of QuestionManager.AllQuestions except the one at index 0, each with a check
 * mark that shows whether it is selected. Tapping a row toggles that question and rebuilds
 * SelectedQuestions; the list position is always offset by one into AllQuestions. The play button
 * starts Play only when something is selected. Every finish persists the selection, first
 * selecting a default question if the list is empty.
 */
package com.torsalor.mashlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torsalor.mashhalloween.R;
import com.torsalor.data.Global;
import com.torsalor.data.Question;
import com.torsalor.data.QuestionManager;

/**
 *
 * This is a "select questions" pop-up activity that allows the user to select
 * which questions will present themselves when the user selects the "play" button. 
 *
 */
public class QuestionPickerActivity extends Activity implements Global {

    private ListView mListView;
    private QuestionAdapter mAdapter;

    private Button mBackButton;
    private Button mPlayButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick);

        mBackButton = (Button) findViewById(R.id.btnBack);
        mPlayButton = (Button) findViewById(R.id.btnplay);

        mListView = (ListView) findViewById(R.id.lstqueList);

        // The custom divider image separates the question rows.
        Drawable d = getResources().getDrawable(R.drawable.b_line);
        mListView.setDivider(d);

        mAdapter = new QuestionAdapter();
        mListView.setAdapter(mAdapter);
        // A transparent selector suppresses the row highlight; the check icon alone shows
        // selection.
        mListView.setSelector(android.R.color.transparent);

        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the tap does nothing. This activity stays open under Play,
                // and the selection is persisted right after the launch.
                if (QuestionManager.SelectedQuestions.size() >= 1){
                    Intent intent = new Intent(QuestionPickerActivity.this, Play.class);
                    intent.putExtra("screenname", "pick");
                    startActivity(intent);
                    QuestionManager.persistSelectedQuestions(QuestionPickerActivity.this);
                }
            }
        });

        mBackButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // List position p maps to AllQuestions index p + 1, the same offset the adapter
                // uses.
                Question question = QuestionManager.AllQuestions.get(position + 1);
                if (question.isSelected()){
                    question.setSelected(false);
                }else{
                    question.setSelected(true);
                }
                // SelectedQuestions is rebuilt before the adapter is notified, so the redrawn
                // check marks and the play button's size test agree.
                QuestionManager.refreshSelectedQuestions();

                mAdapter.notifyDataSetChanged();
                mListView.invalidate();
            }
        });

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        // This runs for the back button and for any other finish call. An empty selection is
        // replaced by a default before persisting, so Play later finds at least one question.
        super.finish();
        if (QuestionManager.SelectedQuestions.size() == 0){
            // No questions selected, so fall back to a default one
            QuestionManager.selectFirstDefaultQuestion(this);
        }
        QuestionManager.persistSelectedQuestions(this);
    }

    private class QuestionAdapter extends BaseAdapter {

        public QuestionAdapter() {
        }

        @Override
        public int getCount() {
            // One row fewer than the list holds; for example, 10 questions give 9 rows, positions
            // 0 to 8, showing AllQuestions entries 1 to 9.
            return QuestionManager.AllQuestions.size() - 1;
        }

        @Override
        public Object getItem(int listIndex) {
            return QuestionManager.AllQuestions.get(listIndex + 1);
        }

        @Override
        public long getItemId(int location) {
            // Ids are one-based so they match the AllQuestions index of the row.
            return location + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only their text and check mark are reset; INVISIBLE
            // keeps the icon's space so row layouts stay aligned.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item, null);
            }

            TextView txtQue = (TextView) convertView.findViewById(R.id.txtQuestion);
            Question question = QuestionManager.AllQuestions.get(position + 1);
            txtQue.setText(question.getQuestionString());
            convertView.findViewById(R.id.iBtncheck).setVisibility(question.isSelected() ? View.VISIBLE : View.INVISIBLE);

            return convertView;
        }
    }
}
