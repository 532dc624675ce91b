// Stand-in for the outside contact-search library (com.handsomezhou.contactssearch), which
// cannot be had here. Written for this project from how its code uses the library.
package com.handsomezhou.contactssearch.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handsomezhou.contactssearch.helper.ContactsCache;
import com.handsomezhou.contactssearch.helper.ContactsHelper;
import com.handsomezhou.contactssearch.model.PhoneContact;

/**
 * Shows the contacts (the cached list while the input is empty, the search results while it is
 * not), a loading sign, and actions for the typed number.
 */
public class ContactsOperationView extends FrameLayout {
	private static final int SELECTED_ROW_COLOR = 0x33000000;

	private final List<PhoneContact> shownContacts = new ArrayList<PhoneContact>();
	private OnContactsOperationListener onContactsOperationListener;
	private boolean inputEmpty = true;

	private LinearLayout actionsLayout;
	private Button addContactButton;
	private Button sendSmsButton;
	private Button clearButton;
	private ListView contactsList;
	private BaseAdapter contactsAdapter;
	private ProgressBar loadingProgress;

	public interface OnContactsOperationListener {
		void callContact(PhoneContact contact);

		void clearSelectedContacts();

		void hideDialpad();

		void addContactFromInput();

		void sendSmsFromInput();
	}

	public ContactsOperationView(Context context) {
		super(context);
		init();
	}

	public ContactsOperationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		Context context = getContext();

		// Child 0: a vertical layout with the actions row on top and the list below it.
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		addView(contentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		actionsLayout = new LinearLayout(context);
		actionsLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.addView(actionsLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		addContactButton = addActionButton("Add to contacts", new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != onContactsOperationListener) {
					onContactsOperationListener.addContactFromInput();
				}
			}
		});
		sendSmsButton = addActionButton("Send SMS", new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != onContactsOperationListener) {
					onContactsOperationListener.sendSmsFromInput();
				}
			}
		});
		clearButton = addActionButton("Clear", new OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactsHelper.getInstance(getContext()).getSelectedContacts().clear();
				if (null != onContactsOperationListener) {
					onContactsOperationListener.clearSelectedContacts();
				}
				refreshContacts();
			}
		});

		contactsList = new ListView(context);
		contentLayout.addView(contactsList, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		contactsAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return shownContacts.size();
			}

			@Override
			public Object getItem(int position) {
				return shownContacts.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row;
				if (convertView instanceof TextView) {
					row = (TextView) convertView;
				} else {
					row = new TextView(parent.getContext());
					int padding = dp(12);
					row.setPadding(padding, padding, padding, padding);
					row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				PhoneContact contact = shownContacts.get(position);
				row.setText(contact.getName() + "  " + contact.getPhoneNumber());
				row.setBackgroundColor(isSelected(contact) ? SELECTED_ROW_COLOR : Color.TRANSPARENT);
				return row;
			}
		};
		contactsList.setAdapter(contactsAdapter);

		contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (null != onContactsOperationListener) {
					onContactsOperationListener.callContact(shownContacts.get(position));
				}
			}
		});

		contactsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				PhoneContact contact = shownContacts.get(position);
				Map<String, PhoneContact> selected = ContactsHelper.getInstance(getContext())
						.getSelectedContacts();
				String key = keyOf(contact);
				if (selected.containsKey(key)) {
					selected.remove(key);
				} else {
					selected.put(key, contact);
				}
				contactsAdapter.notifyDataSetChanged();
				updateClearButton();
				return true;
			}
		});

		contactsList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
					if (null != onContactsOperationListener) {
						onContactsOperationListener.hideDialpad();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});

		// Child 1: the loading sign, over the content, hidden until showLoading.
		loadingProgress = new ProgressBar(context);
		loadingProgress.setIndeterminate(true);
		loadingProgress.setVisibility(View.GONE);
		addView(loadingProgress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		// Before any load the list shows what is cached.
		refreshView();
	}

	private Button addActionButton(String text, OnClickListener listener) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setAllCaps(false);
		button.setOnClickListener(listener);
		actionsLayout.addView(button, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return button;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private static String keyOf(PhoneContact contact) {
		return contact.getName() + contact.getPhoneNumber();
	}

	private boolean isSelected(PhoneContact contact) {
		return ContactsHelper.getInstance(getContext()).getSelectedContacts()
				.containsKey(keyOf(contact));
	}

	private void updateActions() {
		// The actions for the typed number are offered only while there is one.
		int visibility = inputEmpty ? View.GONE : View.VISIBLE;
		addContactButton.setVisibility(visibility);
		sendSmsButton.setVisibility(visibility);
	}

	private void updateClearButton() {
		boolean anySelected = !ContactsHelper.getInstance(getContext()).getSelectedContacts()
				.isEmpty();
		clearButton.setVisibility(anySelected ? View.VISIBLE : View.GONE);
	}

	public void setOnContactsOperationView(OnContactsOperationListener listener) {
		onContactsOperationListener = listener;
	}

	public void showLoading() {
		loadingProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the loading sign and shows the list as it now is (the load that just ended filled
	 * the cache).
	 */
	public void hideLoading() {
		loadingProgress.setVisibility(View.GONE);
		refreshContacts();
	}

	/**
	 * Switches between the cached list (input empty) and the search results (input not empty).
	 */
	public void updateSearchView(boolean inputEmpty) {
		this.inputEmpty = inputEmpty;
		refreshView();
	}

	/**
	 * Fills the list again from the cache or the search results.
	 */
	public void refreshContacts() {
		shownContacts.clear();
		if (inputEmpty) {
			shownContacts.addAll(ContactsCache.getInstance().getContacts());
		} else {
			shownContacts.addAll(ContactsHelper.getInstance(getContext()).getSearchContacts());
		}
		contactsAdapter.notifyDataSetChanged();
		updateClearButton();
	}

	/**
	 * Brings the actions and the list up to date.
	 */
	public void refreshView() {
		updateActions();
		refreshContacts();
	}

	/**
	 * Sets the text colour of the actions from a "#RRGGBB" code.
	 */
	public void setThemeColor(String colorCode) {
		int color = Color.parseColor(colorCode);
		addContactButton.setTextColor(color);
		sendSmsButton.setTextColor(color);
		clearButton.setTextColor(color);
	}

	/**
	 * Lets go of the listener and the shown list.
	 */
	public void release() {
		onContactsOperationListener = null;
		shownContacts.clear();
		contactsAdapter.notifyDataSetChanged();
	}
}
