/*
 * Shows missed calls in an expandable list. onCreateView opens the preferences and both databases.
 * onActivityCreated builds RecentsAdapter over the empty recents list and schedules a
 * LoadRecentsTask, and onResume schedules another. Each task reads the calls through
 * MissedCallLoader on a worker thread, then hands the list to the adapter, which resets its
 * section labels. The adapter binds each title row (name, relative time, day header, avatar, call
 * type icon) and each expanded row (call and details buttons), and finds a call's contact through
 * RecentsDatabase and then ContactsDatabase.
 */
package com.renlerel.lollipopdialer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlerel.drawable.ColorGenerator;
import com.renlerel.drawable.TextDrawable;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandableListItemAdapter;
import com.loopj.android.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Shows the missed calls from the call log as a list with today, yesterday and older headers. The
 * list is filled by a background task started one second after onResume() or onActivityCreated() runs.
 */
public class MissedCallsFragment extends Fragment {

    private ListView listView;
    private ProgressWheel progressWheel;
    SharedPreferences prefs;

    private Bitmap defaultPhoto;
    private ContactsDatabase contactLookup;
    /**
     * database maps a call-log id to a stored contact id, and contactLookup turns that id into a
     * Contact for the avatar.
     */
    RecentsDatabase database;
    RecentsAdapter adapter;


    /**
     * The adapter gets this same list object at creation. A finished load replaces both this field
     * and the adapter's reference with the loader's own list.
     */
    private ArrayList<RecentCall> recents = new ArrayList<>();

    boolean initialized = true;

    @Override
    public void onResume() {
        super.onResume();
        // Every run schedules its own load on the thread that runs this method. onActivityCreated() schedules
        // another one, so two loads can overlap, and whichever finishes last sets the list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A new task every time, because an AsyncTask instance can be executed only once.
                new LoadRecentsTask().execute();
            }
        },1000);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(MainActivityHeavy.appContext);
        defaultPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.profile_pic);
        contactLookup = new ContactsDatabase(MainActivityHeavy.appContext);
        database = new RecentsDatabase(MainActivityHeavy.appContext);

        return inflater.inflate(R.layout.recent_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstances) {
        super.onActivityCreated(savedInstances);

        listView = (ListView) getView().findViewById(R.id.recent_list);
        // onPreExecute and showResults both change this wheel, so it is found before any load is
        // scheduled below.
        progressWheel = (ProgressWheel) getView().findViewById(R.id.progress_wheel);

        // One placeholder per call. The adapter's row count comes from getCount(), which reads
        // recents and not this list.
        ArrayList<Integer> list = new ArrayList<Integer>();
        for(int i=0;i<recents.size();i++) {
            list.add(0);
        }
        // recents is still empty here before the first load, so the list starts with no rows.
        adapter = new RecentsAdapter(MainActivityHeavy.appContext, list, recents);

        listView.setAdapter(adapter);
        adapter.setAbsListView(listView);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new LoadRecentsTask().execute();
            }
        },1000);

    }

    /**
     * Loads missed calls off the main thread. onPreExecute and onPostExecute run on the main
     * thread, so the views are only touched there.
     */
    private class LoadRecentsTask extends AsyncTask<String, String, Object> {

        /**
         * Set in the background step and read in showResults. Each task has its own.
         */
        MissedCallLoader loader;

        @Override
        protected Object doInBackground(String... params) {

            // params is empty, because execute() is called with no arguments.
            return loadCallLog(params);

        }

        @Override
        protected void onPostExecute(Object result) {

            // The cast holds because doInBackground only ever returns the String from loadCallLog.
            showResults((String)result);
        }

        /**
         * The returned string carries no data. The calls are read from loader.
         */
        protected String loadCallLog(String... params)
        {
            loader = new MissedCallLoader();
            loader.loadMissedCalls(MainActivityHeavy.appContext);

            return "";
        }

        protected void showResults(String result)
        {
            // When two loads overlap, the first one to finish hides the wheel while the other is
            // still running.
            progressWheel.setVisibility(View.GONE);

            // The fragment and the adapter now share the loader's list itself rather than a copy.
            recents = loader.getCalls();
            // setRecents also resizes sectionLabels before notifyDataSetChanged makes the list
            // bind its rows again.
            adapter.setRecents(recents);
            adapter.notifyDataSetChanged();

        }

        @Override
        protected void onPreExecute() {

            // Runs once per task on the main thread, before doInBackground starts.
            progressWheel.setVisibility(View.VISIBLE);
        }


    }

    // Whole days between two dates, compared by their MM/dd/yyyy part only
    public static long daysBetween(String from, String to) {
        // Stays -1 when either string fails to parse, and bindDate treats -1 as an older call.
        long result = -1;
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. It parses in
        // the default time zone, so each date becomes its local midnight.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        try {
            Date d1 = format.parse(from);
            Date d2 = format.parse(to);

            // Example: two midnights two days apart give 172,800,000 ms, so 2. A from one day
            // after to gives -1, the same value as a failure.
            long diff = d2.getTime() - d1.getTime();
            // Parsing stops after the date, so any time part is ignored. Rounding absorbs 23- or
            // 25-hour days around clock changes: 23 h gives 0.96, which rounds to 1.
            result = Math.round(diff / (1000.0 * 60 * 60 * 24));
        } catch (Exception e) {}

        return result;
    }

    /**
     * getTitleView() builds a call's title row (name, time, day header, avatar, call type). getContentView() builds its
     * row with the call and details buttons.
     */
    private class RecentsAdapter extends ExpandableListItemAdapter<Integer> {

        /**
         * Avatars for calls with no cached name. The call's numeric id modulo 8 picks one, so a
         * call keeps the same picture. Example: id 13 gives index 5, which is profile_pic_5.
         */
        int[] avatarDrawables = new int[] {
                R.drawable.profile_pic,
                R.drawable.profile_pic_1,
                R.drawable.profile_pic_2,
                R.drawable.profile_pic_3,
                R.drawable.profile_pic_4,
                R.drawable.profile_pic_5,
                R.drawable.profile_pic_6,
                R.drawable.profile_pic_7
        };

        long lastDays = -1;

        private LayoutInflater inflater;

        /**
         * One label per call, indexed like recents. Labels are filled as rows are bound and decide
         * where a day header shows.
         */
        ArrayList<String> sectionLabels = new ArrayList<>();
        /**
         * Replaced by the constructor and by setRecents. Row binding and the button listeners read
         * this reference, not the fragment's field.
         */
        ArrayList<RecentCall> recents = new ArrayList<>();

        boolean hasOlderCalls = false;

        Random random;

        private RecentsAdapter(Context context,
                               List<Integer> objects,ArrayList<RecentCall> recents) {

            super(context, R.layout.expendable_list_adapter, R.id.activity_expandablelistitem_card_title,
                        R.id.activity_expandablelistitem_card_content, objects);

            inflater = LayoutInflater.from(MainActivityHeavy.appContext);
            this.recents = recents;
            sectionLabels.clear();
            // One empty label per call, so bindDate can set any bound position before the labels
            // are filled in.
            for(int i=0;i<recents.size();i++)
            {
                sectionLabels.add("");
            }

            random = new Random();
        }

        @Override
        public int getCount() {
            return recents.size();
        }

        void setRecents(ArrayList<RecentCall> recents)
        {
            // sectionLabels must match the new size, otherwise bindDate's set(position) goes out
            // of range.
            this.recents = recents;
            sectionLabels.clear();
            for(int i=0;i<recents.size();i++)
            {
                sectionLabels.add("");
            }
        }

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {

            ContentHolder holder;
            // A view without a holder tag is inflated fresh; otherwise its tagged holder is
            // reused.
            if (convertView != null && convertView.getTag() != null)
                holder = (ContentHolder) convertView.getTag();
            else {
                convertView = inflater.inflate(R.layout.recents_content_listadapter, null);
                holder = new ContentHolder();
                holder.callButton = (MyTextView) convertView.findViewById(R.id.recent_list_call);
                holder.details = (MyTextView) convertView.findViewById(R.id.recent_list_details);
                convertView.setTag(holder);

            }

            // The position goes in the tag so the listeners, rebuilt on every bind, read the call
            // that this recycled view now shows.
            holder.callButton.setTag(position);
            // themeColor must be colour text that parseColor accepts, such as #RRGGBB, or this
            // throws IllegalArgumentException.
            holder.callButton.setTextColor(Color.parseColor(MainActivityHeavy.themeColor));
            holder.callButton.setShadowColor(MainActivityHeavy.themeColor);

            holder.details.setShadowColor(MainActivityHeavy.themeColor);
            holder.details.setTag(position);

            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL dials at once and needs the CALL_PHONE permission.
                    Intent i = new Intent(Intent.ACTION_CALL);
                    // The tag is parsed back to a position and indexes the current recents. After
                    // a reload, a tap reaches whatever call is now at that position.
                    i.setData(Uri.parse("tel:"+recents.get(Integer.parseInt(v.getTag().toString())).getPhone()));
                    MissedCallsFragment.this.startActivity(i);
                }
            });

            holder.details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The chosen call reaches CallDetailsActivity through a static field, so it
                    // must be set before the activity starts with request code 1.
                    CallSelection.selected = recents.get(Integer.parseInt(v.getTag().toString()));

                    Intent i = new Intent(MissedCallsFragment.this.getActivity(), CallDetailsActivity.class);
                    MissedCallsFragment.this.startActivityForResult(i, 1);

                }
            });


            // setPadding takes pixels, so the indent is 100 px on any screen density.
            convertView.setPadding(100,0,0,0);

            return convertView;
        }

        /**
         * Holds the two buttons of an expanded row. They are found once when the view is inflated
         * and reused through the view tag.
         */
        public class ContentHolder {
            private MyTextView callButton;
            MyTextView details;
        }

        @Override
        public View getTitleView(int position, View convertView, ViewGroup parent) {

            RecentsAdapter.RowHolder holder;
            if (convertView != null && convertView.getTag() != null)
                holder = (RecentsAdapter.RowHolder) convertView.getTag();
            else {
                convertView = inflater.inflate(R.layout.recents_title_listadapter, null);
                holder = new RecentsAdapter.RowHolder();
                holder.name = (TextView) convertView.findViewById(R.id.recent_list_name);
                holder.time = (TextView) convertView.findViewById(R.id.recent_list_time);
                holder.avatar = (SmartImageView) convertView.findViewById(R.id.recent_list_img);
                holder.icon = (ImageView) convertView.findViewById(R.id.recent_list_icon);

                holder.day = (TextView)convertView.findViewById(R.id.day);

                convertView.setTag(holder);
            }

            // getCount limits the rows the list asks for, so position stays below recents.size().
            RecentCall recent = recents.get(position);

            Log.d("", "holder=" + holder + "position=" + position + "size=" + recents.size());

            // Calls with no cached name show the number instead.
            if(recent.getName()==null)
                holder.setName(recent.getPhone());
            else
                holder.setName(recent.getName());

            // Hidden first, then bindDate sets the final visibility on every branch.
            holder.day.setVisibility(View.GONE);
            bindDate(recent.getTime(),holder,position);

            holder.setCallType(recent.getType());


            Contact contact = null;
            // Looks up the contact_id stored for this call-log id. It is "-1" when no row exists,
            // and parseInt throws if the id is not numeric.
            contact = contactLookup.findContact(database.getContactId(Integer.parseInt(recent.getRecentId())));

            // Contact photo only for visible contacts and outside the light version
            if(contact==null || contact.isVisible()!=1 || prefs.getBoolean("light_version", false)) {
                if(recent.getName()==null)
                    holder.setAvatarResource(avatarDrawables[Integer.parseInt(recent.getRecentId()) % avatarDrawables.length]);
                else
                    holder.setAvatarLetter(recent.getName());
            }
            else {
                holder.setAvatarContact(contact.getContactId());
            }

            return convertView;
        }

        /**
         * Sets the day header and the ago text from time, which holds epoch milliseconds as text.
         * Long.valueOf throws on null or non-numeric text, and nothing here catches it.
         */
        void bindDate(String time,RecentsAdapter.RowHolder holder,int position)
        {
            // The time is turned into local date text and parsed back, so both dates are compared
            // in the device's time zone.
            Date date = new Date(Long.valueOf(time));
            SimpleDateFormat df2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            // today keeps its seconds. daysBetween reads only the date part, while the
            // elapsed-time code below uses all of it.
            String today = df2.format(new Date());

            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

            String dateString = format.format(date);

            // A parse failure gives -1, which lands in the older branch.
            long days = daysBetween(dateString,today);

            Log.d("", "position=" + position + " days=" + days);

            // 0 means today and 1 means yesterday. Anything else, including -1 and calls dated
            // after now, goes to older.
            if(days==0) {
                holder.setDay(MissedCallsFragment.this.getString(R.string.today));

                sectionLabels.set(position, MissedCallsFragment.this.getString(R.string.today));
            }
            else if(days==1) {
                holder.setDay(MissedCallsFragment.this.getString(R.string.yesterday));

                sectionLabels.set(position,MissedCallsFragment.this.getString(R.string.yesterday));
            }
            else {


                holder.setDay(MissedCallsFragment.this.getString(R.string.older));

                sectionLabels.set(position, MissedCallsFragment.this.getString(R.string.older));

                hasOlderCalls = true;
            }

            // Show the day header only where the section changes
            if(position>0) {
                Log.d("","position="+position+" pre="+sectionLabels.get(position-1)+" current="+sectionLabels.get(position));
                holder.day.setVisibility(View.GONE);
                // The label above is worked out from that row's time, because it may not be bound yet.
                long previousDays = daysBetween(format.format(new Date(Long.valueOf(recents.get(position-1).getTime()))),today);
                String previousLabel = getString(previousDays==0 ? R.string.today : previousDays==1 ? R.string.yesterday : R.string.older);
                if(previousLabel.equals(sectionLabels.get(position))) {
                    holder.day.setVisibility(View.GONE);
                }
                else {
                    holder.day.setVisibility(View.VISIBLE);
                }
            }
            else {
                holder.day.setVisibility(View.VISIBLE);
            }

            // Both strings have second precision, so diff drops milliseconds. Example: diff
            // 3,725,000 ms gives 5 s, 2 min, 1 h and days2 0, shown as 1 hour ago.
            try {
                Date d1 = format.parse(dateString);
                Date d2 = format.parse(today);

                // A call dated after now gives a negative diff. Every unit is then zero or
                // negative, so the text falls through to the minutes branch.
                long diff = d2.getTime() - d1.getTime();
                long seconds = diff/1000 % 60;
                long minutes = diff/(60*1000) % 60;
                long hours = diff/(60*60*1000) % 24;
                // Example: 90,000,000 ms gives days2 1 and hours 1 (25 h modulo 24), so the days
                // branch is taken.
                long days2 = diff/(24*60*60*1000);

                // days2 counts full 24-hour spans, but the number shown is the calendar-day count
                // days. Under 24 hours the text uses hours even when the header says yesterday.
                if(days2>0) {
                    // Only days, not days2, chooses between the singular and plural text.
                    if(days==1)
                        holder.setTime(""+days+" "+MissedCallsFragment.this.getString(R.string.day_ago));
                    else
                        holder.setTime(""+days+" "+MissedCallsFragment.this.getString(R.string.days_ago));
                }
                else {
                    if(hours>0) {
                        if(hours==1)
                            holder.setTime(""+hours+" "+MissedCallsFragment.this.getString(R.string.hour_ago));
                        else
                            holder.setTime(""+hours+" "+MissedCallsFragment.this.getString(R.string.hours_ago));
                    }
                    else {
                        // 0 and 1 both use the singular text.
                        if(minutes==1 || minutes==0)
                            holder.setTime(""+minutes+" "+MissedCallsFragment.this.getString(R.string.min_ago));
                        else
                            holder.setTime(""+minutes+" "+MissedCallsFragment.this.getString(R.string.mins_ago));
                    }
                }

            } catch (Exception e) {
                // After a failure setTime is not called, so a recycled row keeps the time text it
                // showed before.
                e.printStackTrace();
            }

            lastDays = days;
        }


        /**
         * Holds one title row's views. They are found once when the view is inflated and reused
         * through the view tag.
         */
        public class RowHolder {
            private TextView name;
            TextView time;
            TextView day;
            private SmartImageView avatar;
            ImageView icon;

            public void setName(String text) {
                name.setText(text);
            }

            public void setTime(String text) {
                time.setText(text);
            }

            public void setDay(String text) {
                day.setText(text);
            }



            /**
             * Other types leave the icon untouched, so a recycled row keeps its previous icon.
             */
            public void setCallType(int type) {
                switch(type) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        icon.setImageResource(R.drawable.outgoing_call);
                        break;
                    case CallLog.Calls.INCOMING_TYPE:
                        icon.setImageResource(R.drawable.incoming_call);
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        icon.setImageResource(R.drawable.missed_call);
                        break;
                }
            }

            public void setAvatarContact(String id) {
                // id must be numeric, or parseLong throws.
                avatar.setImageContact(Long.parseLong(id),true);
            }

            public void setAvatarResource(int id) {
                avatar.setImageResource(id);
            }

            /**
             * Draws the first character of letter on a colour from ColorPicker. An empty string or
             * any other failure falls back to profile_pic_1.
             */
            void setAvatarLetter(String letter) {

                try {
                    // A fresh random colour on every bind, so the same name can change colour when
                    // its row is bound again.
                    int color = ColorGenerator.ColorPicker.pickColor();

                    TextDrawable drawable = TextDrawable.builder()
                            .beginConfig()
                            .textColor(Color.WHITE)
                            .useFont(Typeface.DEFAULT)
                            .bold()
                            .endConfig().round()
                            .build(""+letter.charAt(0), color);
                    avatar.setImageDrawable(drawable);
                }
                catch(Exception e){
                    avatar.setImageResource(R.drawable.profile_pic_1);
                    e.printStackTrace();
                }
            }
        }
    }
}
