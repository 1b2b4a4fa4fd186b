package com.torsalor.data;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

// Journal is a static class to aid in reading & writing the Journal file.
public class Journal
{
   private static final String JOURNAL_FILE = "Journal.txt";
   /**
    * Null until loadJournal runs. addEntry, clearAll and persistJournal use it directly.
    */
   public static ArrayList<JournalEntry> Entries;

   // Reads the Journal file and parses the entries.
   public static void loadJournal(Context context)
   {
      String line;
      BufferedReader in = null;

      try
      {
         Entries = new ArrayList<JournalEntry>();
         in = new BufferedReader(new InputStreamReader(context.openFileInput(JOURNAL_FILE)));
         line = in.readLine();
         // Reading stops at the first empty line. persistJournal always ends the file with a blank
         // line.
         while (line != null && line.length() > 0)
         {
            // Each line is "date = result" as written by JournalEntry.toString. The spaces around
            // "=" are trimmed by the two-argument constructor. Only the first "=" splits, so a result
            // may hold more.
            String[] vals = line.split("=", 2);
            JournalEntry entry = new JournalEntry(vals[0], vals[1]);
            Entries.add(entry);
            line = in.readLine();
         }
      }
      catch (Exception e)
      {
         // Entries was created before reading, so any entries parsed before a failure are kept.
         Log.e("Mash", "Error journal file: ", e);
      }
      finally
      {
         try
         {
            if (in != null)
            {
               in.close();
            }
         }
         catch(Exception ignored)
         {
         }
      }
   }

   public static void addEntry(Context context, JournalEntry entry)
   {
      // The newest entry goes first. Every change rewrites the whole file.
      Entries.add(0, entry);
      persistJournal(context);
   }

   public static void clearAll(Context context)
   {
      Entries.clear();
      persistJournal(context);
   }

   // Writes all the entries in the Entries list to the Journal file.
   public static void persistJournal(Context context)
   {
      PrintWriter out = null;
      try
      {
         String line;

         out = new PrintWriter(context.openFileOutput(JOURNAL_FILE, Context.MODE_PRIVATE));

         for (int i = 0; i < Entries.size(); i++)
         {
            line = Entries.get(i).toString();
            out.println(line);
         }

         out.println();
         out.flush();
      }
      catch (Exception e)
      {
         Log.e("Mash", "Error writing user answers:", e);
      }
      finally
      {
         try
         {
            if (out != null)
            {
               out.close();
            }
         }
         catch(Exception ignored)
         {
         }
      }
   }
}
