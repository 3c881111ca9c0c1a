/*
 * Static helpers that drive a contact list screen where entries are searched, checked and edited.
 * Search results are shown by replacing the ListView adapter. Selections are kept as Boolean
 * arrays indexed by list position and mapped to rows by matching names or phone strings. Contact
 * objects live in ArrayLists that can be merged and sorted by name. Contacts provider queries
 * supply photos and contact ids. No state is kept between calls: lists and arrays passed in are
 * usually changed in place and returned. Filtering sorts the source array first, so index arrays
 * built afterwards assume that sorted order.
 */
package com.telvovia.simpleblast.Controllers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.ListView;

import com.telvovia.simpleblast.Adapters.CustomAdapterForContacts;
import com.telvovia.simpleblast.Adapters.CustomAdapterForGroupContacts;
import com.telvovia.simpleblast.Helpers.IntentHelper;
import com.telvovia.simpleblast.Helpers.PhoneNumberFormatter;
import com.telvovia.simpleblast.Helpers.ResponseHelper;
import com.telvovia.simpleblast.Helpers.TextFormatHelper;
import com.telvovia.simpleblast.Managers.PhoneNumbersManager;
import com.telvovia.simpleblast.Managers.UserManager;
import com.telvovia.simpleblast.Models.Contact;
import com.telvovia.simpleblast.Models.Group;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.acra.ErrorReporter;

public class AddRecipientsController {

    /**
     * Sorts items in place before filtering, so the caller's array ends up alphabetical and index
     * arrays built later line up with it. The filtered entries go to a fresh adapter on listView.
     * The adapter parameter is only a local variable, so the caller's own reference is not
     * replaced. Returns the part of each shown entry before its first newline.
     */
    public static String[] ChangeItemsInListView(Context context, CustomAdapterForContacts adapterForContacts, ListView listView, String[] items, String text, String[] extraArray){
        Arrays.sort(items);
        String[] result = PhoneNumbersManager.GetNamesCoincidencesWithSearchableText(items, text, extraArray);
        adapterForContacts = new CustomAdapterForContacts(context, result);
        listView.setAdapter(adapterForContacts);
        return GetTempOnlyNamesArray(result, items);
    }
    /**
     * Same filtering and adapter swap as the overload above, but returns the text after the first
     * newline of each shown entry. Every match must therefore contain a newline, or
     * GetTempOnlyPhonesArray throws.
     */
    public static String[] ChangeItemsInListViewAndGetPhonesArray(Context context, CustomAdapterForContacts adapterForContacts, ListView listView, String[] items, String text, String[] extraArray){
        Arrays.sort(items);
        String[] result = PhoneNumbersManager.GetNamesCoincidencesWithSearchableText(items, text, extraArray);
        adapterForContacts = new CustomAdapterForContacts(context, result);
        listView.setAdapter(adapterForContacts);
        return GetTempOnlyPhonesArray(result);
    }
    /**
     * Group variant: it only hands the search to PhoneNumbersManager and does not read the adapter
     * or listView arguments.
     */
    public static ArrayList ChangeItemsInListView(Context context, CustomAdapterForGroupContacts adapterForGroupContacts, ListView listView, String text, ArrayList items){
        return PhoneNumbersManager.GetNamesCoincidencesWithSearchableText(items, text);
    }

    /**
     * Returns arrayLength false values. New Boolean elements start as null, and the loop is what
     * makes every slot safe to unbox in the == true checks elsewhere. Zero gives an empty array. A
     * negative length throws at the allocation, before the guard is reached.
     */
    public static Boolean[] GetEmptyCheckedItemsIndexesArray(Integer arrayLength){
        Boolean[] items = new Boolean[arrayLength];
        if(arrayLength > 0){
            for(int i = 0; i < arrayLength; i++){
                items[i] = false;
            }
        }
        return items;
    }
    /**
     * Mirror of the method above, with every slot set to true.
     */
    public static Boolean[] GetFullCheckedItemsIndexesArray(Integer arrayLength){
        Boolean[] items = new Boolean[arrayLength];
        if(arrayLength > 0){
            for(int i = 0; i < arrayLength; i++){
                items[i] = true;
            }
        }
        return items;
    }
    /**
     * Builds a selection array indexed by position in contacts. It finds the group with groupID,
     * then for each of that group's contacts marks the first contacts entry with the identical
     * phone string. Example: group phones [555, 777] and contacts phones [777, 111, 555] give
     * [true, false, true]. An unknown groupID leaves every slot false. arrayLength must be at
     * least contacts.size().
     */
    public static Boolean[] GetSelectedContactsIndexes(ArrayList groups, String groupID, int arrayLength, ArrayList contacts){
        Boolean[] result = GetEmptyCheckedItemsIndexesArray(arrayLength);
        ArrayList contactsArrayList = new ArrayList();
        for(int i = 0; i < groups.size(); i++){
            Group group = TextFormatHelper.as(Group.class, groups.get(i));
            if(group.GetGroupID().equals(groupID)){
                contactsArrayList = group.GetGroupContacts();
                break;
            }
        }
        if(contactsArrayList.size() > 0){
            for(int i = 0; i < contactsArrayList.size(); i++){
                String phone = TextFormatHelper.as(Contact.class, contactsArrayList.get(i)).GetContactPhoneNumber();
                for(int j = 0; j < contacts.size(); j++){
                    if(phone.equals(TextFormatHelper.as(Contact.class, contacts.get(j)).GetContactPhoneNumber())){
                        result[j] = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Flattens the contact IDs of all groups in group order, keeping duplicates when a contact
     * sits in several groups.
     */
    public static ArrayList GetAllGroupsSelectedContactsIDs(ArrayList groups){
        ArrayList result = new ArrayList();
        if(groups.size() > 0){
            for(int i = 0; i < groups.size(); i++){
                ArrayList contacts = TextFormatHelper.as(Group.class, groups.get(i)).GetGroupContacts();
                if(contacts.size() > 0){
                    for(int j = 0; j < contacts.size(); j++){
                        result.add(TextFormatHelper.as(Contact.class, contacts.get(j)).GetContactID());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Toggles each slot of selectedItems whose selectedContacts entry has exactly the same phone
     * string as the clicked row in contactsArrayList, so duplicate numbers flip together. Example:
     * selected phones [A, B, A] and a click on an A row flip slots 0 and 2. selectedItems is
     * changed in place and must be at least as long as selectedContacts.
     */
    public static Boolean[] UpdateSelectedItemsList(Integer clickPosition, ArrayList selectedContacts, ArrayList contactsArrayList, Boolean[] selectedItems){
        String phoneNumberFromClick = TextFormatHelper.as(Contact.class, contactsArrayList.get(clickPosition)).GetContactPhoneNumber();
        ArrayList indexesWithSamePhoneNumbers = new ArrayList();
        for(int i = 0; i < selectedContacts.size(); i++){
             String phoneNumberFromSelected = TextFormatHelper.as(Contact.class, selectedContacts.get(i)).GetContactPhoneNumber();
             if(phoneNumberFromClick.equals(phoneNumberFromSelected)){
                 indexesWithSamePhoneNumbers.add(i);
             }
        }
        if(indexesWithSamePhoneNumbers.size() > 0){
            for(int i = 0; i < indexesWithSamePhoneNumbers.size(); i++){
                // The raw list holds boxed Integers; toString followed by parseInt turns each back
                // into an int index.
                if(selectedItems[Integer.parseInt(indexesWithSamePhoneNumbers.get(i).toString())] == true){
                    selectedItems[Integer.parseInt(indexesWithSamePhoneNumbers.get(i).toString())] = false;
                }
                else{
                    selectedItems[Integer.parseInt(indexesWithSamePhoneNumbers.get(i).toString())] = true;
                }
            }
        }
        return selectedItems;
    }
    /**
     * Maps the clicked row to its position in the full list through the row's phone string, then
     * flips that slot in place. The phone must be present in contactsArrayList, because indexOf
     * returns -1 otherwise and the array access throws.
     */
    public static Boolean[] UpdateSelectedItemsListByPhoneNumbers(Integer clickPosition, String[] contactsArrayList, String[] contactsPhonesList, Boolean[] selectedItems){
        String phoneNumber = contactsPhonesList[clickPosition];
        int index = Arrays.asList(contactsArrayList).indexOf(phoneNumber);
        if(selectedItems[index] == true){
            selectedItems[index] = false;
        }
        else{
            selectedItems[index] = true;
        }
        return selectedItems;
    }

    /**
     * Keeps the text before the first newline of each entry; an entry without a newline is kept
     * whole. Example: Ann, newline, 555 gives Ann. Only the first argument is read.
     */
    public static String[] GetTempOnlyNamesArray(String[] itemIndexesArray, String[] itemsArray){
        String[] namesResult = new String[itemIndexesArray.length];
        for(int i = 0; i < itemIndexesArray.length; i++){
            String[] splittedString = itemIndexesArray[i].split("\n");
            namesResult[i] = splittedString[0];
        }
        return namesResult;
    }
    /**
     * Keeps the second piece of a split on newlines. Example: Ann, newline, 555 gives 555. An
     * entry with no newline, or with nothing after it, has no second piece and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String[] GetTempOnlyPhonesArray(String[] itemsArray){
        String[] phonesResult = new String[itemsArray.length];
        for(int i = 0; i < itemsArray.length; i++){
            String[] splittedString = itemsArray[i].split("\n");
            phonesResult[i] = splittedString[1];
        }
        return phonesResult;
    }

    /**
     * For each array1 string, gives the position of its first equal string in array2, or -1 when
     * it is absent. Example: array1 [B, Z] and array2 [A, B] give [1, -1].
     */
    public static Integer[] CreateTempNamesCoincidencesInTempOnlyNamesArray(String[] array1, String[] array2){
        Integer[] result = new Integer[array1.length];
        int i = 0;
        for(String object : array1){
            result[i] = Arrays.asList(array2).indexOf(object);
            i++;
        }
        return result;
    }
    /**
     * Each slot gets the index of the last array2 contact with the same exact phone, because the
     * inner loop never breaks. A contact with no match leaves its slot null.
     */
    public static Integer[] CreateTempNamesCoincidencesInTempOnlyNamesArray(ArrayList array1, ArrayList array2){
        Integer[] result = new Integer[array1.size()];
        if(array1.size() > 0){
            for(int i = 0; i < array1.size(); i++){
                String phone = TextFormatHelper.as(Contact.class, array1.get(i)).GetContactPhoneNumber();
                for(int j = 0; j < array2.size(); j++){
                    if(phone.equals(TextFormatHelper.as(Contact.class, array2.get(j)).GetContactPhoneNumber())){
                        result[i] = j;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Row k of listView is the k-th entry of tempPhoneNumbersArray. Its position in tempNamesArray
     * picks the selection slot, and the row is checked or unchecked to match that slot. Every row
     * must be found in tempNamesArray, since a -1 index throws when checkedItemsArray is read.
     */
    public static void SetCheckedCheckboxesForContactsInListView(Boolean[] checkedItemsArray, ListView listView, String[] tempNamesArray, String[] tempPhoneNumbersArray){
        Integer[] coincidences = CreateTempNamesCoincidencesInTempOnlyNamesArray(tempPhoneNumbersArray, tempNamesArray);
        int k = 0;
        for(Integer index : coincidences){
            if(checkedItemsArray[index] == true){
                listView.setItemChecked(k, true);
            }
            else{
                listView.setItemChecked(k, false);
            }
            k++;
        }
    }
    /**
     * ArrayList form: rows are matched to tempNamesArray by phone through the overload documented
     * above. Only selected rows are set, so unselected rows keep their current checked state. A
     * row with no match yields a null index, which throws on unboxing.
     */
    public static void SetCheckedCheckboxesForContactsInListView(Boolean[] checkedItemsArray, ListView listView, ArrayList tempNamesArray, ArrayList tempPhoneNumbersArray){
        Integer[] coincidences = CreateTempNamesCoincidencesInTempOnlyNamesArray(tempPhoneNumbersArray, tempNamesArray);
        int k = 0;
        for(Integer index : coincidences){
            if(checkedItemsArray[index] == true){
                listView.setItemChecked(k, true);
            }
            k++;
        }
    }
    /**
     * Row i mirrors slot i directly. This suits a list that shows the full, unfiltered array.
     */
    public static void SetCheckedCheckboxesForContactsInListView(Boolean[] checkedItemsArray, ListView listView){
        for(int i = 0; i < checkedItemsArray.length; i++){
            if(checkedItemsArray[i] == true){
                listView.setItemChecked(i, true);
            }
            else{
                listView.setItemChecked(i, false);
            }
        }
    }

    /**
     * Sorts itemsArray in place, then picks entries by the checked indexes. The indexes must
     * therefore refer to sorted order. Example: items [Bo, Al] with indexes [1] give [Bo], because
     * the items sort to [Al, Bo].
     */
    public static String[] GetOnlyNamesArrayOnlyWithCheckedCheckboxes(Integer[] checkedItemsIndexArray, String[] itemsArray){
        Arrays.sort(itemsArray);
        String[] newStringArrayOnlyChecked = new String[checkedItemsIndexArray.length];
        for(int i = 0; i < checkedItemsIndexArray.length; i++){
            newStringArrayOnlyChecked[i] = itemsArray[checkedItemsIndexArray[i]];
        }
        return newStringArrayOnlyChecked;
    }
    /**
     * With sorted true, entry checkedItemsIndexArray[i] is read; with false, entry i is read, so
     * itemsArray must already hold only the checked entries, in order. Either way the text after
     * the first newline is kept. Example: indexes [2, 5] read items 2 and 5 when sorted is true,
     * and items 0 and 1 otherwise.
     */
    public static String[] GetOnlyPhoneNumberArrayOnlyWithCheckedCheckboxes(Integer[] checkedItemsIndexArray, String[] itemsArray, Boolean sorted){
        String[] newStringArrayOnlyChecked = new String[checkedItemsIndexArray.length];
        String[] lastSplit;
        for(int i = 0; i < checkedItemsIndexArray.length; i++){
            if(sorted == true){
                lastSplit = itemsArray[checkedItemsIndexArray[i]].split("\n");
            }
            else{
                lastSplit = itemsArray[i].split("\n");
            }
            newStringArrayOnlyChecked[i] = lastSplit[1];
        }
        return newStringArrayOnlyChecked;
    }

    /**
     * Collects the positions holding true, in ascending order. Example: [false, true, true] gives
     * [1, 2]. An all-false input gives an empty result.
     */
    public static Integer[] GetNewCheckedItemsIndexesArray(Boolean[] checkedItemsIndexArray){
        ArrayList checkedItemsListArray = new ArrayList();
        for(int i = 0; i < checkedItemsIndexArray.length; i++){
            if(checkedItemsIndexArray[i] == true){
                checkedItemsListArray.add(i);
            }
        }
        Integer[] newCheckedItemsIndexesArray = new Integer[checkedItemsListArray.size()];
        checkedItemsListArray.toArray(newCheckedItemsIndexesArray);
        return newCheckedItemsIndexesArray;
    }

    /**
     * The address-book list is copied, so neither input list changes. The copy gets the other
     * contacts appended and is then sorted.
     */
    public static ArrayList UniteAllContactObjectsInOneArrayList(ArrayList addressBookContacts, ArrayList notAddressBookContacts){
        ArrayList uniteTheList = new ArrayList(addressBookContacts);
        uniteTheList.addAll(notAddressBookContacts);
        return SortUnitedContactObjects(uniteTheList);
    }

    /**
     * Sorts the given list in place by name, ignoring case, and returns the same list.
     * Collections.sort is stable, so contacts with equal names keep their relative order; when
     * called from the method above, address-book entries come first. Every element must be a
     * Contact with a non-null name.
     */
    public static ArrayList SortUnitedContactObjects(ArrayList uniteTheList){
        Collections.sort(uniteTheList, new Comparator<Contact>(){
            @Override
            public int compare(Contact contact1, Contact contact2){
                return contact1.GetContactName().compareToIgnoreCase(contact2.GetContactName());
            }
        });
        return uniteTheList;
    }

    /**
     * True only when the number is absent from both lists, each checked through
     * CheckPhoneNumberAvailability. An empty list never blocks the number.
     */
    public static Boolean IsPhoneNumberNotAlreadyInGroup(ArrayList allContactsOrGroups, ArrayList currentGroupContacts, String phoneNumber){
        Boolean result = false;
        if(CheckPhoneNumberAvailability(allContactsOrGroups, phoneNumber)){
            if(CheckPhoneNumberAvailability(currentGroupContacts, phoneNumber)){
                result = true;
            }
        }
        return result;
    }
    /**
     * Counts the contacts whose number equals phoneNumber after both go through
     * PhoneNumberFormatter.GetOnlyNumbersInternational, and returns true only when that count is
     * zero. An empty list returns true without calling the formatter.
     */
    public static Boolean CheckPhoneNumberAvailability(ArrayList contactsArrayList, String phoneNumber){
        Boolean result = true;
        if(contactsArrayList.size() > 0){
            int contactsWithSamePhone = 0;
            for(int i = 0; i < contactsArrayList.size(); i++){
                String phone1 = PhoneNumberFormatter.GetOnlyNumbersInternational(phoneNumber);
                String phone2 = PhoneNumberFormatter.GetOnlyNumbersInternational(TextFormatHelper.as(Contact.class, contactsArrayList.get(i)).GetContactPhoneNumber());
                if(phone1.equals(phone2)){
                    contactsWithSamePhone++;
                }

            }
            if(contactsWithSamePhone == 0){
                result = true;
            }
            else{
                result = false;
            }
        }
        return result;
    }

    /**
     * Appends a Contact built from the name and number to the caller's list in place, and returns
     * that same list.
     */
    public static ArrayList AddNewContactToContactsNotFromAddressBookArray(ArrayList currentContactsNoAddressBookArray, String phoneNumber, String contactName){
        currentContactsNoAddressBookArray.add(new Contact(contactName, phoneNumber));
        return currentContactsNoAddressBookArray;
    }
    public static ArrayList AddNewContactToContactsFromAddressBookArray(ArrayList currentContactsFromAddressBookArray, String phoneNumber, String contactName){
        currentContactsFromAddressBookArray.add(new Contact(contactName, phoneNumber));
        return currentContactsFromAddressBookArray;
    }
    /**
     * Same as the overload above, but also stores the contact ID on the new Contact.
     */
    public static ArrayList AddNewContactToContactsFromAddressBookArray(ArrayList currentContactsFromAddressBookArray, String phoneNumber, String contactName, String contactID){
        currentContactsFromAddressBookArray.add(new Contact(contactName, phoneNumber, contactID));
        return currentContactsFromAddressBookArray;
    }

    /**
     * The int argument selects List.remove(int), so this removes by position, not by value. The
     * list is changed in place.
     */
    public static ArrayList DeleteFromUnitedContacts(int deleteRecipientIndex, ArrayList unitedRecipientsArray){
        unitedRecipientsArray.remove(deleteRecipientIndex);
        return unitedRecipientsArray;
    }

    /**
     * True when the number of the recipient at recipientIndex in tempArray is found in
     * isAddressBookArray by FindRecipientIndexByPhoneNumber. The last list argument is not read.
     */
    public static Boolean FindRecipientAccessory(Integer recipientIndex, ArrayList tempArray, ArrayList isAddressBookArray, ArrayList notAddressBookArray){
        int addressBookIndex = FindRecipientIndexByPhoneNumber(isAddressBookArray, TextFormatHelper.as(Contact.class, tempArray.get(recipientIndex)).GetContactName(), TextFormatHelper.as(Contact.class, tempArray.get(recipientIndex)).GetContactPhoneNumber());
        if(addressBookIndex >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first index whose number matches recipientNumber once both pass through
     * GetOnlyNumbersInternational, or -1 when none does. recipientName plays no part in the match.
     */
    public static int FindRecipientIndexByPhoneNumber(ArrayList notAddressBookArray, String recipientName, String recipientNumber){
        for(int i = 0; i < notAddressBookArray.size(); i++){
            String recipientPhone = PhoneNumberFormatter.GetOnlyNumbersInternational(TextFormatHelper.as(Contact.class, notAddressBookArray.get(i)).GetContactPhoneNumber());
            String correctPhone = PhoneNumberFormatter.GetOnlyNumbersInternational(recipientNumber);
            if(recipientPhone.equals(correctPhone)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first element of addressBookRecipientsNames that equals
     * recipientNumber. It returns -1 when there is no such element, when recipientNumber is null,
     * or when that list or notAddressBookRecipientsArray is null or empty. The IDs list, resolver
     * and index arguments are not read.
     */
    public static int IsAddressBookContainsRecipientName(ArrayList addressBookRecipientsNames, ArrayList addressBookRecipientsIDs, String recipientName, final String recipientNumber, ArrayList notAddressBookRecipientsArray, ContentResolver cr, int recipientIndex){
        if(addressBookRecipientsNames != null && notAddressBookRecipientsArray != null && !addressBookRecipientsNames.isEmpty() && !notAddressBookRecipientsArray.isEmpty()){
            Log.i("SimpleBlast", "AddRecipientsController -> IsAddressBookContainsRecipientName -> Value contacts size = " + addressBookRecipientsNames.size() + UserManager.GetStringWithUserInfoForErrorReport());
            if(recipientNumber != null && addressBookRecipientsNames.size() > 0 && notAddressBookRecipientsArray.size() > 0){
                for(int i = 0; i < addressBookRecipientsNames.size(); i++){
                    // A comparison that throws is logged and sent as a silent ACRA report, and the
                    // loop then moves on to the next element.
                    try{
                        if(addressBookRecipientsNames.get(i).equals(recipientNumber)){
                            return i;
                        }
                    }
                    catch(final Exception ex){
                        ex.printStackTrace();
                        if(recipientNumber != null){
                            Log.i("SimpleBlast", "AddRecipientsController -> IsAddressBookContainsRecipientName -> Error --- phoneNumber=" + recipientNumber + UserManager.GetStringWithUserInfoForErrorReport());
                        }
                        else {
                            Log.i("SimpleBlast", "AddRecipientsController -> IsAddressBookContainsRecipientName -> Error --- name=null" + UserManager.GetStringWithUserInfoForErrorReport());
                        }
                        // run is called directly, so the report is made on the current thread
                        // before the loop continues.
                        new Runnable() {
                            public void run() {
                                ErrorReporter.getInstance().handleSilentException(ex);
                            }
                        }.run();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Removes, in place, the first entry of arrayForDeleteContact whose number matches the contact
     * at recipientIndex in contactsArrayList. The number must be present; otherwise remove
     * receives -1 and throws.
     */
    public static ArrayList DeleteRecipientFromArrayList(ArrayList arrayForDeleteContact, Integer recipientIndex, ArrayList contactsArrayList){
        int indexForDel = FindRecipientIndexByPhoneNumber(arrayForDeleteContact, TextFormatHelper.as(Contact.class, contactsArrayList.get(recipientIndex)).GetContactName(), TextFormatHelper.as(Contact.class, contactsArrayList.get(recipientIndex)).GetContactPhoneNumber());
        arrayForDeleteContact.remove(indexForDel);
        return arrayForDeleteContact;
    }

    public static String GetChoosedRecipientName(Integer item, ArrayList items){
        return TextFormatHelper.as(Contact.class, items.get(item)).GetContactName();
    }
    public static String GetChoosedRecipientPhoneNumber(Integer item, ArrayList items){
        return TextFormatHelper.as(Contact.class, items.get(item)).GetContactPhoneNumber();
    }
    /**
     * Returns the stored photo of the recipient at item. It returns null when the name is blank,
     * when no match or photo is found, or when any step throws; exceptions are logged and reported
     * silently instead of propagating.
     */
    public static Bitmap GetChoosedRecipientPhoto(Integer item, ArrayList items, Context context, ContentResolver cr){
        try{
            if(!TextInputController.IsNullOrBlank(TextFormatHelper.as(Contact.class, items.get(item)).GetContactName())){
                String contactName = TextFormatHelper.as(Contact.class, items.get(item)).GetContactName();
                Log.i("SimpleBlast", "AddRecipientsController -> GetChoosedRecipientPhoto -> contactName -> OK" + UserManager.GetStringWithUserInfoForErrorReport());
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                    // Look the contact up by phone number
                    Cursor cursor = cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(PhoneNumberFormatter.GetOnlyNumbers(TextFormatHelper.as(Contact.class, items.get(item)).GetContactPhoneNumber()))), new String[] {ContactsContract.Data._ID}, null, null, null);
                    // Only the first lookup row is used; its _ID is turned into a Contacts URI to
                    // open the photo stream.
                    if(cursor != null && cursor.moveToFirst()){
                        long personID = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data._ID));
                        Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personID);
                        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, personUri);
                        if(input != null){
                            cursor.close();
                            return BitmapFactory.decodeStream(input);
                        }
                    }
                    // This line is reached when no row or no photo was found, so the cursor is
                    // closed on this path as well as before the early return.
                    if(cursor != null) cursor.close();
                }
                else{
                    // Older devices: search all contacts by display name
                    Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                    // Every contact row is scanned, and the first row whose display name exactly
                    // equals the recipient name and that has a photo stream is used. Any exception
                    // in the scan lands in the outer catch, which gives a null result.
                    if(cursor.getCount() > 0){
                        cursor.moveToPosition(-1);
                        Log.i("SimpleBlast", "AddRecipientsController -> GetChoosedRecipientPhoto -> while -> Start" + UserManager.GetStringWithUserInfoForErrorReport());
                        while (cursor.moveToNext()) {
                            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            if (name.equals(contactName)){
                                Log.i("SimpleBlast", "AddRecipientsController -> GetChoosedRecipientPhoto -> while -> equals -> OK" + UserManager.GetStringWithUserInfoForErrorReport());
                                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
                                Log.i("SimpleBlast", "AddRecipientsController -> GetChoosedRecipientPhoto -> while -> equals -> uri=" + uri.toString() + UserManager.GetStringWithUserInfoForErrorReport());
                                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
                                Log.i("SimpleBlast", "AddRecipientsController -> GetChoosedRecipientPhoto -> while -> equals -> input=" + input + UserManager.GetStringWithUserInfoForErrorReport());
                                if (input != null) {
                                    cursor.close();
                                    return BitmapFactory.decodeStream(input);
                                }
                            }
                        }
                    }
                    cursor.close();
                }
            }
        }
        catch(final Exception ex){
            ex.printStackTrace();
            Log.i("SimpleBlast", "AddRecipientsController -> GetChoosedRecipientPhoto -> Error" + UserManager.GetStringWithUserInfoForErrorReport());
            new Runnable() {
                public void run() {
                    ErrorReporter.getInstance().handleSilentException(ex);
                }
            }.run();
        }
        return null;
    }

    /**
     * Changes the Contact object at recipientItem in place, so any other list holding the same
     * object also sees the new name and number.
     */
    public static ArrayList ChangeRecipientNameAndPhoneNumber(ArrayList arrayWhereMakeChanges, Integer recipientItem, String contactsName, String contactsPhoneNumber){
        TextFormatHelper.as(Contact.class, arrayWhereMakeChanges.get(recipientItem)).ChangeName(contactsName);
        TextFormatHelper.as(Contact.class, arrayWhereMakeChanges.get(recipientItem)).ChangePhoneNumber(contactsPhoneNumber);
        return arrayWhereMakeChanges;
    }

    /**
     * Compares the GetOnlyNumbers forms of both numbers, so formatting that the helper strips does
     * not count as a change.
     */
    public static Boolean IsRecipientPhoneNumberUnchanged(ArrayList array, Integer recipientItem, String recipientPhone){
        if(PhoneNumberFormatter.GetOnlyNumbers(recipientPhone).equals(PhoneNumberFormatter.GetOnlyNumbers(TextFormatHelper.as(Contact.class, array.get(recipientItem)).GetContactPhoneNumber()))){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * For each contact with a non-blank name, rewinds the shared cursor and scans every row. Each
     * row with the same display name and a photo stream stores its _ID on the contact through
     * ChangePhoto, so a later matching row overwrites an earlier one. This method does not close
     * the cursor. A null cursor returns the list unchanged.
     */
    public static ArrayList GetArrayWithContactsID(Context context, ArrayList contactsArrayList, ContentResolver cr, Cursor contactsCursor){
        if(contactsCursor != null){
            for(int i = 0; i < contactsArrayList.size(); i++){
                String contactName = TextFormatHelper.as(Contact.class, contactsArrayList.get(i)).GetContactName();
                if (!TextInputController.IsNullOrBlank(contactName)){
                    if(contactsCursor.getCount() > 0){
                        // Before the first row, so the loop below reads that row too.
                        contactsCursor.moveToPosition(-1);
                        while (contactsCursor.moveToNext()) {
                            String name = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            if (contactName.equals(name)) {
                                String id = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
                                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
                                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
                                if (input != null) {
                                    TextFormatHelper.as(Contact.class, contactsArrayList.get(i)).ChangePhoto(id);
                                }
                            }
                        }
                    }
                }
            }
        }
        return contactsArrayList;
    }

    /**
     * Reads contacts from the intent only when the length is positive. If reading throws, the
     * exception is dropped and the empty list created above is returned.
     */
    public static ArrayList GetSelectedContactsWhichStoredInIntent(Integer contactsArrayLength, Intent intent, Boolean groups){
        ArrayList contactsArray = new ArrayList();
        try{
            if(contactsArrayLength > 0){
                contactsArray = IntentHelper.GetAllGroupsContactsFromIntent(groups,intent, contactsArrayLength);
            }
        }
        catch(Exception e){

        }
        return contactsArray;
    }

    /**
     * Clears every slot in place and returns the same array.
     */
    public static Boolean[] ResetAllSelectedContacts(Boolean[] selectedItems){
        for(Integer i = 0; i < selectedItems.length; i++){
            selectedItems[i] = false;
        }
        return selectedItems;
    }
    /**
     * Selects every slot in place and returns the same array.
     */
    public static Boolean[] SetAllContactsSelected(Boolean[] selectedItems){
        for(Integer i = 0; i < selectedItems.length; i++){
            selectedItems[i] = true;
        }
        return selectedItems;
    }

    /**
     * Finds, by number, the contact in contacts that matches the list row at index. It returns a
     * new one-element list holding that same object, leaving contacts unchanged. A number that is
     * not present makes get(-1) throw.
     */
    public static ArrayList MoveRecipientFromContactsToIsDeleted(ArrayList contacts, Integer index, ArrayList listViewContacts){
        ArrayList tempValueArray = new ArrayList();
        int indexInAllMessagesSendArrayContacts =FindRecipientIndexByPhoneNumber(contacts, TextFormatHelper.as(Contact.class, listViewContacts.get(index)).GetContactName(), TextFormatHelper.as(Contact.class, listViewContacts.get(index)).GetContactPhoneNumber());
        tempValueArray.add(contacts.get(indexInAllMessagesSendArrayContacts));
        return tempValueArray;
    }

    /**
     * Collects the group contacts whose name is missing from the first array and whose number is
     * also missing from the second, both by exact string equality. Example: a contact named Ann
     * with number 555 stays out of the result if Ann is a listed name or 555 is a listed number.
     */
    public static ArrayList GetIsDeletedArrayAfterMakingChangesInAddContacts(String[] allContactsForAddRecipientActivity, String[] allContactsPhoneNumbersForAddRecipientActivity, ArrayList groupContacts){
        ArrayList mesIsDeletedContacts = new ArrayList();
        for(Integer i = 0; i < groupContacts.size(); i++){
            int indexInAllArray = Arrays.asList(allContactsForAddRecipientActivity).indexOf(TextFormatHelper.as(Contact.class, groupContacts.get(i)).GetContactName());
            int indexInAllPhoneArray = Arrays.asList(allContactsPhoneNumbersForAddRecipientActivity).indexOf(TextFormatHelper.as(Contact.class, groupContacts.get(i)).GetContactPhoneNumber());
            if(indexInAllArray < 0 && indexInAllPhoneArray  < 0){
                mesIsDeletedContacts.add(groupContacts.get(i));
            }
        }
        return mesIsDeletedContacts;
    }

    /**
     * Maps true to the IsDeleted code and false to the IsNotDeleted code of
     * ResponseHelper.ResponseStatus, and returns the code as a decimal string.
     */
    public static String GetRecipientStatusFromJSON(Boolean accessory){
        Integer status = ResponseHelper.ResponseStatus.IsNotDeleted.getCode();
        if(accessory){
            status = ResponseHelper.ResponseStatus.IsDeleted.getCode();
        }
        return status.toString();
    }
}
