/*
 * Backs a list of contacts in which each row shows the name and number. The row image is either
 * the contact's own photo, when its visible flag is 1, or a round letter drawable built from the
 * first character of the name, or of the number when the name is null. Rows are recycled: getView
 * inflates a row once, caches its views in a SearchHolder stored as the view's tag, and rebinds
 * them on later calls. The list arrives through setContacts and is shared by reference, so the
 * caller must call notifyDataSetChanged after changing it.
 */
package com.renlerel.lollipopdialer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlerel.drawable.ColorGenerator;
import com.renlerel.drawable.TextDrawable;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public  class ContactsAdapter extends BaseAdapter {


    /**
     * Replaced wholesale by setContacts. It may become null, and getCount then reports zero rows.
     */
    private List<Contact> contacts=new ArrayList<Contact>();
    int[] profilePics = {R.drawable.profile_pic, R.drawable.profile_pic_1, R.drawable.profile_pic_2, R.drawable.profile_pic_3,
            R.drawable.profile_pic_4, R.drawable.profile_pic_5, R.drawable.profile_pic_6, R.drawable.profile_pic_7};
    private LayoutInflater inflater;
    Context context;
    public ContactsAdapter(Context context)
    {
        this.context=context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return (contacts == null) ? 0:contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is the row position, so ids are not stable across a setContacts call.
        return i;
    }

    Random random;

    {
        random = new Random();
    }

    /**
     * Holds the three row views found once per inflated row, so rebinding avoids repeated
     * findViewById lookups.
     */
    public  class SearchHolder {
        private TextView name;
        TextView number;
        private SmartImageView picture;

        public void setName(String name) {
            this.name.setText(name);
        }

        /**
         * contactId must be a decimal number, or Long.parseLong throws, and nothing here catches
         * it.
         */
        public void loadPicture(String contactId) {
            picture.setImageContact(Long.parseLong(contactId), true);
        }
        /**
         * An empty string makes charAt(0) throw, and null text throws as well. Both cases are
         * caught and fall back to profile_pic_1.
         */
        void setLetterPicture(String text) {
            try {
                int color = ColorGenerator.ColorPicker.pickColor();
                TextDrawable drawable = TextDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(Typeface.DEFAULT).bold().endConfig().round().build(String.valueOf(text.charAt(0)), color);
                picture.setImageDrawable(drawable);
            } catch (Exception e) {
                picture.setImageResource(R.drawable.profile_pic_1);
                e.printStackTrace();
            }
        }
        public void setNumber(String number)
        {
            this.number.setText(number);
        }

        void setCallIcon(int id)
        {
            // An id of 0 means no drawable, so passing 0 clears the left icon.
            name.setCompoundDrawablesWithIntrinsicBounds(id,0,0,0);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        SearchHolder holder;

        Contact contact;
        if(convertView==null)
        {
            // Inflated once per new row. Recycled rows skip this and reuse the holder from the
            // tag.
            convertView=inflater.inflate(R.layout.searchlistadapter,null);
            holder=new SearchHolder();
            holder.name=(TextView)convertView.findViewById(R.id.search_name);
            holder.number=(TextView)convertView.findViewById(R.id.search_number);
            holder.picture=(SmartImageView)convertView.findViewById(R.id.search_picture);
            convertView.setTag(holder);
        }
        else
            holder=(SearchHolder)convertView.getTag();

       contact=contacts.get(position);
        // The name line shows the contact's name and the number line its number.
        holder.setName(contact.getName());
        holder.setNumber(contact.getNumber());
        // Clears any left icon so that no icon carries over from an earlier use of the row.
        holder.setCallIcon(0);

        // The photo is loaded only when visible is 1. If the name and the number are both null,
        // the letter picture throws inside its try and the row gets the default image.
        if(contact.isVisible()==1)
        {
            holder.loadPicture(contact.getContactId());
        }
        else if(contact.getName()!=null)
            holder.setLetterPicture(contact.getName());
        else
            holder.setLetterPicture(contact.getNumber());

        return convertView;
    }

    /**
     * Stores the caller's list itself, not a copy, and does not refresh the view.
     */
    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    List<Contact> getContacts()
    {
        return contacts;
    }
}
