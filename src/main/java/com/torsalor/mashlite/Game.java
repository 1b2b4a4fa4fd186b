/*
 * Runs one animated round of a fortune game on a grid of up to seven four-cell rows. The fixed
 * "mash" question comes first, followed by the selected questions. A background thread walks a
 * cursor around every answer, flashing each one and scratching one out after a fixed number of
 * steps. The worker owns the loop and sleeps between steps, and every view change it makes is
 * posted through a Handler created on the UI thread. buildQuestionListMap must run before the
 * worker starts, because it decides which row each question occupies. Once every question has a
 * final answer, the answers are joined into a sentence and sent to the Result screen, whose result
 * code is then passed back to this activity's caller.
 */
package com.torsalor.mashlite;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsalor.mashhalloween.R;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.torsalor.data.Answer;
import com.torsalor.data.Global;
import com.torsalor.data.Question;
import com.torsalor.data.QuestionManager;

import java.util.ArrayList;
import java.util.Random;

public class Game extends Activity implements Global {

	// Pre declare text layout view resources in a 2D array for ease of
	// programming
	private static final int[][] TEXT_RESOURCES = {
			{ R.id.Mtxt, R.id.Atxt, R.id.Stxt, R.id.Htxt },
			{ R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4 },
			{ R.id.txt5, R.id.txt6, R.id.txt7, R.id.txt8 },
			{ R.id.txt9, R.id.txt10, R.id.txt11, R.id.txt12 },
			{ R.id.txt13, R.id.txt14, R.id.txt15, R.id.txt16 },
			{ R.id.txt17, R.id.txt18, R.id.txt19, R.id.txt20 },
			{ R.id.txt21, R.id.txt22, R.id.txt23, R.id.txt24 } };

	/**
	 * Same 7 by 4 shape as TEXT_RESOURCES, so the image at [row][col] is the scratch mark over the
	 * text at the same indexes.
	 */
	private static final int[][] SCRATCH_RESOURCES = {
			{ R.id.Mimg, R.id.Aimg, R.id.Simg, R.id.Himg },
			{ R.id.txt1img, R.id.txt2img, R.id.txt3img, R.id.txt4img },
			{ R.id.txt5img, R.id.txt6img, R.id.txt7img, R.id.txt8img },
			{ R.id.txt9img, R.id.txt10img, R.id.txt11img, R.id.txt12img },
			{ R.id.txt13img, R.id.txt14img, R.id.txt15img, R.id.txt16img },
			{ R.id.txt17img, R.id.txt18img, R.id.txt19img, R.id.txt20img },
			{ R.id.txt21img, R.id.txt22img, R.id.txt23img, R.id.txt24img } };

	private TextView[][] mTextLists;
	private ImageView[][] mImageLists;
	private ArrayList<Question> mGameQuestions;
	/**
	 * Maps a question index to a grid row and is filled by buildQuestionListMap; several questions
	 * can share row 2.
	 */
	private int[] mQuestionListMap;
	/**
	 * Cursor over all answers, equal to question times 4 plus answer; it is read both by the
	 * worker and by the runnables it posts.
	 */
	private int mScratchPosition;

	private Button mHurryButton;
	private TextView mSpiralCountText;
	private AnimationSet mFlashAnimation;

	private Handler mHandler;
	private boolean mPlaySounds;
	private SoundPool mSoundPool;
	private int mFlikSound;
	private int mScratchSound;
	private int mNavigateSound;

	private int mNumQuestions;
	/**
	 * Number of flashed steps between scratches; with 3, every third flashed answer is scratched.
	 */
	private int mSpiralValue;

	private int mDelay = 300; // Delay between each scratch step.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);

		AdRequest adRequest = new AdRequest();
		adRequest.setGender(AdRequest.Gender.FEMALE);
		AdView adView = (AdView) findViewById(R.id.adView);
		if (adView != null) {
			adView.loadAd(adRequest);
		}

		// Defaults to 2 when the extras bundle lacks the key.
		mSpiralValue = getIntent().getExtras().getInt("curvenumber", 2);

		mHurryButton = (Button) findViewById(R.id.btnhurry);
		mSpiralCountText = (TextView) findViewById(R.id.numtxt);
		mSpiralCountText.setText(String.valueOf(mSpiralValue));

		// A 50 ms fade-in, restarted on a cell each time the cursor reaches it, produces the
		// flash.
		mFlashAnimation = new AnimationSet(true);
		Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(50);
		mFlashAnimation.addAnimation(fadeInAnimation);

		mTextLists = new TextView[7][4];
		mImageLists = new ImageView[7][4];
		mHandler = new Handler();
		mPlaySounds = true;

		// Up to three sounds can play at once on the music stream, the same stream
		// setVolumeControlStream uses below, so the volume keys control them.
		mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		mFlikSound = mSoundPool.load(this, R.raw.flik, 1);

		mScratchSound = mSoundPool.load(this, R.raw.tap, 1);

		mNavigateSound = mSoundPool.load(this, R.raw.paper_tearing, 1);


		

		for (int i = 0; i < TEXT_RESOURCES.length; ++i) {
			for (int j = 0; j < TEXT_RESOURCES[i].length; ++j) {
				mTextLists[i][j] = (TextView) findViewById(TEXT_RESOURCES[i][j]);
				mImageLists[i][j] = (ImageView) findViewById(SCRATCH_RESOURCES[i][j]);
			}
		}

		// Hide all text resources
		for (int i = 0; i < mTextLists.length; ++i) {
			for (int j = 0; j < mTextLists[i].length; ++j) {
				mTextLists[i][j].setVisibility(View.GONE);
			}
		}

		mGameQuestions = new ArrayList<Question>();
		Question mash = QuestionManager.getQuestionByKey("mash");
		mash.chooseAndAssignRandomAnswers();
		mGameQuestions.add(mash);
		// Mash is put first so it is always question 0; only mash has its answers chosen here, and
		// the selected questions keep whatever answers they already hold.
		mGameQuestions.addAll(QuestionManager.SelectedQuestions);

		mNumQuestions = mGameQuestions.size();
		// Track question and scratch cards placements
		buildQuestionListMap();

		// At most seven questions are drawn here; with more, question 6 fills the shared row 2,
		// and later questions appear there only when the refresh runnable redraws it.
		for (int i = 0; i < mGameQuestions.size() && i < 7; ++i) {
			Question question = mGameQuestions.get(i);
			Answer[] answers = question.getSelectedAnswers();
			// Mash keeps the cell text from the layout, so answer texts are written only for the
			// questions after it.
			for (int j = 0; j < 4; ++j) {
				// Show text resources for current question
				mTextLists[mQuestionListMap[i]][j].setVisibility(View.VISIBLE);

				// Get text for each question back in order
				if (i != 0)
					mTextLists[mQuestionListMap[i]][j]
							.setText(answers[j].getText());
			}
		}

		mHurryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hurry cuts the step pause from 300 to 80 ms and mutes later sounds through
				// playSound; the worker reads both values on its next step.
				mDelay = 80;
				mPlaySounds = false;
			}
		});

		mHurryButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mHurryButton
							.setBackgroundResource(R.drawable.hurry_clecked);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
				}

				// Returning false lets the click listener still fire after the pressed background
				// is set.
				return false;
			}
		});

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The loop runs off the UI thread because it sleeps between steps.
		new Thread(mGameRunnable).start();
	}

	/**
	 * Maps each question index to a grid row. Rows 0 and 1 take the first two questions. From
	 * three questions on, row 2 takes the last question, and from eight questions on it takes
	 * every question from index 6. For example, five questions give {0,1,3,4,2} and seven give
	 * {0,1,3,5,4,6,2}.
	 */
	private void buildQuestionListMap() {
		mQuestionListMap = new int[mNumQuestions];
		mQuestionListMap[0] = 0; // Mash always goes first
		mQuestionListMap[1] = 1; // Rest of scratch list
		switch (mNumQuestions) {
		case 0:
		case 1:
		case 2:
			// Only 1 top scratch question
			break;
		case 3:
			mQuestionListMap[2] = 2; // bottom scratch list (index 2)
			break;
		case 4:
			mQuestionListMap[2] = 3; // right scratch list (index 3)
			mQuestionListMap[3] = 2;
			break;
		case 5:
			mQuestionListMap[2] = 3;
			mQuestionListMap[3] = 4; // right scratch list (index 4)
			mQuestionListMap[4] = 2;
			break;
		case 6:
			mQuestionListMap[2] = 3;
			mQuestionListMap[3] = 5; // right scratch list (index 5)
			mQuestionListMap[4] = 4;
			mQuestionListMap[5] = 2;
			break;
		case 7:
			mQuestionListMap[2] = 3;
			mQuestionListMap[3] = 5;
			mQuestionListMap[4] = 4;
			mQuestionListMap[5] = 6; // left scratch list (index 6)
			mQuestionListMap[6] = 2;
			break;
		default:
			mQuestionListMap[2] = 3;
			mQuestionListMap[3] = 5;
			mQuestionListMap[4] = 4;
			mQuestionListMap[5] = 6;
			for (int i = 6; i < mNumQuestions; ++i) {
				mQuestionListMap[i] = 2;
			}
		}
	}

	Runnable mGameRunnable = new Runnable() {
		public void run() {
			Looper.prepare();
			boolean stillGoing = true;
			Random rand = new Random();
			// Starts on a random answer anywhere in the grid.
			mScratchPosition = rand.nextInt(mGameQuestions.size() * 4);
			// Counts only steps that flash an answer; skipped cells don't advance it, so the
			// spiral count ignores scratched cells and finished questions.
			int i = 1;
			while (stillGoing) {
				int[] pos = positionToQuestionAnswerIndexes();
				int question = mScratchPosition / 4;

				// Entering a question that shares row 2 redraws that row first, and so does a start
				// part-way through one. The pause lets the redraw land before the flash.
				if ((mScratchPosition % 4 == 0 || i == 1) && question >= 6) {
					// We reached a new list of scratch
					mHandler.post(mRefreshChangeableListRunnable);
					safeSleep(100);
				}

				// pos[1] is the displayed column, which is reversed on rows 0 and 2, so the answer
				// looked up is the one under the flashed cell.
				int answer = pos[1];
				Question currQuestion = mGameQuestions.get(question);
				Answer currAnswer = currQuestion.getSelectedAnswers()[answer];

				// Assumes the round is over, then lets the scan below set it back to true if any
				// question still lacks a final answer.
				stillGoing = false;

				// Check if all questions are answered
				for (int j = 0; j < mNumQuestions; ++j) {
					if (mGameQuestions.get(j).getFinalAnswer() == null) {
						stillGoing = true;
						break;
					}
				}
				// All questions are answered
				if (!stillGoing) {

					// The sentence is built before posting, because the posted runnable resets
					// every question before it starts Result.
					final String result = buildString();
					mHandler.post(new Runnable() {
						public void run() {
							// Reset all questions for new game
							for (int cleanKey = 0; cleanKey < mGameQuestions
									.size(); ++cleanKey) {
								mGameQuestions.get(cleanKey).reset();
							}

							Intent i = new Intent(Game.this, Result.class);

							i.putExtra("screenname", "game");
							i.putExtra("result", result);

							mSoundPool.play(mNavigateSound, 1, 1, 0, 0, 1);
							// Uses request code 1; whatever Result returns comes back through
							// onActivityResult.
							startActivityForResult(i, 1);
						}
					});
					return;
				}

				// Scratched cells and questions that already have a final answer are passed over
				// without flashing, sleeping or counting.
				if (currAnswer.isScratched()
						|| currQuestion.getFinalAnswer() != null) {
					nextPosition();
					continue;
				}

				mHandler.post(mAnimationRunnable);
				playSound(mFlikSound);

				// Example with a spiral value of 3: flashed steps 3, 6 and 9 scratch their cell,
				// unless that question already has four scratches.
				if (i % mSpiralValue == 0
						&& currQuestion.getScratchCount() < 4) {

					currAnswer.scratch();
					playSound(mFlikSound);
					// The pauses space out the flick sound, the scratch sound, the scratch mark
					// and the highlight so they appear in sequence.
					safeSleep(160);
					playSound(mScratchSound);
					mHandler.post(mScratchRunnable);

					// Check if this scratched counts as an answer
					if (currQuestion.determineFinalAnswer()) {
						safeSleep(160);
						mHandler.post(mHighlightRunnable);
					}

				}

				safeSleep(mDelay);

				++i;
				nextPosition();
			}
		}
	};

	Runnable mAnimationRunnable = new Runnable() {
		public void run() {
			// Works out the cell from the shared cursor at the moment it runs on the UI thread.
			int[] pos = positionToQuestionAnswerIndexes();
			mTextLists[pos[0]][pos[1]].startAnimation(mFlashAnimation);
		}
	};

	Runnable mScratchRunnable = new Runnable() {
		public void run() {
			int[] pos = positionToQuestionAnswerIndexes();
			mImageLists[pos[0]][pos[1]].setVisibility(View.VISIBLE);
		}
	};

	Runnable mHighlightRunnable = new Runnable() {
		public void run() {
			int[] pos = positionToQuestionAnswerIndexes();

			// Highlight first non scratched text resource
			Question question = mGameQuestions.get(mScratchPosition / 4);
			Answer[] answers = question.getSelectedAnswers();
			// Find unscratched answer and highlight it
			for (int i = 0; i < answers.length; ++i) {
				if (!answers[i].isScratched()) {
					mTextLists[pos[0]][i].setBackgroundColor(getResources()
							.getColor(R.color.Bluelight));
					break;
				}
			}
		}
	};

	/**
	 * Redraws the shared row 2 for the question under the cursor, restoring its texts, chosen
	 * highlight and scratch marks, because the previous occupant's state is still showing.
	 */
	Runnable mRefreshChangeableListRunnable = new Runnable() {
		public void run() {
			// Reuse the bottom list (index 2) for the current question
			int question = mScratchPosition / 4;
			Question currQuestion = mGameQuestions.get(question);
			Answer[] answers = currQuestion.getSelectedAnswers();
			for (int i = 0; i < answers.length; ++i) {
				mTextLists[2][i].setText(answers[i].getText());

				if (answers[i].isChosen()) {
					mTextLists[2][i].setBackgroundColor(getResources().getColor(R.color.Bluelight));
				} else {
					// 0x0 is fully transparent, which clears a highlight left by an earlier
					// question.
					mTextLists[2][i].setBackgroundColor(0x0);
				}

				if (answers[i].isScratched()) {
					mImageLists[2][i].setVisibility(View.VISIBLE);
				} else {
					mImageLists[2][i].setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	private void nextPosition() {
		// Wraps to 0 after the last answer; with three questions, positions run from 0 to 11.
		mScratchPosition = ((mScratchPosition + 1) % (mGameQuestions.size() * 4));
	}

	/**
	 * Turns the cursor into {row, column}. Example: position 9 is question 2, answer 1. With five
	 * questions, that question sits on row 3 at column 1; with three, it sits on row 2 and the
	 * column is reversed to 2.
	 */
	private int[] positionToQuestionAnswerIndexes() {
		int[] indexes = new int[2];
		int question = mScratchPosition / 4;
		int listIndex = mQuestionListMap[question];

		// Get reverse answer
		int answer = mScratchPosition % 4;

		if (listIndex == 0 || listIndex == 2) {
			// Reverse answers on mash(index 0) and bottom (index 2) scratch
			// lists
			answer = 3 - answer;
		}

		indexes[0] = listIndex;
		indexes[1] = answer;

		return indexes;
	}

	/**
	 * An interrupted sleep just returns early, and the caller carries on.
	 */
	private void safeSleep(int sleep) {
		try {
			Thread.sleep(sleep);
		} catch (Exception e) {
		}
	}

	private void playSound(int id) {
		// The flag is read on every call, so pressing hurry mutes the very next sound.
		if (mPlaySounds)
			mSoundPool.play(id, 1, 1, 0, 0, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes Result's code to whoever started the game and closes this screen.
		setResult(resultCode);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the sounds loaded in onCreate.
		mSoundPool.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back acts like the hurry button instead of leaving mid-round; returning true
			// consumes the key.
			mHurryButton.performClick();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Joins each question's phrase in order, skipping mash at index 0 and moving any kids phrase
	 * to the end, then appends one of eleven random warnings.
	 */
	private String buildString() {
		StringBuilder s = new StringBuilder();
		Resources res = getResources();

		String kids = null;
		s.append(res.getString(R.string.you_are_going_to)).append(" ");
		for (int i = 1; i < mGameQuestions.size(); ++i) {
			Question currQuestion = mGameQuestions.get(i);
			String key = currQuestion.getKey();
			// A kids answer of "0" or "1" uses its own string in place of the usual phrase.
			if ("kids".equalsIgnoreCase(key)) {
				// Grab kid count and just append at end
				String answer = currQuestion.getFinalAnswer().getText();
				if ("0".equalsIgnoreCase(answer)) {
					kids = res.getString(R.string.no_kids);
				} else if ("1".equalsIgnoreCase(answer)) {
					kids = res.getString(R.string.one_kid);
				} else {
					kids = currQuestion.getAnswerPhraseWithAnswer();
				}
				continue;
			} else if ("career".equalsIgnoreCase(key)) {
				String answer = currQuestion.getFinalAnswer().getText();
				String phrase = currQuestion.getAnswerPhraseWithAnswer();

				// Checks the answer's first letter. If the phrase contains "a/an", a vowel start
				// such as "Engineer" removes "a/" and leaves "an"; any other letter removes "/an"
				// and leaves "a".
				if (answer.toUpperCase().substring(0, 1).matches("[AEIOU]")) {
					phrase = phrase.replace("a/", "");
				} else {
					phrase = phrase.replace("/an", "");
				}

				s.append(phrase);
				s.append(", ");
			} else {
				// Default behavior, add phrase followed by space
				s.append(currQuestion.getAnswerPhraseWithAnswer());
				s.append(" ");
			}
		}

		if (kids != null) {
			s.append(kids).append(" ");
		}

		Random rand = new Random();
		// nextInt(11) returns 0 to 10, and each value has a case, so a warning is always appended.
		int warning = rand.nextInt(11);
		switch (warning) {
		case 0:
			s.append("Beware of the encroaching zombie horde!");
			break;
		case 1:
			s.append("Beware of the possessed bulldozer!");
			break;
		case 2:
			s.append("Lookout for low flying vampire bats!");
			break;
		case 3:
			s.append("Lookout for evil ugly witches!");
			break;
		case 4:
			s.append("Beware of the rising dead!");
			break;
		case 5:
			s.append("Beware of a pack of howling hungry werewolves!");
			break;
		case 6:
			s.append("Beware of decomposing smelly feet!");
			break;
		case 7:
			s.append("Beware of the giant fanged tarantula!");
			break;
		case 8:
			s.append("Try not to play Ouija Board- you're fortune may be scary!");
			break;
		case 9:
			s.append("Beware of the R.O.U.S (Rodents Of Unusual Size)!");
			break;
		case 10:
			s.append("Beware of the attacking molten blob!!");
			break;
		}
		return s.toString();
	}
}
