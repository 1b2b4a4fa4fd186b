/*
 * Holds one journal record as a date string and a result string. The one-argument constructor
 * stamps the current local time in 12-hour form, while the two-argument constructor trims text
 * parsed back from the file. toString joins the two as "date = result", the same layout the parser
 * splits apart.
 */
package com.torsalor.data;

import android.text.format.Time;

// JournalEntry represents a single entry in the Journal file.
public class JournalEntry implements Global
{
   private String mDate;
   private String mResult;

   public JournalEntry(String result)
   {
      Time time = new Time();
      time.setToNow();
      mDate = formatTimeForJournal(time);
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
   private String formatTimeForJournal(Time time)
   {
      StringBuilder sb = new StringBuilder();
      // MONTHS comes from Global and is indexed by Time.month, which runs 0 to 11; the day is then
      // padded to two digits.
      sb.append(MONTHS[time.month]).append(" ");

      if (time.monthDay < 10)
      {
         sb.append("0");
      }

      sb.append(time.monthDay).append(", ").append(time.year).append(" ");

      boolean pm = false;
      // Converts 24-hour time to 12-hour: hour 0 prints 12 am, 9 prints 9 am, 12 prints 12 pm and
      // 15 prints 3 pm.
      if (time.hour > 0 && time.hour < 13)
      {
         if (time.hour == 12)
         {
            pm = true;
         }
         sb.append(time.hour);
      }
      else if (time.hour == 0)
      {
         sb.append("12");
      }
      else
      {
         pm = true;
         sb.append(time.hour - 12);
      }

      // Minutes are padded to two digits, so 14:07 becomes "2:07 pm" rather than "2:7 pm".
      if (time.minute < 10)
      {
         sb.append(":").append("0").append(time.minute).append(" ");
      }
      else
      {
         sb.append(":").append(time.minute).append(" ");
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
