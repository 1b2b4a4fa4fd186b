/*
 * Holds one answer's text with flags for whether the user supplied it, whether it has been
 * scratched out and whether it was chosen; reset clears only the scratch flag, leaving the other
 * two as set.
 */
package com.torsalor.data;

public class Answer
{
   private String mAnswer;
   private boolean mUserDefined;

   private boolean mScratched;
   private boolean mChosen;

   public Answer(String ans)
   {
      this(ans, false);
   }

   public Answer(String ans, boolean userDefined)
   {
      mAnswer = ans;
      mUserDefined = userDefined;
      mScratched = false;
      mChosen = false;
   }

   public boolean isUserDefined() { return mUserDefined; }
   public void setUserDefined(boolean u) { mUserDefined = u; }

   public boolean isScratched() { return mScratched; }
   public void scratch() { mScratched = true; }
   public void reset() { mScratched = false; }

   public String getText() { return mAnswer; }

   public boolean isChosen() { return mChosen; }
   public void setChosen(boolean c) { mChosen = c; }

   @Override
   public boolean equals(Object o)
   {
      if (o == null) return false;
      if (o instanceof Answer)
      {
         // Equality compares only the text, ignoring case and all flags, so "Paris" equals a
         // user-defined "PARIS".
         return ((Answer)o).getText().equalsIgnoreCase(mAnswer);
      }
      else
      {
         return false;
      }
   }

   @Override
   public String toString()
   {
      return getText();
   }
}
