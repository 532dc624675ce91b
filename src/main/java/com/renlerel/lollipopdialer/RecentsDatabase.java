/*
 * Keeps calls in a local SQLite database with one table, recents, whose columns mirror RecentCall.
 * insert writes one call; getRecents and getFrequentContacts read rows back into new RecentCall
 * objects by column position; delete, exists and getContactId look rows up by recent_id. Each
 * method opens the database through the helper on demand, so no setup call is needed first.
 */
package com.renlerel.lollipopdialer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class RecentsDatabase extends SQLiteOpenHelper {

	public RecentsDatabase(Context context) {
		// Version 1; raising it makes onUpgrade drop and rebuild the table, discarding all stored
		// calls.
		super(context, "recent_database", null, 1);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Column order here is what the positional reads (0 = recent_id through 6 = contact_id)
		// rely on. recent_id has no key or unique constraint, so inserting the same call twice
		// stores two rows; exists lets callers check first.
		db.execSQL("CREATE TABLE " + "recents" + "(" + "recent_id" + " INTEGER," + 
				"name" + " TEXT," + "phone_number" + " TEXT," + "time" + " TEXT," 
				+ "type" + " INTEGER," + "duration" + " TEXT," + "contact_id" + " TEXT" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		
		db.execSQL("DROP TABLE IF EXISTS recents");
	
		// Create tables again
		onCreate(db);
		
	}
	
	public void insert(RecentCall recent)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		 
	    ContentValues values = new ContentValues();
	    values.put("name", recent.getName()); 
	    values.put("phone_number", recent.getPhone()); 
	    // The id is passed as a string; SQLite's INTEGER affinity stores numeric text as an
	    // integer.
	    values.put("recent_id", recent.getRecentId());
	    values.put("time", recent.getTime());
	    values.put("type", recent.getType());
	    values.put("duration", recent.getDuration());
	    values.put("contact_id", recent.getContactId());
	 
	    db.insert("recents", null, values);
	}
	
	/**
	 * Newest rows first; onlyLast25 adds LIMIT 25. time is a TEXT column, so rows sort by string
	 * comparison, which matches time order for millisecond values of equal digit count.
	 */
	public ArrayList<RecentCall> getRecents(boolean onlyLast25)
	{
		ArrayList<RecentCall> recents = new ArrayList<RecentCall>();
		
		String selectQuery = "";
		
		if(onlyLast25)
			selectQuery = "SELECT  * FROM recents ORDER BY time DESC LIMIT 25";
		else
			selectQuery = "SELECT  * FROM recents ORDER BY time DESC";
		 
	    SQLiteDatabase db = this.getWritableDatabase();
	    Cursor cursor = db.rawQuery(selectQuery, null);
	 
	    // looping through all rows and adding to list
	    if (cursor.moveToFirst()) {
	        do {

	            RecentCall recent = new RecentCall();
	            // Indexes 0 to 6 follow the column order created in onCreate; reordering that
	            // table changes which field gets which value.
	            recent.setRecentId(cursor.getString(0));
	            recent.setName(cursor.getString(1));
	            recent.setPhone(cursor.getString(2));
	            recent.setTime(cursor.getString(3));
	            recent.setType(cursor.getInt(4));
	            recent.setDuration(cursor.getString(5));
	            recent.setContactId(cursor.getString(6));

	            recents.add(recent);
	        } while (cursor.moveToNext());
	    }
	    cursor.close();


		
		return recents;
	}
	
	public ArrayList<RecentCall> getFrequentContacts()
	{
		ArrayList<RecentCall> recents = new ArrayList<RecentCall>();

		// One row per phone number, ordered by how many rows share it, at most 20 numbers; e.g. a
		// number stored 3 times comes before one stored once. The other columns come from one of
		// the group's rows, picked by SQLite.
		String selectQuery = "SELECT  * FROM recents GROUP BY phone_number ORDER BY COUNT(phone_number) DESC LIMIT 20";


		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				RecentCall recent = new RecentCall();
				recent.setRecentId(cursor.getString(0));
				recent.setName(cursor.getString(1));
				recent.setPhone(cursor.getString(2));
				recent.setTime(cursor.getString(3));
				recent.setType(cursor.getInt(4));
				recent.setDuration(cursor.getString(5));
				recent.setContactId(cursor.getString(6));

				recents.add(recent);
			} while (cursor.moveToNext());
		}
		cursor.close();



		return recents;
	}
	

	public void delete(RecentCall recent) {
		SQLiteDatabase db = this.getWritableDatabase();
	    // Removes every row carrying this recent_id, duplicates included.
	    db.delete("recents", "recent_id = ?",
	            new String[] { String.valueOf(recent.getRecentId()) });

	}
	
	public boolean exists(String recentId)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "Select * from recents where recent_id=?";
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(recentId) });

		// A count of zero means no row has this id.
		if(cursor.getCount() <= 0){
			cursor.close();
		    return false;
		}
		cursor.close();
		return true;
	}
	
	/**
	 * Returns the contact_id of the first row with this recent_id, or "-1" when there is none or
	 * the query returns no cursor.
	 */
	public String getContactId(int id) {

		String contactId = "-1";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("recents", new String[] { "contact_id" }, "recent_id=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor != null) {
			if(cursor.moveToFirst()) {
				contactId = new String(cursor.getString(0));
				cursor.close();
				return contactId;
			}
			else {
				cursor.close();
				return "-1";
			}
		}
		else {
			return "-1";
		}
		
	}

}
