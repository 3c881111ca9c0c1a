/*
 * Writes a Contact to the group recipients store through DBWritableManager, each time under the
 * same six keys built from the contact's fields plus the group id. The first two methods add a new
 * row, and ResaveContact updates the row for the group and the contact's id.
 */
package com.telvovia.simpleblast.Managers;

import android.content.ContentValues;
import android.content.Context;

import com.telvovia.simpleblast.Models.Contact;

public class RecipientsManager {
    public static void CreateNewGroupContact(Context baseContext, String groupID, Contact aContact) {
        ContentValues cValues = new ContentValues();
        // New recipients are stored with ContactId "0" instead of the contact's own id.
        cValues.put("ContactId", "0");
        cValues.put("FullName", aContact.GetContactName());
        cValues.put("IsDeleted", aContact.GetContactStatus());
        cValues.put("PhoneNumber", aContact.GetContactPhoneNumber());
        cValues.put("TimeStamp", aContact.GetContactTimestamp());
        cValues.put("GroupId", groupID);
        DBWritableManager.AddNewGroupRecipient(baseContext, cValues);
    }

    public static void CreateNewGroupContactForDeleting(Context baseContext, String groupID, Contact aContact) {
        ContentValues cValues = new ContentValues();
        // Unlike CreateNewGroupContact, this keeps the contact's own id, so the added row carries
        // it.
        cValues.put("ContactId", aContact.GetContactID());
        cValues.put("FullName", aContact.GetContactName());
        cValues.put("IsDeleted", aContact.GetContactStatus());
        cValues.put("PhoneNumber", aContact.GetContactPhoneNumber());
        cValues.put("TimeStamp", aContact.GetContactTimestamp());
        cValues.put("GroupId", groupID);
        DBWritableManager.AddNewGroupRecipient(baseContext, cValues);
    }

    public static void ResaveContact(Context baseContext, String groupID, Contact aContact) {
        ContentValues cValues = new ContentValues();
        cValues.put("ContactId", aContact.GetContactID());
        cValues.put("FullName", aContact.GetContactName());
        cValues.put("IsDeleted", aContact.GetContactStatus());
        cValues.put("PhoneNumber", aContact.GetContactPhoneNumber());
        cValues.put("TimeStamp", aContact.GetContactTimestamp());
        cValues.put("GroupId", groupID);
        // Updates instead of inserting; the group id and contact id are passed as separate
        // arguments as well as inside the values.
        DBWritableManager.UpdateGroupContactsAfterEditGroup(baseContext, cValues, groupID, aContact.GetContactID());
    }
}
