/*
 * Reads contacts from the Android contacts provider in name order and pages through them by cursor
 * position. For each named contact that reports a phone number, a second query collects its
 * non-empty numbers with their types. One page therefore costs one query plus one more per such
 * contact. A separate lookup tells whether any phone row matches a given number.
 */
package com.elrilin.sharex.ui.contact.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Reads the phone's contacts, with their numbers, from the contacts provider.
 */
public class ContactFetcher {
    /**
     * Used only to get a ContentResolver; every query below closes its cursor in a finally block.
     */
    private final Context context;

    public ContactFetcher(Context context) {
        this.context = context;
    }

    /**
     * Returns at most limit contacts, ordered by name, starting at row offset. Contacts without a
     * name are left out, because the list groups them by their first letter.
     */
    public ArrayList<ContactModel> fetchAll(int limit, int offset) {
        ArrayList<ContactModel> contacts = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        String[] projection = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER
        };
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, null, null,
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        // query can return null, and the caller then gets an empty list.
        if (cursor == null) {
            return contacts;
        }
        try {
            // Paging moves through the cursor, so the query needs no LIMIT clause
            if (!cursor.moveToPosition(offset)) {
                return contacts;
            }
            int idColumn = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
            int nameColumn = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
            int hasPhoneColumn = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER);
            int read = 0;
            do {
                // read counts every row taken from the cursor, skipped ones included. So limit
                // bounds the rows scanned, not the contacts returned: limit 20 over a page with 3
                // unnamed rows returns 17.
                read++;
                String name = cursor.getString(nameColumn);
                if (TextUtils.isEmpty(name)) {
                    // continue inside a do-while jumps to the loop condition, so the limit check
                    // and moveToNext still run for a skipped row.
                    continue;
                }
                ContactModel contact = new ContactModel();
                contact.id = cursor.getString(idColumn);
                contact.name = name;
                // Contacts without a phone number keep an empty numbers list and cost no extra
                // query.
                if (cursor.getInt(hasPhoneColumn) > 0) {
                    contact.numbers.addAll(fetchNumbers(cr, contact.id));
                }
                contacts.add(contact);
            } while (read < limit && cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return contacts;
    }

    private ArrayList<ContactModel.ContactNumber> fetchNumbers(ContentResolver cr, String contactId) {
        ArrayList<ContactModel.ContactNumber> numbers = new ArrayList<>();
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (cursor == null) {
            return numbers;
        }
        try {
            int numberColumn = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int typeColumn = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE);
            while (cursor.moveToNext()) {
                String number = cursor.getString(numberColumn);
                // Empty numbers are dropped. Repeated numbers are not merged and appear as
                // separate entries.
                if (!TextUtils.isEmpty(number)) {
                    numbers.add(new ContactModel.ContactNumber(number, cursor.getInt(typeColumn)));
                }
            }
        } finally {
            cursor.close();
        }
        return numbers;
    }

    /**
     * True while some contact still has this phone number.
     */
    public boolean contactExists(String number) {
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone._ID},
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{number}, null);
        if (cursor == null) {
            return false;
        }
        try {
            // The match is SQL equality on the stored NUMBER text, so the same number written with
            // different formatting finds no row.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
