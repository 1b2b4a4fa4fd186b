/*
 * Walks through QuestionManager.SelectedQuestions one at a time, showing four editable answer
 * fields for each question; mQuestionIndex and mCurrentQuestion always point at the same list
 * entry. displayQuestion fills the fields from the question's stored answers, or from a random set
 * the first time a question is seen. nextQuestion copies the typed text back into the question,
 * then either advances or, after the last question, persists everything and offers a choice
 * between two calculation screens. The field buttons open AnswerListActivity with request codes 1
 * to 4, and onActivityResult writes the picked name into the matching field.
 */
package com.torsalor.mashlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torsalor.mashhalloween.R;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.torsalor.data.Answer;
import com.torsalor.data.Global;
import com.torsalor.data.Question;
import com.torsalor.data.QuestionManager;

import java.util.Random;

/**
 *
 * This is the main "play" activity that presents questions to the user.
 *
 */
public class Play extends Activity implements  Global {

    /**
     * Zero-based position in SelectedQuestions; the title shows it one-based.
     */
    private int mQuestionIndex = 0;

    private TextView mTitleText;
    private ImageButton mDiceButton;
    private ImageButton mBoyButton;
    private ImageButton mGirlButton;

    /**
     * Exactly four fields; every answer array indexed against them must have at least four
     * entries.
     */
    private EditText[] mTextFields;
    private ImageButton[] mFieldButtons;

    private Button mBackButton;
    private Button mContinueButton;

    private Question mCurrentQuestion;

    /**
     * Built on first use and re-shown afterwards, so the same dialog instance is reused when the
     * last question is reached again.
     */
    private AlertDialog mCalculateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play);

        AdRequest request = new AdRequest();
        request.setGender(AdRequest.Gender.FEMALE);
        AdView adView = (AdView)findViewById(R.id.adView);
        if (adView != null)
        	adView.loadAd(request);        
        
        // Panning the window keeps the focused answer field visible above the keyboard without
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mTextFields = new EditText[4];
        mTextFields[0] = (EditText) findViewById(R.id.edtans1);
        mTextFields[1] = (EditText) findViewById(R.id.edtans2);
        mTextFields[2] = (EditText) findViewById(R.id.edtans3);
        mTextFields[3] = (EditText) findViewById(R.id.edtans4);
        
    	mFieldButtons = new ImageButton[4];
        mFieldButtons[0] = (ImageButton) findViewById(R.id.imgCont1);
        mFieldButtons[1] = (ImageButton) findViewById(R.id.imgCont2);
        mFieldButtons[2] = (ImageButton) findViewById(R.id.imgCont3);
        mFieldButtons[3] = (ImageButton) findViewById(R.id.imgCont4);
        
        mBackButton = (Button) findViewById(R.id.btnBack);
        mTitleText = (TextView) findViewById(R.id.topbar_title);
        mBoyButton = (ImageButton) findViewById(R.id.imgBoy);
        mGirlButton = (ImageButton) findViewById(R.id.imgGirl);
        mDiceButton = (ImageButton) findViewById(R.id.imgDice);
        
        mContinueButton = (Button) findViewById(R.id.btnContinue);
 
        // getExtras must not return null here. SelectedQuestions must also be non-empty, because
        // play always starts at entry 0.
        Bundle extras = getIntent().getExtras(); 
        String screenname = extras.getString("screenname");	       
        mCurrentQuestion = QuestionManager.SelectedQuestions.get(0);
        displayQuestion();
        // The back button is shown even on the first question, because there it closes the
        // activity.
        mBackButton.setVisibility(View.VISIBLE);

        for (int i = 0; i < mFieldButtons.length; ++i) {
            // Each listener captures its own final copy of the loop index and passes index + 1 as
            // the request code, so the four field buttons use codes 1 to 4.
            final int index = i;
            mFieldButtons[i].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showAnswerList(index + 1);
                }
            });
        }

        mGirlButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	
                // Loads the girl list into the "marry" question, records the choice in the shared
                // usingBoyList flag, and writes four random names into the fields. displayQuestion
                // only makes this button visible for "Boys & Girls" questions.
                Question marry = QuestionManager.getQuestionByKey("marry");
                if (marry == null){
                    Log.e("Mash", "Absurd error, could not retrieve question with key 'marry'");
                }else{
                    marry.setPossibleAnswers(QuestionManager.AllGirls);
                    QuestionManager.usingBoyList = false;
                    Answer[] randNames = marry.chooseAndAssignRandomAnswers();
                    mTextFields[0].setText(randNames[0].getText());
                    mTextFields[1].setText(randNames[1].getText());
                    mTextFields[2].setText(randNames[2].getText());
                    mTextFields[3].setText(randNames[3].getText());                                

            		// Focuses the first field and places the cursor after its last character; the
            		// same pair of calls recurs after every refill.
            		mTextFields[0].requestFocus();
                	mTextFields[0].setSelection(mTextFields[0].getText().toString().length());
                }
            }
        });
        
        mContinueButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Hide keyboard:
    	    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	    	// Any view in the window supplies the same token; the keyboard is hidden before
    	    	// the screen changes to the next question.
    	    	imm.hideSoftInputFromWindow(mTextFields[3].getWindowToken(), 0);			
                nextQuestion();
            }
        });

        mBackButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	
                // Steps back one question; on the first question it finishes instead. The stored
                // answers of the earlier question are shown again.
                if (mQuestionIndex > 0) {
                    mQuestionIndex--;
                    mCurrentQuestion = QuestionManager.SelectedQuestions.get(mQuestionIndex);
                    displayQuestion();
                }
                else {
                	finish();
                }
            }
        });

        mBoyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the girl button: the same steps with the boy list and the flag set to
                // true.
                Question marry = QuestionManager.getQuestionByKey("marry");
                if (marry == null){
                    Log.e("Mash", "Absurd error, could not retrieve question with key 'marry'");
                }else{
                    marry.setPossibleAnswers(QuestionManager.AllBoys);
                    QuestionManager.usingBoyList = true;
                    Answer[] randNames = marry.chooseAndAssignRandomAnswers();
                    mTextFields[0].setText(randNames[0].getText());
                    mTextFields[1].setText(randNames[1].getText());
                    mTextFields[2].setText(randNames[2].getText());
                    mTextFields[3].setText(randNames[3].getText());                                

            		mTextFields[0].requestFocus();
                	mTextFields[0].setSelection(mTextFields[0].getText().toString().length());
                }
            }
        });

        mDiceButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The returned array is ignored; displayQuestion reads the answers back from the
                // question itself.
                mCurrentQuestion.chooseAndAssignRandomAnswers();
                displayQuestion();

        		mTextFields[0].requestFocus();
            	mTextFields[0].setSelection(mTextFields[0].getText().toString().length());

            }
        });

		mTextFields[0].requestFocus();
    	mTextFields[0].setSelection(mTextFields[0].getText().toString().length());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is routed through the on-screen back button, so it also steps to
        // the previous question. Returning true consumes the event; other keys get the default
        // handling.
        boolean status;

        if(keyCode==KeyEvent.KEYCODE_BACK) {
        	mBackButton.performClick();
            status = true;
        }
        else {
            status = super.onKeyDown(keyCode, event);
        }

        return status;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 1 to 4 come from showAnswerList and map to field index requestCode - 1.
        // For example, tapping the third field button sends code 3, and the returned "name" extra
        // lands in mTextFields[2]. With code 5, an OK result steps the index back and a cancel
        // finishes the activity.
        if (resultCode == RESULT_OK) {
            if (requestCode > 0 && requestCode < 5){
                int index = requestCode - 1;

                if(index==0 || index==1 || index==2 || index==3){
                	mTextFields[index].setText(data.getExtras().getString("name"));
            		mTextFields[index].requestFocus();
                	mTextFields[index].setSelection(mTextFields[index].getText().toString().length());
                }
            }
            else if (requestCode==5) {
                mQuestionIndex--; // to go to Previous question
            }
        }
        else if (resultCode == RESULT_CANCELED && requestCode==5) {
            finish();
        }
    }

    /**
     * The answer list is handed over through a static setter rather than the intent, so it must be
     * set before the activity starts. index is 1 to 4 and becomes the request code.
     */
    private void showAnswerList(int index) {
        AnswerListActivity.setListData(mCurrentQuestion.getAllAnswers());		
    	Intent intent = new Intent(this, AnswerListActivity.class);
        startActivityForResult(intent, index);
    }

    /**
     * Hides all three helper buttons first, then shows either the boy/girl pair or the dice, so a
     * previous question's buttons never linger.
     */
    private void displayQuestion() {
        mDiceButton.setVisibility(View.GONE);
        mBoyButton.setVisibility(View.GONE);
        mGirlButton.setVisibility(View.GONE);

        if (mCurrentQuestion.getDisplayType().equals("Boys & Girls")) {
            mBoyButton.setVisibility(View.VISIBLE);
            mGirlButton.setVisibility(View.VISIBLE);
        }
        else {
            mDiceButton.setVisibility(View.VISIBLE);
        }

        // The addition runs before the string concatenation, so index 0 gives a title like "1. "
        // followed by the prompt.
        mTitleText.setText(mQuestionIndex + 1 + ". " + mCurrentQuestion.getPrompt());
        Answer[] answers = mCurrentQuestion.getSelectedAnswers();
        // A null selection means the question has not been shown yet, so a random set is chosen
        // and shown.
        if (answers == null){
            answers = mCurrentQuestion.chooseAndAssignRandomAnswers();
        }

        mTextFields[0].setText(answers[0].getText());
        mTextFields[1].setText(answers[1].getText());
        mTextFields[2].setText(answers[2].getText());
        mTextFields[3].setText(answers[3].getText());        
    }

    /**
     * The typed text replaces the question's stored answers before moving on, so going back later
     * shows the edited text. For example, with three selected questions, index 2 fails the 2 < 2
     * test, and answers are persisted and the calculate dialog appears.
     */
    private void nextQuestion() {
    	// Retrieve user answers before advancing to next question:
        Answer[] selectedAnswers = new Answer[4];
        selectedAnswers[0] = new Answer(mTextFields[0].getText().toString());
        selectedAnswers[1] = new Answer(mTextFields[1].getText().toString());
        selectedAnswers[2] = new Answer(mTextFields[2].getText().toString());
        selectedAnswers[3] = new Answer(mTextFields[3].getText().toString());       
        mCurrentQuestion.setSelectedAnswers(selectedAnswers);

        if (mQuestionIndex < QuestionManager.SelectedQuestions.size() - 1) {
            mQuestionIndex++;
            mBackButton.setVisibility(View.VISIBLE);
            mCurrentQuestion = QuestionManager.SelectedQuestions.get(mQuestionIndex);
            displayQuestion();
        }
        else {
        	QuestionManager.persistUserAnswers(this);
            showCalculateDialog();
        }

		mTextFields[0].requestFocus();
    	mTextFields[0].setSelection(mTextFields[0].getText().toString().length());
    }

    private void showCalculateDialog() {
        if (mCalculateDialog != null) {
            mCalculateDialog.show();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("How would you like MASH to calculate your future?");
            builder.setPositiveButton("Let MASH Choose", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intentgame = new Intent(Play.this, Game.class);
                    Random r = new Random();
                    // nextInt(6) returns 0 to 5, so the "curvenumber" passed to Game ranges from 1
                    // to 6.
                    int arcCount = r.nextInt(6) + 1;
                    intentgame.putExtra("curvenumber", arcCount);
                    startActivityForResult(intentgame, 1);
                }
            });
            builder.setNegativeButton("Draw a Spiral", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intentSpiral = new Intent(Play.this, SpiralCalculator.class);
                    // The spiral screen is started without a request code, so it produces no
                    // onActivityResult call here.
                    startActivity(intentSpiral);
                }
            });

            mCalculateDialog = builder.create();
            mCalculateDialog.show();
        }
    }
}
