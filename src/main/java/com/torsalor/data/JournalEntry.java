package com.torsalor.data;

import android.text.format.Time;

// JournalEntry represents a single entry in the Journal file.
public class JournalEntry implements Global
{
   private String mDate;
   private String mResult;

   public JournalEntry(String result)
   {
      Time T = new Time();
      T.setToNow();
      mDate = formatTimeForJournal(T);
      mResult = result;
   }

   public JournalEntry(String date, String result)
   {
      mDate = date.trim();
      mResult = result.trim();
   }

   public String getDate() { return mDate; }
   public void setDate(String date) { mDate = date; }

   public String getResult() { return mResult; }
   public void setResult(String result) { mResult = result; }

   // Turns a Time object into a nice formatted string.
   private String formatTimeForJournal(Time T)
   {
      StringBuilder sb = new StringBuilder();
      // MONTHS comes from Global and is indexed by Time.month, which counts from 0.
      sb.append(MONTHS[T.month]).append(" ");

      // The day is zero-padded to two digits, but the hour is not.
      if (T.monthDay < 10)
      {
         sb.append("0");
      }

      sb.append(T.monthDay).append(", ").append(T.year).append(" ");

      // This uses a 12-hour clock. Hour 0 shows as "12 am", hour 12 as "12 pm", and hours 13 to 23
      // as 1 to 11 pm. For example, hour 14 and minute 5 give "2:05 pm".
      boolean pm = false;
      if (T.hour > 0 && T.hour < 13)
      {
         if (T.hour == 12)
         {
            pm = true;
         }
         sb.append(T.hour);
      }
      else if (T.hour == 0)
      {
         sb.append("12");
      }
      else
      {
         pm = true;
         sb.append(T.hour - 12);
      }

      if (T.minute < 10)
      {
         sb.append(":").append("0").append(T.minute).append(" ");
      }
      else
      {
         sb.append(":").append(T.minute).append(" ");
      }

      if (pm)
      {
         sb.append("pm");
      }
      else
      {
         sb.append("am");
      }

      return sb.toString();
   }

   @Override
   public String toString()
   {
      return mDate + " = " + mResult;
   }
}
