/*
 * Copies the contact id, display name and phone number from the current row of a phone-contacts
 * query into fields that are fixed once set.
 */
package com.telvovia.simpleblast.Models;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * User's contact from the phone contacts
 */
public class PhoneContact {

    private final String contactID;

    private final String displayName;

    private final String phoneNumber;

    /**
     * The cursor must already be on a row whose columns include the contact id, display name and
     * number, because each value is read only once, here.
     */
    public PhoneContact(Cursor cursor, ContentResolver cr) {
        contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
        displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getContactID() {
        return contactID;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
