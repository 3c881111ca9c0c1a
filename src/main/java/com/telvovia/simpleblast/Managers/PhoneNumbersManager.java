/*
 * Static helpers that clean, pair and filter contact data held in parallel lists and arrays of
 * names and phone numbers. Cleaning happens in two steps: DeleteAllNotLocalContacts or
 * WhichToDelete return ascending index lists, and RemoveAllSimilarContacts then removes those
 * positions from the list. Display strings are built by pairing names with formatted numbers. The
 * GetNamesCoincidencesWithSearchableText overloads collect the indexes that match a search and
 * pass them to the matching GetArrayOfCoincidences overload, which cuts the source down to those
 * entries. No state is kept between calls.
 */
package com.telvovia.simpleblast.Managers;

import android.content.ContentResolver;
import android.content.Context;

import com.telvovia.simpleblast.Controllers.TextInputController;
import com.telvovia.simpleblast.Helpers.PhoneNumberFormatter;
import com.telvovia.simpleblast.Helpers.TextFormatHelper;
import com.telvovia.simpleblast.Models.Contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class PhoneNumbersManager {

    /**
     * Returns, in ascending order, the index of every number that
     * PhoneNumberFormatter.IsPhoneNumberCorrect rejects when its third argument is false. The list
     * itself is not changed, so the result can go straight to RemoveAllSimilarContacts. An empty
     * input gives an empty list.
     */
    public static ArrayList<Integer> DeleteAllNotLocalContacts(ArrayList<String> phonesums, Context baseContext, ContentResolver bContResolver){
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        int length = phonesums.size();
        if (length>0){
            int i;
            for( i = 0; i< length; i++){
                if (!PhoneNumberFormatter.IsPhoneNumberCorrect(phonesums.get(i), baseContext, false))
                    indexes.add(i);
            }
        }
        return indexes;
    }

    /**
     * Collects indexes to drop so each distinct number is kept once. Every occurrence of a value
     * after its first is marked, and when two or more entries are blank, every blank index is
     * marked, including the first blank. Example: ["5","7","5","",""] marks 2 in the duplicate
     * pass and 3 and 4 in the blank pass, giving [2, 3, 4].
     */
    public static ArrayList<Integer> WhichToDelete(ArrayList<String> contactsNumbers, Context baseContext, ContentResolver bContResolver){
        ArrayList<Integer> needDeleteIndexes = new ArrayList<Integer>();
        if(contactsNumbers.size()>0){
            for(int i=0; i<contactsNumbers.size();i++){
                String value = contactsNumbers.get(i).toString();
                ArrayList<Integer> found = new ArrayList<Integer>();
                boolean accepted = false;
                // The first match for value, which may be i itself, only sets accepted, and later
                // matches are recorded. The outer loop visits each duplicate again, so the same
                // index can be added more than once before the set below removes the repeats.
                for(int j=0; j<contactsNumbers.size();j++){
                    if(value.equals(contactsNumbers.get(j)) && accepted == true)
                        found.add(j);
                    else if(value.equals(contactsNumbers.get(j)))
                        accepted = true;
                }
                if(found.size()>0){
                    needDeleteIndexes.addAll(found);
                }
            }
        }
        if(contactsNumbers.size()>0){
            ArrayList<Integer> blankIndexes = new ArrayList<Integer>();
            for(int i =0;i<contactsNumbers.size();i++){
                if(contactsNumbers.get(i).equals(""))
                    blankIndexes.add(i);
            }
            if(blankIndexes.size()>1){
                needDeleteIndexes.addAll(blankIndexes);
            }
        }
        if(needDeleteIndexes.size()>0){

            // Passing the indexes through a HashSet drops repeats, and the sort restores ascending
            // order, which RemoveAllSimilarContacts relies on.
            HashSet<Integer> needToDeleteIndexes = new HashSet<Integer>();
            needToDeleteIndexes.addAll(needDeleteIndexes);
            needDeleteIndexes.clear();
            needDeleteIndexes.addAll(needToDeleteIndexes);
            Collections.sort(needDeleteIndexes);
        }

        return needDeleteIndexes;
    }
    /**
     * Removes entries in place and returns the same list. The indexes must be ascending and
     * unique, as WhichToDelete returns them.
     */
    public static ArrayList<String> RemoveAllSimilarContacts(ArrayList<String> contacts, ArrayList<Integer> needDeleteIndexes){
        int i;
        // Walking from the last index down keeps the lower positions valid; going forward would
        // shift every later element after each removal.
        for(i=needDeleteIndexes.size()-1; i>=0; i--){
            // intValue() selects remove(int), which removes by position; passing the Integer would
            // call remove(Object) and search for an equal element instead.
            contacts.remove(needDeleteIndexes.get(i).intValue());
        }
        return contacts;
    }

    /**
     * Pairs names and numbers by index as "name\nformatted number". At the indexes past the
     * numbers list's end only the name is stored. The array is sorted afterwards, so its
     * positions no longer match the input lists.
     */
    public static String[] UniteContactsNamesAndPhoneNumbersFromPhoneAdressBook(ArrayList<String> contactsSums, ArrayList<String> contactsNames){
        String[] contactsInfo = new String[contactsNames.size()];
        if (contactsNames.size()>0 && contactsSums.size()>0){
            int i=0;
            do{
                if (i < contactsSums.size()){
                    String phoneNumberString = PhoneNumberFormatter.FormatPhoneNumber(contactsSums.get(i));
                    contactsInfo[i] = contactsNames.get(i) + "\n" + phoneNumberString;
                }
                else
                    contactsInfo[i] = contactsNames.get(i);
                i++;
            }while(i < contactsNames.size());
        }

        // Natural String order is case-sensitive, so names starting with capitals sort before
        // lowercase ones.
        Arrays.sort(contactsInfo);
        return contactsInfo;
    }

    /**
     * Copies the names into an array in the same order; an empty list gives an empty array.
     */
    public static String[] GetContactsNamesFromPhoneAdressBook(ArrayList<String> contactsNames){
        String[] contactsInfo = new String[contactsNames.size()];
        // The guard is needed because a do-while body runs once before its condition is checked,
        // and on an empty list it would read index 0.
        if (contactsNames.size()>0){
            int i=0;
            do{
                contactsInfo[i] = contactsNames.get(i);
                i++;
            }while(contactsNames.size()> i);
        }
        return contactsInfo;
    }

    /**
     * Filters by case-insensitive substring match against contactsNames, so the returned array
     * holds entries of contactsNames. The first array only sets how many indexes are checked, so
     * contactsNames must be at least that long. Example: names ["Ann","Bob","Joanne"] with search
     * "an" match 0 and 2, giving ["Ann","Joanne"].
     */
    public static String[] GetNamesCoincidencesWithSearchableText(String[] contactsAndNumbersFormatedString, String aTextToSearch, String[] contactsNames){
        Integer coincidencesQuantity = 0;
        ArrayList<Integer> coincidencesList = new ArrayList<Integer>();
        if (aTextToSearch.length()>0) {
            aTextToSearch = TextFormatHelper.TrimString(aTextToSearch);
        }
        // A blank search sets the count to the full length with no positions, which makes
        // GetArrayOfCoincidences return contactsNames whole.
        if (TextInputController.IsNullOrBlank(aTextToSearch)) {
            coincidencesQuantity = contactsAndNumbersFormatedString.length;
        }
        else{
            aTextToSearch = aTextToSearch.toUpperCase();
            for (int i=0; i<contactsAndNumbersFormatedString.length; i++){
                String itemText = contactsNames[i].toUpperCase();
                if (itemText.contains(aTextToSearch)) {
                    coincidencesList.add(i);
                    coincidencesQuantity++;
                }
            }
        }
        contactsAndNumbersFormatedString = GetArrayOfCoincidences(coincidencesList, coincidencesQuantity, contactsNames);
        return contactsAndNumbersFormatedString;
    }

    /**
     * Filters a list of Contact objects the same way, matching the search text in either the name
     * or the phone number. A blank search, or one that matches every entry, returns the input list
     * itself rather than a copy.
     */
    public static ArrayList GetNamesCoincidencesWithSearchableText(ArrayList contactsAndNumbers, String aTextToSearch){
        Integer coincidencesQuantity = 0;
        ArrayList<Integer> coincidencesList = new ArrayList<Integer>();
        if (aTextToSearch.length()>0) {
            aTextToSearch = TextFormatHelper.TrimString(aTextToSearch);
        }
        if (TextInputController.IsNullOrBlank(aTextToSearch)) {
            coincidencesQuantity = contactsAndNumbers.size();
        }
        else{
            String upperCaseStr = aTextToSearch.toUpperCase();
            for (int i=0; i<contactsAndNumbers.size(); i++){
                Contact contact = TextFormatHelper.as(Contact.class, contactsAndNumbers.get(i));
                String nameText = contact.GetContactName().toUpperCase();
                String phoneNumberText = contact.GetContactPhoneNumber().toUpperCase();
                if (nameText.contains(upperCaseStr) || phoneNumberText.contains(upperCaseStr)) {
                    coincidencesList.add(i);
                    coincidencesQuantity++;
                }
            }
        }
        contactsAndNumbers = GetArrayOfCoincidences(coincidencesList, coincidencesQuantity, contactsAndNumbers);
        return contactsAndNumbers;
    }

    /**
     * Builds a new array from the first quantity positions, in the order given. When quantity
     * equals the array length, the input array is returned as is, which is how callers get
     * everything back unfiltered.
     */
    public static String[] GetArrayOfCoincidences(ArrayList<Integer> positions, Integer quantity, String[] aContInfoArray) {
        if (aContInfoArray != null) {
            // quantity is unboxed here, so the test compares numbers, not Integer references.
            if (quantity != aContInfoArray.length) {
                String[] contsInf = new String[quantity];
                int i;
                for (i = 0; i < quantity; i++) {
                    contsInf[i] = aContInfoArray[positions.get(i)];
                }
                return contsInf;
            } else {
                return aContInfoArray;
            }
        } else {
            return aContInfoArray;
        }
    }

    /**
     * Works like the array version: an empty list, or a quantity equal to its size, returns the
     * input list itself. Otherwise each listed position is converted with TextFormatHelper.as and
     * added to a new list.
     */
    public static ArrayList GetArrayOfCoincidences(ArrayList<Integer> positions, Integer quantity, ArrayList aContInfoArray) {
        if (aContInfoArray.size()>0){
            if (quantity != aContInfoArray.size()){
                ArrayList contsCountInfo = new ArrayList<Contact>();
                int i;
                for(i=0; i<quantity; i++){
                    contsCountInfo.add(TextFormatHelper.as(Contact.class,aContInfoArray.get(Integer.parseInt(positions.get(i).toString()))));
                }
                return contsCountInfo;
            }else{
                return aContInfoArray;
            }
        }else {
            return aContInfoArray;
        }
    }

}
