/*
 * Binds a list of Contact objects, given through setItems, into speed dial tiles. getView keeps
 * one holder per view and shows a star for starred contacts. It also wires a button that opens the
 * contact by id in the system contacts app. It then picks either the contact photo or a letter
 * tile on a randomly chosen background color. items starts null, so setItems must be called before
 * the list asks for getCount.
 */
package com.renlerel.lollipopdialer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.widgets.SnackBar;
import com.loopj.android.image.SmartImageView;

import java.util.List;
import java.util.Random;

public class SpeedDialAdapter extends BaseAdapter {
	private List<Contact> items;
	private LayoutInflater inflater;
	Context context;
	ContentResolver resolver;
	Random random;
	SharedPreferences prefs;
	/**
	 * The tile color is drawn at random on each bind, so a tile can change color when it is
	 * redrawn.
	 */
	String colors[] = new String[] { "#845E85", "#31B677", "#AD6A23", "#AEB857", "#E4AE4E",
			"#547BCA", "#DD5845", "#4A5D7B" };

	public SpeedDialAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		resolver = context.getContentResolver();
		random = new Random();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int location) {
		return items.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SpeedDialHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.speeddialadapter, null);

			holder = new SpeedDialHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.speed_dial_name);
			holder.alphabetView = (TextView) convertView.findViewById(R.id.speed_dial_alphabet);
			holder.photo = (SmartImageView) convertView.findViewById(R.id.speed_dial_image);
			holder.viewButton = (ImageView) convertView.findViewById(R.id.speed_dial_view);
			holder.starView = (ImageView) convertView.findViewById(R.id.speed_dial_star);

			convertView.setTag(holder);
		} else {
			holder = (SpeedDialHolder) convertView.getTag();
		}

		Contact contact = items.get(position);
		if (contact.getStarred() == 1) {
			holder.starView.setVisibility(View.VISIBLE);
		} else {
			holder.starView.setVisibility(View.INVISIBLE);
		}
		// The name field is filled from the contact's name.
		holder.setName(contact.getName());
		// The position is stored in the tag, so the listener reads items at click time.
		holder.viewButton.setTag(position);
		holder.viewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The contact's page URI is the contacts content URI with the contact id
					// appended.
					Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
							(items.get(Integer.parseInt(v.getTag().toString())).getContactId()));
					intent.setData(contactUri);
					context.startActivity(intent);
				} catch (Exception e) {
					try {
						new SnackBar(MainActivityHeavy.activity,
								"This Operation is not Supported in your Phone").show();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			}
		});

		// A letter tile is used when the visible flag is 0 or light_version is set. The letter
		// comes from the name, and from the number if that throws.
		if (contact.isVisible() == 0 || prefs.getBoolean("light_version", false)) {
			try {
				holder.alphabetView.setVisibility(View.VISIBLE);
				holder.photo.setImageResource(R.drawable.ic_launcher);
				holder.photo.setVisibility(View.INVISIBLE);
				holder.setAlphabet(Character.toUpperCase(contact.getName().charAt(0)) + "");
			} catch (Exception e) {
				e.printStackTrace();
				try {
					// Reached when the name is null or empty. If the number also throws, the
					// letter view keeps its previous text.
					holder.setAlphabet(Character.toUpperCase(contact.getNumber().charAt(0)) + "");
				} catch (Exception e1) {

					e1.printStackTrace();
				}

			}

			convertView.setBackgroundColor(Color.parseColor(colors[random.nextInt(colors.length)]));
		} else {
			holder.alphabetView.setVisibility(View.INVISIBLE);
			holder.photo.setVisibility(View.VISIBLE);
			// A transparent background clears the color a recycled view may carry from a letter
			// tile.
			convertView.setBackgroundColor(Color.parseColor("#00ff0000"));
			holder.loadPhoto(contact.getContactId());
		}

		return convertView;
	}

	public void setItems(List<Contact> items) {
		this.items = items;

	}

	public class SpeedDialHolder {
		/**
		 * Holder class for the speeddial adapter
		 */
		private TextView nameView;
		ImageView viewButton;
		TextView alphabetView;
		ImageView starView;
		private SmartImageView photo;

		public void setName(String name) {
			nameView.setText(name);
		}

		/**
		 * Long.parseLong throws on an empty or non-numeric id.
		 */
		void loadPhoto(String contactId) {
			photo.setImageContact(Long.parseLong(contactId), false);
		}

		public void setAlphabet(String name) {
			alphabetView.setText(name);
		}
	}
}
