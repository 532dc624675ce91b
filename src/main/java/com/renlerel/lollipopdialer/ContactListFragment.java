/*
 * Shows contacts in a list. onActivityCreated wires the list to an adapter that starts empty, then
 * starts a background task that loads the contacts and hands them to the adapter on the main
 * thread. A tap appends the contact's id to the contacts content URI and opens it with
 * ACTION_VIEW.
 */
package com.renlerel.lollipopdialer;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Lists every contact that has a number. Tapping one opens its contact card.
 */
public class ContactListFragment extends Fragment {

	private ListView contactList;
	private ContactsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contact_list_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		contactList = (ListView) getView().findViewById(R.id.contact_list);
		adapter = new ContactsAdapter(getActivity());
		contactList.setAdapter(adapter);
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
						adapter.getContacts().get(position).getContactId()));
				startActivity(intent);
			}
		});
		new ContactLoadTask().execute();
	}

	private class ContactLoadTask extends AsyncTask<String, String, String> {
		ContactLoader contactLoader = new ContactLoader();

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread and fills only this task's own loader. The adapter is not
			// touched until onPostExecute runs on the main thread.
			contactLoader.loadContacts(MainActivityHeavy.appContext);
			return "";
		}

		@Override
		protected void onPostExecute(String text) {
			adapter.setContacts(contactLoader.getContacts());
			adapter.notifyDataSetChanged();
		}
	}
}
