/*
 * Keeps a grid of speed-dial tiles. onCreateView opens the preferences and both databases.
 * onActivityCreated attaches an empty adapter and starts the first FavoritesLoadTask, and
 * refreshFavorites lets other code start the same load on the last registered fragment. The task
 * merges starred contacts with frequently called ones in the background, then swaps the adapter's
 * items on the main thread. onCreateView must run before any load, because the task reads the
 * stores it creates.
 */
package com.renlerel.lollipopdialer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Speed dial: a grid of the starred contacts and, while "recent_fav" is on, the contacts called
 * most often, each contact once. Tapping a tile calls the contact.
 */
public class FeedFragment extends Fragment {

	/**
	 * The fragment whose grid is showing, reloaded by refreshFavorites.
	 */
	private static FeedFragment shownFragment;
	private GridView speedDialGrid;
	private SpeedDialAdapter adapter;
	private ContactsDatabase contactStore;
	RecentsDatabase callLogStore;
	SharedPreferences prefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		prefs = PreferenceManager.getDefaultSharedPreferences(MainActivityHeavy.appContext);
		contactStore = new ContactsDatabase(MainActivityHeavy.appContext);
		callLogStore = new RecentsDatabase(MainActivityHeavy.appContext);
		return inflater.inflate(R.layout.feed_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		speedDialGrid = (GridView) getView().findViewById(R.id.speed_dial_grid);
		adapter = new SpeedDialAdapter(getActivity());
		// The adapter needs its items before the grid asks for the count.
		adapter.setItems(new ArrayList<Contact>());
		speedDialGrid.setAdapter(adapter);
		speedDialGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Contact contact = (Contact) adapter.getItem(position);
				Intent intent = new Intent(Intent.ACTION_CALL);
				// The URI is tel: plus the stored number as it is. ACTION_CALL dials at once and
				// needs the CALL_PHONE permission.
				intent.setData(Uri.parse("tel:" + contact.getNumber()));
				startActivity(intent);
			}
		});
		// Registered only after the adapter exists, so a refresh always finds one. A newer
		// fragment replaces any earlier one here.
		shownFragment = this;
		new FavoritesLoadTask().execute();
	}

	/**
	 * Reloads the tiles after the "recent_fav" setting changed or the contact sync ended.
	 */
	static void refreshFavorites() {
		if (shownFragment != null) {
			// The qualified new binds the task to that fragment, so it uses that fragment's stores
			// and adapter.
			shownFragment.new FavoritesLoadTask().execute();
		}
	}

	private class FavoritesLoadTask extends AsyncTask<String, String, ArrayList<Contact>> {

		@Override
		protected ArrayList<Contact> doInBackground(String... params) {
			ArrayList<Contact> favorites = contactStore.getStarredContacts();
			if (prefs.getBoolean("recent_fav", false)) {
				// ids records which contacts are already in the list, so a frequent contact that
				// is also starred, or that appears twice, is added once. Example: starred A and B
				// with frequent B, C, C gives A, B, C.
				ArrayList<String> ids = new ArrayList<String>();
				for (Contact contact : favorites) {
					ids.add(contact.getContactId());
				}
				// Most called first; each call carries the contact id stored with it.
				for (RecentCall call : callLogStore.getFrequentContacts()) {
					// Calls whose stored contact id matches no stored contact are skipped.
					Contact contact = contactStore.findContact(call.getContactId());
					if (contact != null && !ids.contains(contact.getContactId())) {
						ids.add(contact.getContactId());
						favorites.add(contact);
					}
				}
			}
			return favorites;
		}

		@Override
		protected void onPostExecute(ArrayList<Contact> favorites) {
			adapter.setItems(favorites);
			adapter.notifyDataSetChanged();
		}
	}
}
