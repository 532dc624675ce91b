/*
 * Reads the device call log through the content resolver, newest first, and turns each row into a
 * RecentCall held in the calls list. loadCalls clears that list and refills it, and getCalls hands
 * back the same list object, so callers must load before reading. A failed query or row leaves the
 * list empty or holding only the rows added before the failure, and the stack trace is printed.
 */
package com.renlerel.lollipopdialer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import java.util.ArrayList;

public class CallLogLoader {

    /**
     * One list reused by every load; it is cleared in place rather than replaced.
     */
    ArrayList<RecentCall> calls = new ArrayList<RecentCall>();

	/**
	 * With limit true, at most 25 calls are loaded; with false, the whole log is loaded.
	 */
	void loadCalls(Context context, boolean limit) {
		try {
			calls.clear();

			String strOrder = null;
			Uri uri = android.provider.CallLog.Calls.CONTENT_URI;

			// The limit rides in the URI's limit parameter, because the call log provider rejects
			// a LIMIT in the sort order.
			if(limit)
				uri = uri.buildUpon().appendQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY, "25").build();
			// Newest-first order makes the 25-row limit keep the latest calls rather than the
			// oldest.
			strOrder = android.provider.CallLog.Calls.DATE + " desc";
			Cursor cursor = null;
			try {
				// Query all calls of the call log
				cursor = context.getContentResolver().query(
						uri,
						new String[] { CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.NUMBER,
								CallLog.Calls._ID, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME },
						null,
						null,
						strOrder);
				
			} catch (Exception e) {
				e.printStackTrace();
				// The list was already cleared, so a failed query leaves calls empty.
				return;
			}

			int numberIndex = cursor
					.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
			int typeIndex = cursor
					.getColumnIndex(android.provider.CallLog.Calls.TYPE);
			int dateIndex = cursor
					.getColumnIndex(android.provider.CallLog.Calls.DATE);
			int durationIndex = cursor
					.getColumnIndex(android.provider.CallLog.Calls.DURATION);
			int nameIndex = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
			int idIndex = cursor.getColumnIndex(CallLog.Calls._ID);
			
			while (cursor.moveToNext()) {
				
				RecentCall recent = new RecentCall();
					
				String phone = cursor.getString(numberIndex);
				String type = cursor.getString(typeIndex);
				String date = cursor.getString(dateIndex);
				String duration = cursor.getString(durationIndex);
				String name = cursor.getString(nameIndex);
				String recentId = cursor.getString(idIndex);
				
				recent.setPhone(phone);
				// TYPE is read as text and parsed; if it throws, the outer catch ends the loop,
				// keeping only the rows added before it.
				recent.setType(Integer.parseInt(type));
				recent.setTime(date);
				recent.setName(name);
				recent.setDuration(duration);
				recent.setRecentId(recentId);
				// No contact lookup happens here, so every call gets "-1", the same value
				// RecentsDatabase.getContactId returns when nothing is found.
				recent.setContactId("-1");
				
				calls.add(recent);
				
				
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the live list, so a later loadCalls changes what earlier callers hold.
	 */
	ArrayList<RecentCall> getCalls()
	{
		return calls;
	}
}
