/*
 * Reads the device's contacts that have at least one phone number, sorted by display name
 * ascending, into the contacts list, and clears whatever a previous load left there. Each contact
 * row gets a second query against the phone data table. That query supplies the number stored on
 * the Contact. Above GINGERBREAD_MR1 the loader also records through setVisible whether the
 * contact has a photo URI. Call loadContacts before getContacts, because getContacts returns the
 * same list instance that the next load clears and refills.
 */
package com.renlerel.lollipopdialer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactLoader {
    /**
     * Owned by this loader and handed out by reference, so a caller holding it sees it emptied and
     * refilled by the next loadContacts.
     */
    ArrayList<Contact> contacts=new ArrayList<Contact>();

    /**
     * Queries run on the calling thread. A NumberFormatException or any other exception is printed
     * and ends the load early, which keeps the contacts added up to that point.
     */
    public void loadContacts(Context context) {
        contacts.clear();
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // PHOTO_URI is only requested above GINGERBREAD_MR1, and the row loop below reads that
            // column under the same test, so the two checks must stay in step.
            if(Build.VERSION.SDK_INT> Build.VERSION_CODES.GINGERBREAD_MR1) {

                // The selection HAS_PHONE_NUMBER > ? with "0" keeps only contacts that have at
                // least one phone number.
                cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.STARRED, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.HAS_PHONE_NUMBER},
                        ContactsContract.Contacts.HAS_PHONE_NUMBER + ">?", new String[]{String.valueOf(0)},
                        ContactsContract.Contacts.DISPLAY_NAME + " ASC");
            }
            else{

                cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.STARRED, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER},
                        ContactsContract.Contacts.HAS_PHONE_NUMBER + ">?", new String[]{String.valueOf(0)},
                        ContactsContract.Contacts.DISPLAY_NAME + " ASC");
            }

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Contact contact=new Contact();
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String starred = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.STARRED));
                    // name is read from DISPLAY_NAME, and that value is what setName stores.
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        String photoUri=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                        // Visible becomes 1 when a photo URI exists and 0 when it doesn't. On
                        // older API levels setVisible is not called, so the Contact keeps its own
                        // default.
                        if(photoUri!=null)
                        contact.setVisible(1);
                        else
                        contact.setVisible(0);
                    }

                    // The flag arrives as a string such as "1". A value that isn't numeric throws
                    // NumberFormatException, and the outer catch then ends the whole load instead
                    // of skipping this row.
                    int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                    if (hasPhoneNumber > 0) {
                        contact.setName(name);
                        contact.setContactId(id);
                        // STARRED is parsed from its string form, for example "0" or "1".
                        contact.setStarred(Integer.parseInt(starred));
                        // Query and loop for every phone number of the contact
                        try {
                            // One extra query runs per contact, keyed by the contact's _ID. A
                            // failure in this block is swallowed by the empty catch, and the
                            // contact is still added without a number.
                            Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{id}, null);

                            // Each number overwrites the previous one, so the contact keeps only
                            // the last number returned.
                            while (phoneCursor.moveToNext()) {
                                String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                contact.setNumber(number);

                            }
                            phoneCursor.close();
                        }
                        catch (Exception e)
                        {

                        }
                        // The contact is added even when the phone query returned no rows.
                        contacts.add(contact);

                    }
                }
            }
        } catch (NumberFormatException e) {

            e.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
/**
 * Returns the live list rather than a copy.
 */
ArrayList<Contact> getContacts()
{
    return  contacts;
}
}
