/*
 * Reads only missed calls from the device call log, newest first, and turns each row into a
 * RecentCall in the calls list. loadMissedCalls clears and refills that list, and getCalls returns
 * the same object, so a later load changes what earlier callers hold. Unlike CallLogLoader there
 * is no row limit, and errors are printed, leaving rows added before the failure.
 */
package com.renlerel.lollipopdialer;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import java.util.ArrayList;

public class MissedCallLoader {

    ArrayList<RecentCall> calls = new ArrayList<RecentCall>();

	void loadMissedCalls(Context context) {
		try {
			calls.clear();

			// Descending DATE puts the most recent missed call first.
			String strOrder = android.provider.CallLog.Calls.DATE + " desc";
			Cursor cursor = null;
			try {
				// Query the missed calls of the call log
				cursor = context.getContentResolver().query(
						android.provider.CallLog.Calls.CONTENT_URI,
						new String[] { CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.NUMBER,
								CallLog.Calls._ID, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME },
						android.provider.CallLog.Calls.TYPE + "=?",
						new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE) },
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
				// Every row here matched MISSED_TYPE, so each call gets that type.
				recent.setType(Integer.parseInt(type));
				recent.setTime(date);
				recent.setName(name);
				recent.setDuration(duration);
				recent.setRecentId(recentId);
				// No contact lookup is done; "-1" marks every call as not linked to a contact.
				recent.setContactId("-1");
				
				calls.add(recent);
				
				
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	ArrayList<RecentCall> getCalls()
	{
		return calls;
	}
}
