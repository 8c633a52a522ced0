/*
 * Static helpers for Android components: a connectivity check, soft-keyboard hiding, name joining
 * and a hash-derived color, plus three calls that create, delete and update device calendar events
 * and their reminders through a ContentResolver. The calendar calls are linked by one value:
 * addEventToCalender returns the event id that deleteCalendarEvent and updateAgendaToCalender
 * later take as agendaIdEvent, so the caller has to keep that id. The class has no fields, so
 * nothing is kept between calls.
 */
package com.quaverix.isi.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class LocalUtil {


    /**
     * Returns true for an active network that is connected or still connecting; with no active
     * network, getActiveNetworkInfo gives null and the result is false.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Closes the soft keyboard for the window that v is attached to; v only supplies the window
     * token, so any view in that window works, and flag 0 sets no extra conditions.
     */
    public static void hideKeyboard(View v, Context c)
    {
        InputMethodManager inputMethodManager =
                (InputMethodManager) c.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                v.getWindowToken(), 0);
    }

    /**
     * Joins the parts with single spaces, skipping any part equal to the literal text "null",
     * which is the same placeholder storeEventList uses for missing JSON fields. Each argument
     * must be non-null, since equals is called on it. Example: ("Ann", "null", "Lee", "null")
     * gives "Ann Lee " with a trailing space, because only the suffix is appended without a space.
     */
    public static String getFullName(String firstName, String middleName, String lastName, String suffixName){
        String fullName = "";
        if(!firstName.equals("null")){
            fullName= fullName + firstName+" ";
        }

        if(!middleName.equals("null")){
            fullName = fullName + middleName + " ";
        }

        if(!lastName.equals("null")){
            fullName = fullName + lastName + " ";
        }

        if(!suffixName.equals("null")){
            fullName = fullName + suffixName;
        }


        return fullName;
    }

    /**
     * Writes to the device calendar, which needs calendar write permission at run time. Returns
     * the new event id, or -1 when the calendar takes no event; reminder and attendee rows are
     * added only after the event insert, since they reference that id.
     */
    public static long addEventToCalender(ContentResolver cr, String name, String desc, String location,
                                          int status, long startTime, long endTime, boolean useReminder, int reminderInMin, boolean useAttendee){
        ContentValues values = new ContentValues();
        // Calendar id 1 is fixed, so the event goes to whichever calendar has row id 1 on the
        // device.
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.TITLE, name);
        values.put(CalendarContract.Events.DESCRIPTION, desc);
        // The zone is a fixed +08:00 offset for every event, whatever the device zone; DTSTART and
        // DTEND stay absolute epoch milliseconds either way.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "GMT+08:00");

        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        values.put(CalendarContract.Events.DTSTART, startTime);    //need be in millisecond from 1970
        values.put(CalendarContract.Events.DTEND, endTime);     //end time in milliseconds from 1970


        // status is stored as given; CalendarContract.Events defines STATUS_TENTATIVE,
        // STATUS_CONFIRMED and STATUS_CANCELED as its known values.
        values.put(CalendarContract.Events.STATUS, status);
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        // The provider answers with the URI of the new row, which ends in its id.
        Uri idCal = cr.insert(Uri.parse("content://com.android.calendar/events"), values);//insert into events table
        // A device without calendar 1 answers null.
        if (idCal == null) return -1;
        long eventId = 0;
        // The id is the last path segment of the returned URI, so a URI ending in /events/42 gives
        // 42.
        eventId = Long.parseLong(idCal.getLastPathSegment());

        //set alarm
        if(useReminder){
            // The reminder row is tied to the event by EVENT_ID and fires as an alert
            // reminderInMin minutes before DTSTART.
            ContentValues reminders = new ContentValues();
            reminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminders.put(CalendarContract.Reminders.MINUTES, reminderInMin);
            reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            cr.insert(Uri.parse("content://com.android.calendar/reminders"), reminders);
        }
        //set attendee
        if(useAttendee){
            // The attendee row carries fixed name and email values with no relationship, type or
            // status, and is tied to the event by EVENT_ID alone.
            ContentValues values3 = new ContentValues();
            values3.put( CalendarContract.Attendees.EVENT_ID, eventId );
            values3.put( CalendarContract.Attendees.ATTENDEE_NAME, "xxxxx" );
            values3.put( CalendarContract.Attendees.ATTENDEE_EMAIL, "yyyy@gmail.com" );
            values3.put( CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, CalendarContract.Attendees.RELATIONSHIP_NONE );
            values3.put( CalendarContract.Attendees.ATTENDEE_TYPE, CalendarContract.Attendees.TYPE_NONE );
            values3.put( CalendarContract.Attendees.ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_NONE );
            cr.insert( Uri.parse("content://com.android.calendar/attendees"), values3 );
        }


        return eventId;
    }

    /**
     * Removes the event by appending agendaIdEvent to Events.CONTENT_URI; the delete count is not
     * passed back, so the caller gets no result whether or not a row matched.
     */
    public static void deleteCalendarEvent(long agendaIdEvent, Context c){
        ContentResolver cr = c.getContentResolver();
        ContentValues values = new ContentValues();
        int iNumRowsDeleted = 0;

        Uri eventsUri = CalendarContract.Events.CONTENT_URI;
        Uri eventUri = ContentUris.withAppendedId(eventsUri, agendaIdEvent);
        iNumRowsDeleted = cr.delete(eventUri, null, null);
    }

    /**
     * Renames the event, then brings its reminder in line with useReminder: the found reminder is
     * updated, a new one is inserted, or the found one is deleted.
     */
    public static void updateAgendaToCalender(long agendaIdEvent, String name, boolean useReminder, int reminderInMin, Context c){
        ContentResolver cr = c.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, name);
        Uri eventsUri = CalendarContract.Events.CONTENT_URI;
        Uri eventUri = ContentUris.withAppendedId(eventsUri, agendaIdEvent);
        int iNumRowsUpdated = cr.update(eventUri, values, null, null);


        String [] calProjection =
                {
                        CalendarContract.Reminders._ID,
                        CalendarContract.Reminders.METHOD,
                        CalendarContract.Reminders.MINUTES

                };
        long reminderId = 0;
        // Reminders.query lists this event's reminder rows; the loop keeps the id of the last row,
        // so with several reminders only the last is changed below, and reminderId stays 0 when
        // there are none.
        Cursor calCursor =
                CalendarContract.Reminders.query(cr, agendaIdEvent, calProjection);
        while (calCursor.moveToNext())
        {
            reminderId = calCursor.getLong(0);
        }
        calCursor.close();


        //set alarm
        if(useReminder){
            // reminderId still 0 means the query found no reminder row, so one is inserted instead
            // of updated.
            if(reminderId != 0){
                ContentValues reminders = new ContentValues();
                reminders.put(CalendarContract.Reminders.MINUTES, reminderInMin);
                reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

                Uri reminderUri = ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI, reminderId);
                int iNumUpdated = cr.update(reminderUri, reminders, null, null);

            }
            else{
                long eventId = 0;
                // eventUri was built from agendaIdEvent, so this parse gives back the same id that
                // was passed in.
                eventId = Long.parseLong(eventUri.getLastPathSegment());
                ContentValues reminders = new ContentValues();
                reminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
                reminders.put(CalendarContract.Reminders.MINUTES, reminderInMin);
                reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                cr.insert(Uri.parse("content://com.android.calendar/reminders"), reminders);
            }

        }
        else{
            //delete reminder
            Uri reminderUri = ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI, reminderId);
            // With useReminder off, the reminder row found above is removed by its id.
            cr.delete(reminderUri, null, null);
        }
    }

    /**
     * Maps a string to an opaque color that is the same for equal strings: the hash is masked with
     * 0xEEEEEE, which keeps 24 bits, drops the sign and clears the low bit of each hex digit so no
     * channel exceeds 0xEE, then is written as six hex digits after alpha ff. Example: "a" hashes
     * to 97 (0x61), the mask gives 0x60, and "#ff000060" parses to a dark opaque blue.
     */
    public static int calculateColorBase(String s){
        return Color.parseColor(String.format("#ff" + "%06X", (0xEEEEEE & s.hashCode())));
    }

}
