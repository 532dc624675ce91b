/*
 * Shows the call log as an expandable list. Both onActivityCreated and onResume post a
 * CallLogLoadTask to run one second later. That task loads the calls on a worker thread, hands
 * them to RecentsAdapter on the main thread, and then starts ContactIdRefreshTask.
 * ContactIdRefreshTask brings RecentsDatabase in line with the loaded calls: it inserts calls it
 * hasn't stored yet with a contact id found by phone number, and deletes stored calls the log no
 * longer has. Each title row shows a name or number, a day header, a relative time, a call-type
 * icon, and a picture chosen through the stored contact id. Each content row offers a call action
 * and a details action.
 */
package com.renlerel.lollipopdialer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.provider.ContactsContract;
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

public class RecentsFragment extends Fragment{



    /**
     * Shown in CallLogLoadTask.onPreExecute and hidden in showResults, so it stays visible while a
     * load runs.
     */
    private ProgressWheel progressWheel;
    RecentsAdapter adapter;

    /**
     * Empty until the first load finishes. Each load replaces it with a new list and passes the
     * same reference to the adapter.
     */
    private ArrayList<RecentCall>recentCalls=new ArrayList<RecentCall>();
    
    private  Bitmap profileBitmap;
    private   ListView listView;
    /**
     * Used in getTitleView to turn a stored contact id into a Contact, which supplies the photo
     * flag and the contact id.
     */
    private    ContactsDatabase contactStore;
    /**
     * Maps each call's recentId to the contact id found for its number. It is written by
     * ContactIdRefreshTask and read while title rows are bound.
     */
    RecentsDatabase database;

    /**
     * Read only for the "light_version" flag. When that flag is true, contact photos are not
     * shown.
     */
    SharedPreferences preferences;

boolean firstRun=true;

    @Override
    public void onResume() {
        // On the first display both onActivityCreated and onResume post a load, so two loads start
        // about one second later.
        super.onResume();

        // After a one-second delay, starts a new CallLogLoadTask. Each post creates its own task.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new CallLogLoadTask().execute();

            }
        }, 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These stores and preferences all use the static MainActivityHeavy.appContext, which must
        // already be set when the view is created.
        preferences=PreferenceManager.getDefaultSharedPreferences(MainActivityHeavy.appContext);
        profileBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.profile_pic);
        contactStore= new ContactsDatabase(MainActivityHeavy.appContext);
        database=new RecentsDatabase(MainActivityHeavy.appContext);
        return inflater.inflate(R.layout.recent_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) getView().findViewById(R.id.recent_list);
        progressWheel = (ProgressWheel) getView().findViewById(R.id.progress_wheel);

        // recentCalls is still empty here, so counts starts empty. RecentsAdapter overrides
        // getCount with the recents size, so the row count follows the recents list rather than
        // counts.
        ArrayList<Integer> counts = new ArrayList<Integer>();
        for (int i = 0; i < recentCalls.size(); i++)
            counts.add(0);


        adapter = new RecentsAdapter(MainActivityHeavy.appContext, counts, recentCalls);

        listView.setAdapter(adapter);
        adapter.setAbsListView(listView);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new CallLogLoadTask().execute();

            }
        }, 1000);

    }




    /**
     * Binds the title and content views of each expandable row from recents. dayLabels is kept
     * index-aligned with recents so that bindDate can record the label of each row.
     */
    private class RecentsAdapter extends ExpandableListItemAdapter<Integer> {
        private LayoutInflater inflater;
        /**
         * Holds one label per row at the same index as recents. It is refilled with "" whenever
         * recents is set, so dayLabels.set(position, ...) stays in range.
         */
        ArrayList<String> dayLabels =new ArrayList<String>();
        ArrayList<RecentCall> recents = new ArrayList<RecentCall>();
        int[] profilePics = new int[]{R.drawable.profile_pic, R.drawable.profile_pic_1, R.drawable.profile_pic_2, R.drawable.profile_pic_3, R.drawable.profile_pic_4, R.drawable.profile_pic_5, R.drawable.profile_pic_6, R.drawable.profile_pic_7};
        Random random;
        long lastDays=-1;

        boolean hasOlderRecents=false;

        /**
         * Keeps the given list by reference. Later loads swap it out through setRecents.
         */
        private RecentsAdapter(Context context, List<Integer> objects, ArrayList<RecentCall> recents) {
            super(context, R.layout.expendable_list_adapter, R.id.activity_expandablelistitem_card_title, R.id.activity_expandablelistitem_card_content, objects);
            inflater = LayoutInflater.from(MainActivityHeavy.appContext);
            this.recents = recents;
            dayLabels.clear();
            for(int i=0;i<recents.size();i++)
                dayLabels.add("");
            random = new Random();
        }

        @Override
        public int getCount() {
            return recents.size();
        }

        /**
         * Call this before notifyDataSetChanged. Resizing dayLabels here is what keeps bindDate's
         * set(position) from going out of bounds when the new list is longer.
         */
        void setRecents(ArrayList<RecentCall> recents)
        {
            this.recents=recents;
            dayLabels.clear();
            for(int i=0;i<recents.size();i++)
                dayLabels.add("");
        }

        public class TitleHolder {
            ImageView icon;
            private TextView name;
            TextView time;
            TextView day;
            private SmartImageView picture;

            public void setName(String name) {
                this.name.setText(name);
            }

            public void setTime(String time) {
                this.time.setText(time);
            }
            public void setDay(String day)
            {
                this.day.setText(day);
            }

            /**
             * Maps the CallLog type constants to the incoming, outgoing and missed icons.
             */
            public void setCallType(int call_type) {
                switch (call_type) {
                    case CallLog.Calls.INCOMING_TYPE:
                        icon.setImageResource(R.drawable.incoming_call);
                        break;
                    case CallLog.Calls.OUTGOING_TYPE:
                        icon.setImageResource(R.drawable.outgoing_call);
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        icon.setImageResource(R.drawable.missed_call);
                        break;
                    default:
                        // Other types show no icon, not the one a recycled row had.
                        icon.setImageDrawable(null);
                }
            }

            /**
             * contactId must be a decimal number, or Long.parseLong throws.
             */
            public void setPicture(String contactId) {
                picture.setImageContact(Long.parseLong(contactId), true);
            }

            public void setPictureResource(int resId) {
                picture.setImageResource(resId);
            }

            /**
             * The letter is the first character of the text, drawn in white bold on a color from
             * ColorGenerator. Null or empty text falls back to profile_pic_1.
             */
            void setPictureLetter(String text) {
                try {
                    int color = ColorGenerator.ColorPicker.pickColor();
                    TextDrawable drawable = TextDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(Typeface.DEFAULT).bold().endConfig().round().build(String.valueOf(text.charAt(0)), color);
                    picture.setImageDrawable(drawable);
                } catch (Exception e) {
                    picture.setImageResource(R.drawable.profile_pic_1);
                    e.printStackTrace();
                }

            }
        }

        @Override
        public View getTitleView(final int position, View convertView, ViewGroup parent) {
            TitleHolder holder;
            RecentCall recentCall;
            // A convertView without a holder tag is treated as unusable and replaced by a freshly
            // inflated title layout.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.recents_title_listadapter, null);
                holder = new TitleHolder();
                holder.name = (TextView) convertView.findViewById(R.id.recent_list_name);
                holder.time = (TextView) convertView.findViewById(R.id.recent_list_time);
                holder.picture = (SmartImageView) convertView.findViewById(R.id.recent_list_img);
                holder.icon = (ImageView) convertView.findViewById(R.id.recent_list_icon);
                holder.day=(TextView)convertView.findViewById(R.id.day);
                convertView.setTag(holder);

            } else {
                holder = (TitleHolder) convertView.getTag();
            }

            recentCall = recents.get(position);
            Log.d("", "holder=" + holder+"position="+position+"size="+recents.size());

            // Calls without a cached name show their phone number instead.
            if (recentCall.getName() == null)
                holder.setName(recentCall.getPhone());
            else
                holder.setName(recentCall.getName());
            // The day header starts hidden, and bindDate then decides whether it shows.
            holder.day.setVisibility(View.GONE);
            bindDate(recentCall.getTime(),holder,position);
            holder.setCallType(recentCall.getType());

            // recentId must be a decimal number for Integer.parseInt. The lookup runs on the main
            // thread during every bind, and a null Contact is handled by the test below.
            Contact contact=contactStore.findContact(database.getContactId(Integer.parseInt(recentCall.getRecentId())));


          // The photo is used only when the contact exists, has a photo, and light mode is off. A
          // nameless call otherwise gets one of the eight stock pictures by recentId modulo 8: id
          // 13 gives 13 % 8 = 5, so profile_pic_5.
          if(contact!=null && contact.isVisible()==1 && !preferences.getBoolean("light_version",false))
          {
              holder.setPicture(contact.getContactId());
          }
          else if(recentCall.getName()==null)
          {
              // The image is picked by the call's id, so a redrawn row keeps it.
              holder.setPictureResource(profilePics[Integer.parseInt(recentCall.getRecentId()) % profilePics.length]);
          }
          else {
              // A named call without a usable photo shows the first letter of its name.
              holder.setPictureLetter(recentCall.getName());
          }


            return convertView;
        }

        public class ContentHolder {
            private MyTextView call;
            MyTextView details;
        }

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            ContentHolder holder;

            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.recents_content_listadapter, null);
                holder = new ContentHolder();

                holder.call = (MyTextView) convertView.findViewById(R.id.recent_list_call);
                holder.details = (MyTextView) convertView.findViewById(R.id.recent_list_details);
                convertView.setTag(holder);
            } else {
                holder = (ContentHolder) convertView.getTag();

            }

            // The row position is stored in each view's tag, so the click listeners read the index
            // at click time. The listeners are also reassigned on every bind, so a recycled row
            // calls the right entry.
            holder.call.setTag(position);
            // themeColor is a color string parsed by Color.parseColor, which throws
            // IllegalArgumentException if it is malformed.
            holder.call.setTextColor(Color.parseColor(MainActivityHeavy.themeColor));
            holder.call.setShadowColor(MainActivityHeavy.themeColor);

            holder.details.setShadowColor(MainActivityHeavy.themeColor);
            holder.details.setTag(position);
            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String str = String.valueOf(view.getTag());
                    final Intent intent = new Intent(Intent.ACTION_CALL);
                    // ACTION_CALL places the call directly to the tel: URI built from the stored
                    // phone string.
                    intent.setData(Uri.parse("tel:" + recents.get(Integer.parseInt(str)).getPhone()));
                    RecentsFragment.this.startActivity(intent);
                }
            });
            holder.details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String str = String.valueOf(view.getTag());
                    // The chosen call is handed over through the static
                    // CallSelection.selected, not through the Intent. The request code is 1.
                    CallSelection.selected = recents.get(Integer.parseInt(str));
                    RecentsFragment.this.startActivityForResult(new Intent(RecentsFragment.this.getActivity(), CallDetailsActivity.class),1);
                }
            });
            // A left padding of 100 pixels indents the content under its title row.
            convertView.setPadding(100,0,0,0);
            return convertView;
        }


        /**
         * Sets the Today, Yesterday or Older label and the relative time. The day header shows on
         * the first row, or when the label differs from the previous row's, which is worked out
         * from its time because that row may not be bound yet.
         */
        void bindDate(String date,TitleHolder holder,int position)

        {
            // date holds epoch milliseconds as a string. A non-numeric value throws here, before
            // the try below.
            Date dat=new Date(Long.valueOf(date));
            // Both times are formatted to one pattern and parsed back later, so the difference has
            // whole-second precision.
            String currentDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date());
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            String callDate =simpleDateFormat.format(dat);
            // daysBetween compares calendar dates only. A call at 23:50 seen at 00:10 gives 1, so
            // the row is labelled Yesterday although only 20 minutes have passed.
            long days=daysBetween(callDate,currentDate);
            Log.d("","position="+position+" days="+days);
            // Any value other than 0 or 1 means Older, including the -1 that daysBetween returns
            // on a parse failure.
            if(days==0) {
                holder.setDay(RecentsFragment.this.getString(R.string.today));
                dayLabels.set(position, RecentsFragment.this.getString(R.string.today));
            }
            else if(days==1) {
                holder.setDay(RecentsFragment.this.getString(R.string.yesterday));
                dayLabels.set(position,RecentsFragment.this.getString(R.string.yesterday));
            }
            else {
                holder.setDay(RecentsFragment.this.getString(R.string.older));
                dayLabels.set(position,RecentsFragment.this.getString(R.string.older));
                hasOlderRecents=true;
            }
            if(position>0)
            {
                Log.d("","position="+position+" pre="+dayLabels.get(position-1)+" current="+dayLabels.get(position));
                holder.day.setVisibility(View.GONE);
                // The previous row's label is rebuilt from its timestamp, with the same today,
                // yesterday and older mapping.
                long previousDays=daysBetween(simpleDateFormat.format(new Date(Long.valueOf(recents.get(position-1).getTime()))),currentDate);
                String previousLabel=getString(previousDays==0 ? R.string.today : previousDays==1 ? R.string.yesterday : R.string.older);
                if (previousLabel.equals(dayLabels.get(position)))
                    holder.day.setVisibility(View.GONE);
                else
                    holder.day.setVisibility(View.VISIBLE);
            }
            else {
                holder.day.setVisibility(View.VISIBLE);
            }


            try {
                Date d1 = simpleDateFormat.parse(callDate);
                Date d2 = simpleDateFormat.parse(currentDate);

                // Get msec from each, and subtract.
                long diff = d2.getTime() - d1.getTime();
                long diffSeconds = diff / 1000 % 60;
                long diffMinutes = diff / (60 * 1000) % 60;
                long diffHours = diff / (60 * 60 * 1000) % 24;
                long diffDays = diff / (24 * 60 * 60 * 1000);
                // The day count shown is the calendar count, not diffDays. A call made 30 hours
                // ago at 22:00 two days back, seen at 04:00, has diffDays 1 and shows "2 days
                // ago". The 23:50 call seen at 00:10 has diffDays 0 and shows "20 mins ago".
                if(diffDays>0) {
                    if(days==1)
                        holder.setTime(String.valueOf(days) + " " + RecentsFragment.this.getString(R.string.day_ago));
                    else
                        holder.setTime(String.valueOf(days) + " " + RecentsFragment.this.getString(R.string.days_ago));
                }
                else if(diffHours>0) {
                    if (diffHours == 1)
                        holder.setTime(String.valueOf(diffHours) + " " + RecentsFragment.this.getString(R.string.hour_ago));
                    else
                        holder.setTime(String.valueOf(diffHours) + " " + RecentsFragment.this.getString(R.string.hours_ago));
                }
                else {
                    // Zero minutes and one minute both use the singular string, so a call seconds
                    // old shows "0" with min_ago.
                    if (diffMinutes == 1 || diffMinutes == 0)
                        holder.setTime(String.valueOf(diffMinutes) + " " + RecentsFragment.this.getString(R.string.min_ago));
                    else
                        holder.setTime(String.valueOf(diffMinutes) + " " + RecentsFragment.this.getString(R.string.mins_ago));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            lastDays=days;
        }

    }




    /**
     * Looks up a phone number through PhoneLookup and returns the _ID of the last matching row. It
     * returns "" when nothing matches, and on any exception it returns the literal set in the
     * catch. It runs on the ContactIdRefreshTask worker thread.
     */
    public String getContactId(final  String number) {

        String contactId="";
        try {
            // Uri.encode escapes characters such as '+' and '#' so the number stays one path
            // segment.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] projection = new String[]{
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup._ID
            };

            Cursor cursor = MainActivityHeavy.appContext.getContentResolver().query(uri, projection, null, null, null);
            // Every match overwrites contactId, so the last row the cursor returns wins.
            if (cursor.moveToFirst()) {
                do {
                    contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception e)
        {
            contactId="abc";
            e.printStackTrace();
        }

        return contactId;
    }




    /**
     * doInBackground runs on a worker thread, and onPreExecute and onPostExecute run on the main
     * thread. The loader field carries the loaded calls from one to the other.
     */
    private class CallLogLoadTask extends AsyncTask<String, Void, String> {
        CallLogLoader loader;
        @Override
        protected String doInBackground(String... params) {

            loader=new CallLogLoader();
            loader.loadCalls(MainActivityHeavy.appContext,false);
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            showResults(s);

        }

        /**
         * The adapter gets the new list before notifyDataSetChanged. The refresh task starts only
         * after recentCalls is replaced, so it reads this load's list.
         */
        protected void showResults(String result){
            progressWheel.setVisibility(View.GONE);
            recentCalls = loader.getCalls();
            adapter.setRecents(recentCalls);
            adapter.notifyDataSetChanged();
            new ContactIdRefreshTask().execute();
        }

        @Override
        protected void onPreExecute() {
            progressWheel.setVisibility(View.VISIBLE);

        }

    }


    /**
     * Only the leading MM/dd/yyyy part of each string is parsed, and trailing text is ignored. The
     * result is the whole days from date1 to date2. Rounding absorbs daylight-saving days: a
     * 23-hour span gives 23/24 = 0.958, which rounds to 1. A parse failure returns -1, the same
     * value a date1 one day after date2 gives.
     */
    public static long daysBetween(final String date1,final String date2) {
        long diff=-1;
        try {
            SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
            Date startDate = myFormat.parse(date1);
            Date endDate = myFormat.parse(date2);
            diff=Math.round((endDate.getTime() - startDate.getTime())/(double)86400000);
        } catch (Exception e) {
        }

        return diff;
    }


    /**
     * Brings RecentsDatabase in line with the most recently loaded calls. The contact lookups and
     * the database writes stay off the main thread.
     */
    private class ContactIdRefreshTask extends AsyncTask<String,Void,String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The list as loaded; a later load on the main thread replaces the field meanwhile.
            final ArrayList<RecentCall> recentCalls=RecentsFragment.this.recentCalls;
            final ArrayList<String> sqlIds=new ArrayList<String>();
            // Each call's recentId is collected for the deletion pass below. The contact lookup
            // runs only for calls not already stored.
            for(int i=0;i<recentCalls.size();i++)
            {
                RecentCall item=recentCalls.get(i);
                sqlIds.add(item.getRecentId());
                if(!database.exists(item.getRecentId()))
                {
                    // The contact id is set on the shared RecentCall object before it is inserted,
                    // so the in-memory item also carries it.
                    String contactId=getContactId(item.getPhone());
                    item.setContactId(contactId);
                    database.insert(item);
                }
            }

            // Stored calls that the call log no longer holds are deleted.
            final ArrayList<RecentCall> storedCalls=database.getRecents(false);
            for(int i=0;i<storedCalls.size();i++)
            {
                // Matching uses recentId strings through a linear contains, so this pass costs
                // stored rows times loaded calls.
                if(!sqlIds.contains(storedCalls.get(i).getRecentId()))
                    database.delete(storedCalls.get(i));
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            onDone(s);

        }

        protected void onDone(String result){

        }
    }

}
