/*
 * Checks that journal entries survive a save and reload and that a new entry's date uses a
 * twelve-hour clock, with Robolectric providing a simulated context and clock. The first test adds
 * two entries and drops the in-memory list so the next load must read them back. It expects the
 * newer entry first, then clears and reloads to an empty list. The second test pins the clock and
 * the default zone, then checks midnight, morning, noon and afternoon.
 */
package com.torsalor.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    @Test
    public void entriesAreSavedNewestFirstAndCleared() {
        Context context = RuntimeEnvironment.getApplication();
        // From target 24 on, the platform refuses files that other apps may read.
        context.getApplicationInfo().targetSdkVersion = 24;
        Journal.loadJournal(context);
        assertEquals(0, Journal.Entries.size());

        Journal.addEntry(context, new JournalEntry("June 01, 2026 9:00 am", "You will marry Jack."));
        Journal.addEntry(context, new JournalEntry("June 02, 2026 10:15 pm", "You will marry Luna."));
        // Nulling the static list makes loadJournal rebuild it from storage, so the asserts below
        // test what was saved rather than what stayed in memory.
        Journal.Entries = null;
        Journal.loadJournal(context);
        assertEquals(2, Journal.Entries.size());
        // The entry added second comes back at index 0, and toString joins the date and the result
        // with " = ".
        assertEquals("June 02, 2026 10:15 pm = You will marry Luna.", Journal.Entries.get(0).toString());
        assertEquals("June 01, 2026 9:00 am", Journal.Entries.get(1).getDate());
        assertEquals("You will marry Jack.", Journal.Entries.get(1).getResult());

        Journal.clearAll(context);
        Journal.loadJournal(context);
        assertEquals(0, Journal.Entries.size());
    }

    /**
     * The calendar is cleared first so seconds and milliseconds are zero, then the simulated clock
     * is set to it; the new entry's date is whatever that clock reads. The month is zero based, as
     * in Calendar.
     */
    private static String dateAt(int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(2026, month, day, hour, minute);
        SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
        return new JournalEntry("story").getDate();
    }

    @Test
    public void aNewEntryIsDatedOnTheTwelveHourClock() {
        TimeZone zone = TimeZone.getDefault();
        // With the default zone set to UTC, a date formatted in the default zone shows the same
        // hour that dateAt set; the finally block restores the old zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // Hour 0 prints as 12 am and hour 14 as 2 pm; the hour has no leading zero, but the
            // day and the minutes keep two digits.
            assertEquals("January 05, 2026 12:05 am", dateAt(Calendar.JANUARY, 5, 0, 5));
            assertEquals("January 05, 2026 9:30 am", dateAt(Calendar.JANUARY, 5, 9, 30));
            assertEquals("January 05, 2026 12:30 pm", dateAt(Calendar.JANUARY, 5, 12, 30));
            assertEquals("December 16, 2026 2:05 pm", dateAt(Calendar.DECEMBER, 16, 14, 5));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
