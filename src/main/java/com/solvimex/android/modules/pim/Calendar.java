/*
 * Wraps the device calendar content provider for checking and adding events. The constructor picks
 * the provider URIs by API level and loads the visible calendars; any failure there leaves
 * calendarList null and marks calendars unsupported. addCalendar requires that flag, then requires
 * checkCalendar to find no event with exactly the same start and end times. Only then does it
 * insert into the chosen calendar or the first loaded one, reporting the outcome as one of the
 * three status constants. Queries go through activity.managedQuery, so the activity manages the
 * returned cursors.
 */
package com.solvimex.android.modules.pim;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class Calendar 
{
	Activity activity;
	Uri calendarUri;
	Uri eventUri;
	/**
	 * Entries are {id, name}; null after a failed load, empty when no calendar is visible.
	 */
	List<String[]> calendarList = null;
	
	boolean isCalendarSupported;
	
	/**
	 * Status codes returned by addCalendar.
	 */
	public static final int EVENT_SUCCESSFULLY_ADDED = 0;
	public static final int ERROR_IN_ADDING_EVENT = 1;
	public static final int DATE_NOT_AVAILABLE = 2;

    public static final String TAG = "PIMCalendar";

	
	public Calendar(Activity a) 
	{
		activity = a;
		isCalendarSupported = true;
		// Up to API 7 the provider used the "calendar" authority; later releases use
		// "com.android.calendar".
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1)
		{
			calendarUri = Uri.parse( "content://calendar/calendars" );
			eventUri = Uri.parse("content://calendar/events");
		}
		else
		{
			calendarUri = Uri.parse( "content://com.android.calendar/calendars" );
			eventUri = Uri.parse("content://com.android.calendar/events");
		}
		
		loadCalendarList();
	}

	/**
	 * Fills calendarList with {id, name} pairs for calendars where selected=1 (visible=1 from API
	 * 14, where the columns were renamed). Any failure sets the list to null and marks the
	 * calendar as unsupported.
	 */
	private void loadCalendarList()
	{
		calendarList = new ArrayList<String[]>();
		final String[] FIELDS = new String[] { "_id", Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? "calendar_displayName" : "name"  };
		try
		{
			// A null cursor raises NullPointerException on moveToFirst, which the first catch
			// turns into the unsupported state.
			Cursor cursor = activity.managedQuery(calendarUri, FIELDS, Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? "visible=1" : "selected=1", null, null);
			
			if (cursor.moveToFirst())
			{
				int nameColumn = cursor.getColumnIndex(FIELDS[1]);
				int idColumn   = cursor.getColumnIndex("_id");
				do
				{
					String calName = cursor.getString(nameColumn);
					String calId = cursor.getString(idColumn);
					calendarList.add(new String[]{calId, calName});
					Log.d(TAG, "Calendar Id: " + calId + ", Calendar Name: " + calName);
				}
				while (cursor.moveToNext());
			}
		}
		catch(NullPointerException e)
		{
			calendarList = null;
			isCalendarSupported = false;
			Log.d(TAG, "Null pointer exception in calendar.");
		}
		catch(Exception e)
		{
			calendarList = null;
			isCalendarSupported = false;
			Log.d(TAG, "Exception in loading calendars list: " + e.getMessage());
		}
	}


	public List<String[]> getCalendarList()
	{
		return calendarList;
	}
	
	public boolean isCalendarSupported()
	{
		return isCalendarSupported;
	}


	/**
	 * Checks all calendars, since no calendar_id condition is added.
	 */
	public boolean checkCalendar(long startDateInMilliSeconds, long endDateInMilliSeconds)
	{
		return checkCalendar(startDateInMilliSeconds, endDateInMilliSeconds, null);
	}

	/**
	 * Check if a slot is available on a calendar between the start date and the end date
	 * @param startDateInMilliSeconds
	 * @param endDateInMilliSeconds
	 * @param calendarId
	 * @return true is available else false
	 */
	public boolean checkCalendar(long startDateInMilliSeconds, long endDateInMilliSeconds, String calendarId)
	{
		
		// Conditions are joined with AND in the order calendar, allDay, start, end. Example:
		// calendarId "3" and start = end = 1000 give calendar_id=? AND allDay="1" AND
		// dtstart="1000" AND dtend="1000" with argument "3"; with no calendar, start 1000 and end
		// 2000, only the dtstart and dtend conditions remain.
		String sql = null;
		String[] selectionArgs = null;
		if (calendarId != null)
		{
			sql = "calendar_id=?";
			selectionArgs = new String[] { calendarId };
		}
		
		// Equal start and end marks an all-day slot, matching how addCalendar stores such events.
		if (startDateInMilliSeconds == endDateInMilliSeconds)
		{
			if (sql == null)
			{
				sql = "allDay=\"1\"";
			}
			else
			{
				sql += " AND allDay=\"1\"";
			}			
		}
		
		if (sql == null)
		{
			sql = "dtstart=\"" + String.valueOf(startDateInMilliSeconds) + "\"";
			sql += " AND dtend=\"" + String.valueOf(endDateInMilliSeconds) + "\"";
		}
		
		else
		{
			sql += " AND dtstart=\"" + String.valueOf(startDateInMilliSeconds) + "\"";
			sql += " AND dtend=\"" + String.valueOf(endDateInMilliSeconds) + "\"";
		}

		Log.d("PIMCalendar", "checkCalendar:");
		Log.d("PIMCalendar", "SQL Query: " + sql);
		
		Cursor cursor;
		try {
			cursor = activity.managedQuery(eventUri, null, sql, selectionArgs, null);
			// Only an event with exactly these start and end values counts as taken; events that
			// merely overlap are not matched.
			if (cursor.getCount() > 0)
			{
				return false;
			}
		} 
		catch(NullPointerException e)
		{
			Log.d(TAG, "Null pointer exception in checkCalendar.");
		}
		catch(Exception e)
		{
			Log.d(TAG, "Exception in loading calendars list: " + e.getMessage());
		}
		
		// Reached when nothing matched or the query threw, so a failed query reports the slot as
		// available.
		return true;		
	}
	

	/**
	 * Returns ERROR_IN_ADDING_EVENT when calendars are unsupported, when none is loaded for a null
	 * calendarId, or when the insert throws; DATE_NOT_AVAILABLE when checkCalendar finds a
	 * matching event; otherwise EVENT_SUCCESSFULLY_ADDED.
	 */
	public int addCalendar(long startDateInMilliSeconds, long endDateInMilliSeconds, String title, String location, String description, String calendarId)
	{
		if (!isCalendarSupported()) return ERROR_IN_ADDING_EVENT;
		
		if (!checkCalendar(startDateInMilliSeconds, endDateInMilliSeconds, calendarId)) return DATE_NOT_AVAILABLE;
		
		ContentValues cv = new ContentValues();
		
		if (calendarId != null)
		{
			cv.put("calendar_id", calendarId);
		}
		else
		{
			// With no calendarId the first visible calendar from loadCalendarList is used.
			if (calendarList.isEmpty()) return ERROR_IN_ADDING_EVENT;
			cv.put("calendar_id", calendarList.get(0)[0]);
		}

		cv.put("title", title);
		cv.put("description", description);
		cv.put("location", location);
		cv.put("dtstart", startDateInMilliSeconds);
		cv.put("dtend", endDateInMilliSeconds);
		// From API 14 the provider refuses an event without its time zone
		cv.put("eventTimezone", TimeZone.getDefault().getID());
		
		if (startDateInMilliSeconds == endDateInMilliSeconds)
		{
			// Same all-day rule as checkCalendar, so adding the same all-day slot again returns
			// DATE_NOT_AVAILABLE.
			cv.put("allDay", 1);
		}
		
		try
		{
			activity.getContentResolver().insert(eventUri, cv);
		}
		catch (Exception ex) 
		{
			return ERROR_IN_ADDING_EVENT;
		}
		
		return EVENT_SUCCESSFULLY_ADDED;
	}

	/**
	 * Writes every event in the provider to the debug log, one line per column read; failures are
	 * only logged.
	 */
	public void logCalendarList()
	{
		try 
		{
			Cursor cursor2 = activity.managedQuery(eventUri, null, null, null ,null);

			if (cursor2.moveToFirst())
			{
				do
				{
					String idEvent = cursor2.getString(cursor2.getColumnIndex("_ID"));
					Log.d(TAG, "Event Id: " + idEvent);
					String calIdEvent = cursor2.getString(cursor2.getColumnIndex("calendar_id"));
					Log.d(TAG, "Calendar Id: " + calIdEvent);
					String eventDescription = cursor2.getString(cursor2.getColumnIndex("title"));
					Log.d(TAG, "Title: " + eventDescription);
					String desc = cursor2.getString(cursor2.getColumnIndex("description"));
					Log.d(TAG, "Description: " + desc);
					String dateStart = cursor2.getString(cursor2.getColumnIndex("dtstart"));
					Log.d(TAG, "Date Start: " + dateStart);
					String dateEnd = cursor2.getString(cursor2.getColumnIndex("dtend"));
					Log.d(TAG, "Date End: " + dateEnd);
					String allDay = cursor2.getString(cursor2.getColumnIndex("allDay"));
					Log.d(TAG, "allDay: " + allDay);
				}
				while (cursor2.moveToNext());
			}
		} 
		catch(NullPointerException e)
		{
			Log.d(TAG, "Null pointer exception in checkCalendar.");
		}
		catch(Exception e)
		{
			Log.d(TAG, "Exception in loading calendars list: " + e.getMessage());
		}
	}
}
