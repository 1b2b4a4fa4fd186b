package com.torsalor.data;

import android.util.Log;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Random;

// Question represents a Mash question and holds some relevant information like
// the question itself, the possible answers, etc.
public class Question implements Global
{
   /**
    * This text fills the empty slots when fewer than four answers exist. It is an ordinary Answer,
    * so it can be scratched or end up as the final answer.
    */
   private static final String NULL_ANSWER = "<null>";

   private String mKey; // a unique key indicating what this Question represents
   private String mQuestion; // the question or prompt for this Question
   private String mPrompt; // more detailed information about what the player should enter
   private String mDisplayType; // the type of button represented by this question
   private String mAnswerPhrase; // a phrase containing the result of the Question

   private boolean mSelected; // if this is true, then the user has actively selected this Question for use

   private ArrayList<Answer> mPossibleAnswers; // list of all the possible answers entered by the user
   private Answer[] mSelectedAnswers; // the answers that will appear for the user to pick from
   private Answer mFinalAnswer; // the answer the user saves for the current playout

   public Question()
   {
      this(null);
   }

   public Question(String key)
   {
      this(key, null, null, null, null, false, null);
   }

   public Question(String key, String question, String prompt, String display, String answer)
   {
      this(key, question, prompt, display, answer, false, null);
   }

   public Question(String key, String question, String prompt, String display, String answer, boolean selected)
   {
      this(key, question, prompt, display, answer, selected, null);
   }

   public Question(String key, String question, String prompt, String display, String answer, boolean selected, ArrayList<Answer> allAnswers)
   {
      mKey = key;
      mQuestion = question;
      mPrompt = prompt;
      mDisplayType = display;
      mAnswerPhrase = answer;
      mSelected = selected;
      mPossibleAnswers = allAnswers;
      mSelectedAnswers = null;
      mFinalAnswer = null;
   }

   // Randomly picks 4 answers from mPossibleAnswers, saves them in mSelectedAnswers, and returns the list.
   public Answer[] chooseAndAssignRandomAnswers()
   {
      mSelectedAnswers = chooseRandomAnswers();
      return mSelectedAnswers;
   }

   // Randomly picks 4 answers from mPossibleAnswers and returns the list.
   public Answer[] chooseRandomAnswers()
   {
      Answer[] answers = new Answer[4];
      int[] indexes = new int[4];
      Random random = new Random();
      boolean found;
      int maxIndex = mPossibleAnswers.size();

      if (maxIndex <= 4)
      {
         for (int i = 0; i < maxIndex; i++) answers[i] = mPossibleAnswers.get(i);
         for (int i = maxIndex; i < 4; i++) answers[i] = new Answer(NULL_ANSWER);
         return answers;
      }
      else
      {
         found = false;
      }

      // The first index needs no check. Each later index is redrawn until it differs from every
      // earlier one. There are at least five answers here, so the loop always ends.
      indexes[0] = random.nextInt(maxIndex);
      for (int i = 1; i < 4; i++)
      {
         while (!found)
         {
            indexes[i] = random.nextInt(maxIndex);
            found = true;
            for (int j = 0; j < i; j++)
            {
               if (indexes[j] == indexes[i])
               {
                  found = false;
                  break;
               }
            }
         }

         // This reset is needed for the next slot. If found stayed true, the next while loop would
         // be skipped and that slot would keep index 0.
         found = false;
      }

      for (int i = 0; i < 4; i++)
      {
         answers[i] = mPossibleAnswers.get(indexes[i]);
      }

      return answers;
   }

   public ArrayList<Answer> getAllAnswers()
   {
      return mPossibleAnswers;
   }

   public Answer[] getSelectedAnswers()
   {
      return mSelectedAnswers;
   }

   public void setPossibleAnswers(ArrayList<Answer> answers)
   {
      mPossibleAnswers = answers;
   }

   public void addAnswer(Answer answer)
   {
      mPossibleAnswers.add(answer);
   }

   public void addAnswers(ArrayList<Answer> answers)
   {
      mPossibleAnswers.addAll(answers);
   }

   public void addAnswers(int location, ArrayList<Answer> answers)
   {
      mPossibleAnswers.addAll(location, answers);
   }

   public void setSelectedAnswers(Answer[] answers)
   {
      // Only an array of exactly four is accepted. Anything else is logged, and the current
      // selection is kept.
      if (answers != null && answers.length == 4)
      {
         // This runs before storing, so any newly typed answers join the pool.
         checkNewAnswers(answers);
         mSelectedAnswers = answers;
      }
      else
      {
         Log.e("Mash", "Invalid parameter for setSelectedAnswers");
         if (answers == null){
            Log.e("Mash", "answers list was null");
         }
         else
         {
            Log.e("Mash", "answers length " + answers.length +  " != 4");
         }
      }
   }

   // Goes through the answers array to determine if any is new, i.e. user-defined.  If any is found, adds that answer
   // to mPossibleAnswers for future use.
   private void checkNewAnswers(Answer[] answers)
   {
      boolean found;
      for (int i = 0; i < answers.length; i++)
      {
         // Null, empty and placeholder answers are never added to the pool.
         if (answers[i] == null ||  answers[i].getText().length() == 0 || NULL_ANSWER.equals(answers[i].getText()))
         {
            continue;
         }

         found = false;
         for (int j = 0; j < mPossibleAnswers.size(); j++)
         {
            if (mPossibleAnswers.get(j).equals(answers[i]))
            {
               found = true;
               break;
            }
         }

         if (!found)
         {
            answers[i].setUserDefined(true);
            // The same Answer object is flagged user-defined and put at the front of the pool. It
            // remains shared with the selection array.
            mPossibleAnswers.add(0, answers[i]);
         }
      }
   }

   public void setSelectedAnswer(int index, Answer answer)
   {
      if (index < 0 || index >= 4)
      {
         Log.e("Mash", "Invalid index for setSelectedAnswer() - " + index);
         return;
      }

      // The array is created on first use. A null answer is replaced by a placeholder, so slots
      // set here are never null.
      if (mSelectedAnswers == null) mSelectedAnswers = new Answer[4];

      mSelectedAnswers[index] = answer == null ? new Answer(NULL_ANSWER) : answer;
   }

   // Returns number of scratched selected answers
   public int getScratchCount()
   {
      int count = 0;
      if (mSelectedAnswers != null)
      {
         for (int i = 0; i < mSelectedAnswers.length; i++)
         {
            if (mSelectedAnswers[i] != null && mSelectedAnswers[i].isScratched())
            {
               count++;
            }
         }
      }

      return count;
   }

   public Answer getFinalAnswer()
   {
      return mFinalAnswer;
   }

   // Determines if there is only one answer left that hasn't been scratched.  If so, sets mFinalAnswer to it.
   // Returns boolean indicating if the final answer was determined.
   public boolean determineFinalAnswer()
   {
      if (mSelectedAnswers != null)
      {
         int unscratched = 0;
         int unscratchedIndex = -1;
         for (int i = 0; i < mSelectedAnswers.length; i++)
         {
            if (mSelectedAnswers[i] != null && !mSelectedAnswers[i].isScratched())
            {
               unscratched++;
               unscratchedIndex = i;
            }
         }

         // A final answer is set only when exactly one non-null slot is unscratched. With none or
         // several unscratched, mFinalAnswer is left unchanged and false is returned.
         if (unscratched == 1)
         {
            mFinalAnswer = mSelectedAnswers[unscratchedIndex];
            return true;
         }
      }

      return false;
   }

   public void setFinalAnswer(int index)
   {
      // mSelectedAnswers must be non-null. An out-of-range index falls back to the first slot.
      if (index < 0 || index >= mSelectedAnswers.length)
      {
         Log.e("Mash", "Invalid index for setFinalAnswer() - " + index);
         index = 0;
      }

      mFinalAnswer = mSelectedAnswers[index];
   }

   public void setKey(String k)
   {
      mKey = k;
   }

   public String getKey()
   {
      return mKey;
   }

   public void setQuestionString(String q)
   {
      mQuestion = q;
   }

   public String getQuestionString()
   {
      return mQuestion;
   }

   public void setPrompt(String p)
   {
      mPrompt = p;
   }

   public String getPrompt()
   {
      return mPrompt;
   }

   public void setDisplayType(String d)
   {
      mDisplayType = d;
   }

   public String getDisplayType()
   {
      return mDisplayType;
   }

   public void setAnswerPhrase(String a)
   {
      mAnswerPhrase = a;
   }

   public String getAnswerPhrase()
   {
      return mAnswerPhrase;
   }

   public String getAnswerPhraseWithAnswer(String answer)
   {
      // mAnswerPhrase is a format string, and the answer is its only argument.
      return String.format(mAnswerPhrase, answer);
   }

   public String getAnswerPhraseWithAnswer()
   {
      // mFinalAnswer must be set first.
      return getAnswerPhraseWithAnswer(mFinalAnswer.getText());
   }

   public void setSelected(boolean s)
   {
      mSelected = s;
   }

   public boolean isSelected()
   {
      return mSelected;
   }

   // Resets the Question so it may be used again.
   public void reset()
   {
      if (mSelectedAnswers != null)
      {
         for (int i = 0; i < mSelectedAnswers.length; i++)
         {
            if (mSelectedAnswers[i] != null)
            {
               mSelectedAnswers[i].reset();
            }
         }

         // The final answer is cleared only when a selection exists. The selection itself is kept,
         // with only its scratched flags cleared.
         mFinalAnswer = null;
      }
   }

   public void writeUserAnswers(PrintWriter out)
   {
      writeUserAnswerBlock(out, mKey, mPossibleAnswers);
   }

   @Override
   public String toString()
   {
      return mKey;
   }

   @Override
   public boolean equals(Object o)
   {
      boolean same = false;
      if (o instanceof Question)
      {
         Question q = (Question)o;
         // Keys are compared ignoring case. A Question whose key is null is never equal to
         // anything.
         same = q.getKey() == null ? false : q.getKey().equalsIgnoreCase(mKey);
      }

      return same;
   }

   public static void writeUserAnswerBlock(PrintWriter out, String key, ArrayList<Answer> answers)
   {
      // No block is written for a null or empty key, or for the key "marry" in any case.
      if (key == null || key.length() == 0 || key.equalsIgnoreCase("marry"))
      {
         return;
      }

      // The block format is "key = {", then one user-defined answer per line, then "}" and a blank
      // line. Built-in answers are never written.
      out.println(key + " = {");
      for (int i = 0; i < answers.size(); i++)
      {
         if (answers.get(i).isUserDefined())
         {
            out.println(answers.get(i).getText());
         }
      }
      out.println("}\n");
   }
}
