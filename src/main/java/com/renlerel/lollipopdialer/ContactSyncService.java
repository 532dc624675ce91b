/*
 * Each start command runs one ContactSyncTask. The worker thread loads the contacts and writes
 * them to the table, and onPostExecute, back on the main thread, reloads the grid and calls
 * stopSelf.
 */
package com.renlerel.lollipopdialer;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

/**
 * Copies the phone's contacts into ContactsDatabase off the main thread, reloads the Feed's
 * tiles from them, then stops itself. MainActivityHeavy starts it in onCreate.
 */
public class ContactSyncService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new ContactSyncTask().execute();
		// START_NOT_STICKY: if the process is killed during a sync, the system does not restart
		// the service on its own.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service only does work when it is started.
		return null;
	}

	private class ContactSyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			ContactLoader contactLoader = new ContactLoader();
			contactLoader.loadContacts(ContactSyncService.this);
			new ContactsDatabase(ContactSyncService.this).replaceContacts(contactLoader.getContacts());
			return "";
		}

		@Override
		protected void onPostExecute(String text) {
			FeedFragment.refreshFavorites();
			stopSelf();
		}
	}
}
