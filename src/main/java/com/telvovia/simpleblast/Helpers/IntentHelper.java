/*
 * Packs blast recipients, address-book contacts, deleted recipients, groups and sign-up fields
 * into Intent string extras, and reads them back, so screens can pass lists through an Intent.
 * Each list is flattened into indexed keys such as "names_0", "phoneNumbers_0" or
 * "group[2].contact[1].phone". A separate count extra, such as "arrayCount", "groupsCount" or
 * "isDeletedArrayCount", gives the reader its loop bound. Every count and boolean is stored as a
 * String, so readers parse them back with Integer.parseInt or Boolean.parseBoolean. The public
 * PutStringArrayIntoIntent overloads combine PrepareIntent with the private Put* helpers, and each
 * helper writes into the Intent it is given and returns that same object.
 */
package com.telvovia.simpleblast.Helpers;

import android.content.Intent;
import android.util.Log;

import com.telvovia.simpleblast.Models.Contact;
import com.telvovia.simpleblast.Models.Group;

import java.util.ArrayList;
import java.util.Arrays;

public class IntentHelper
{
	/**
	 * Rebuilds the group list written by PutAllGroupsToIntentWithIDs. It reads "groupsCount", then
	 * each group's id and title, and it reads the group's contacts as (id, phone, true) only when
	 * "group[i].contactCount" is present. A missing or non-numeric "groupsCount" makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public static ArrayList GetGroupsFromIntentWithIDs(Intent intent)
	{
		ArrayList arGroups = null;
		int count = Integer.parseInt(intent.getStringExtra("groupsCount"));
		if (count > 0)
			arGroups = new ArrayList();
		for(int i = 0; i < count; i++)
		{
			Group group = new Group("false", intent.getStringExtra("group[" + i + "].id"),
					intent.getStringExtra("group[" + i + "].title"));
			// The writer leaves out contactCount for groups with no contacts, so SetGroupContacts
			// is not called for those groups.
			if(intent.hasExtra("group[" + i + "].contactCount"))
			{
				int countContacts = Integer.parseInt(intent.getStringExtra("group[" + i + "].contactCount"));
				ArrayList contacts = new ArrayList();
				for(int j = 0; j < countContacts; j++)
					contacts.add(new Contact(
							intent.getStringExtra("group[" + i + "].contact[" + j + "].id"),
							intent.getStringExtra("group[" + i + "].contact[" + j + "].phone"),
							true
					));
				group.SetGroupContacts(contacts);
			}
			arGroups.add(group);
		}
		// The list is only allocated for a positive count, so with a count of zero or less this
		// check supplies an empty list instead of returning null.
		if(arGroups == null)
		{
			arGroups = new ArrayList();
		}
		return arGroups;
	}

	/**
	 * Marks the target as opened from selected contacts, with the fixed groupID "1" and the string
	 * "true", then appends the groups. PutAllGroupsToIntentWithIDs writes groupsCount and writes 0
	 * for a null list.
	 */
	public static Intent GetIntentForBlastToAllActivityNewFromSelectedContactsWithIDs(Intent intent, ArrayList groups)
	{
		intent.putExtra("groupID", "1");
		intent.putExtra("fromSelectedContacts", "true");
		intent = PutAllGroupsToIntentWithIDs(intent, groups);
		return intent;
	}

	/**
	 * Stores each checked state as "convertedArray_i", which the two-argument
	 * GetAllCheckedItemsIndexesArrayFromIntent reads back. It puts the selected contacts under the
	 * FromPhone keys and arrayContacts under the plain names_/phoneNumbers_ keys. "arrayCount" is
	 * the length of arrayBack, while "arrayCountBack" is the size of arrayContacts, so a reader
	 * must use the matching count for each key family.
	 */
	public static Intent PutStringArrayIntoIntent(Boolean createForDistributionList, Intent intent, String[] arrayBack, ArrayList selectedAddressBookContacts, String groupName,
												  ArrayList arrayContacts, Boolean gettingContactsDetails)
	{
		for (int i = 0; i < arrayBack.length; i++)
			intent.putExtra("convertedArray_" + i, arrayBack[i]);
		intent = PrepareIntent(intent, groupName, String.valueOf(arrayBack.length), String.valueOf(selectedAddressBookContacts.size()), selectedAddressBookContacts);
		intent = PutTypeIntoIntent(intent, createForDistributionList.toString());
		intent.putExtra("arrayCountBack", String.valueOf(arrayContacts.size()));
		intent = PutContactsFromAddressBook(intent, arrayContacts);
		intent = PutAboutGettingContactsDetailsBoolValue(intent, gettingContactsDetails);
		return intent;
	}

	/**
	 * Same as the overload above, plus the edit-mode extras: the deleted-recipient count and
	 * entries, and the groupID.
	 */
	public static Intent PutStringArrayIntoIntent(Boolean createForDistributionList, Intent intent, String[] arrayBack, ArrayList selectedAddressBookContacts, String groupName,
												  ArrayList arrayContacts, String groupID, ArrayList addressBookDeletedContacts, Boolean gettingContactsDetails)
	{
		for (int i = 0; i < arrayBack.length; i++)
			intent.putExtra("convertedArray_" + i, arrayBack[i]);
		intent = PrepareIntent(intent, groupName, String.valueOf(arrayBack.length), String.valueOf(selectedAddressBookContacts.size()), selectedAddressBookContacts);
		intent = PutTypeIntoIntent(intent, createForDistributionList.toString());
		intent.putExtra("arrayCountBack", String.valueOf(arrayContacts.size()));
		intent = PutContactsFromAddressBook(intent, arrayContacts);
		intent = PutIsDeletedArrayCountIntoIntent(intent, String.valueOf(addressBookDeletedContacts.size()));
		intent = PutGroupIdIntoIntent(intent, groupID);
		intent = PutIsDeletedArrayIntoIntent(intent, addressBookDeletedContacts);
		intent = PutAboutGettingContactsDetailsBoolValue(intent, gettingContactsDetails);
		return intent;
	}

	/**
	 * Variant without checked states or "type". Here "arrayCount" is the size of arrayContacts,
	 * which matches the number of names_i keys. The position is stored as text under "position"
	 * for GetSelectedItemPositionFromIntent.
	 */
	public static Intent PutStringArrayIntoIntent(Intent intent, ArrayList selectedAddressBookContacts, String groupName,
												  ArrayList arrayContacts, Integer selItemPosition, Boolean gettingContactsDetails)
	{
		intent = PrepareIntent(intent, groupName, String.valueOf(arrayContacts.size()), String.valueOf(selectedAddressBookContacts.size()), selectedAddressBookContacts);
		intent.putExtra("position", selItemPosition.toString());
		intent = PutContactsFromAddressBook(intent, arrayContacts);
		intent = PutAboutGettingContactsDetailsBoolValue(intent, gettingContactsDetails);
		return intent;
	}

	/**
	 * Adds deleted recipients and groupID to the position-based variant above. The count and the
	 * entries use separate keys, so the order in which they are written does not change what a
	 * reader sees.
	 */
	public static Intent PutStringArrayIntoIntent(Intent intent, ArrayList selectedAddressBookContacts, String groupName,
												  ArrayList arrayContacts, Integer selItemPosition, String groupID, ArrayList addressBookDeletedContacts, Boolean gettingContactsDetails)
	{
		intent = PrepareIntent(intent, groupName, String.valueOf(arrayContacts.size()), String.valueOf(selectedAddressBookContacts.size()), selectedAddressBookContacts);
		intent.putExtra("position", selItemPosition.toString());
		intent = PutContactsFromAddressBook(intent, arrayContacts);
		intent = PutIsDeletedArrayCountIntoIntent(intent, String.valueOf(addressBookDeletedContacts.size()));
		intent = PutGroupIdIntoIntent(intent, groupID);
		intent = PutIsDeletedArrayIntoIntent(intent, addressBookDeletedContacts);
		intent = PutAboutGettingContactsDetailsBoolValue(intent, gettingContactsDetails);
		return intent;
	}

	/**
	 * Stores the position under "which" rather than "position". groups must be non-null because
	 * size() is called on it directly, and PutAllGroupsToIntentWithIDs then rewrites groupsCount
	 * with the same value.
	 */
	public static Intent GetFullIntent(Intent intent, Integer selItemPosition, String groupID, ArrayList groups)
	{
		intent.putExtra("which", selItemPosition.toString());
		intent.putExtra("groupID", groupID);
		intent.putExtra("groupsCount", String.valueOf(groups.size()));
		intent = PutAllGroupsToIntentWithIDs(intent, groups);
		return intent;
	}

	/**
	 * Writes the parallel name and number arrays as names_i and phoneNumbers_i, with "arrayCount"
	 * set to arrayNames.length. No timestamps_ or contactIds_ keys are written, so
	 * GetAllGroupsContactsFromIntent reads null for those fields.
	 */
	public static Intent PutStringArrayIntoIntent(Boolean createForDistributionList, Intent intent, String[] arrayNames, String[] arrayNumbers, ArrayList selectedAddressBookContacts, String groupName, Boolean gettingContactsDetails)
	{
		intent = PrepareIntent(intent, groupName, String.valueOf(arrayNames.length), String.valueOf(selectedAddressBookContacts.size()), selectedAddressBookContacts);
		intent = PutTypeIntoIntent(intent, createForDistributionList.toString());
		intent = PutNamesAndPhoneNumbers(intent, arrayNames, arrayNumbers);
		intent = PutAboutGettingContactsDetailsBoolValue(intent, gettingContactsDetails);
		return intent;
	}

	/**
	 * Parallel-array variant that also writes the deleted-recipient entries, their count and the
	 * groupID.
	 */
	public static Intent PutStringArrayIntoIntent(Boolean createForDistributionList, Intent intent, String[] arrayNames, String[] arrayNumbers,
												  ArrayList selectedAddressBookContacts, String groupName, String groupID, ArrayList addressBookDeletedContacts, Boolean gettingContactsDetails)
	{
		intent = PrepareIntent(intent, groupName, String.valueOf(arrayNames.length), String.valueOf(selectedAddressBookContacts.size()), selectedAddressBookContacts);
		intent = PutTypeIntoIntent(intent, createForDistributionList.toString());
		intent = PutNamesAndPhoneNumbers(intent, arrayNames, arrayNumbers);
		intent = PutIsDeletedArrayCountIntoIntent(intent, String.valueOf(addressBookDeletedContacts.size()));
		intent = PutGroupIdIntoIntent(intent, groupID);
		intent = PutIsDeletedArrayIntoIntent(intent, addressBookDeletedContacts);
		intent = PutAboutGettingContactsDetailsBoolValue(intent, gettingContactsDetails);
		return intent;
	}

	/**
	 * Here the two lists swap roles compared with the earlier overloads.
	 * selectedAddressBookContacts is written under names_/phoneNumbers_ and its size becomes
	 * "arrayCount", while arrayContacts goes under the FromPhone keys with its size as
	 * "arrayCountFromPhone".
	 */
	public static Intent PutStringArrayIntoIntent(Boolean createForDistributionList, Intent intent, ArrayList selectedAddressBookContacts, ArrayList arrayContacts, String groupName, Boolean gettingContactsDetails)
	{
		intent = PrepareIntent(intent, groupName, String.valueOf(selectedAddressBookContacts.size()), String.valueOf(arrayContacts.size()), arrayContacts);
		intent = PutTypeIntoIntent(intent, createForDistributionList.toString());
		intent = PutContactsFromAddressBook(intent, selectedAddressBookContacts);
		intent = PutAboutGettingContactsDetailsBoolValue(intent, gettingContactsDetails);
		return intent;
	}

	/**
	 * Same swapped layout as the overload above, plus the deleted recipients and the groupID.
	 */
	public static Intent PutStringArrayIntoIntent(Boolean createForDistributionList, Intent intent, ArrayList selectedAddressBookContacts, ArrayList arrayContacts,
												  String groupName, String groupID, ArrayList addressBookDeletedContacts, Boolean gettingContactsDetails)
	{
		intent = PrepareIntent(intent, groupName, String.valueOf(selectedAddressBookContacts.size()), String.valueOf(arrayContacts.size()), arrayContacts);
		intent = PutTypeIntoIntent(intent, createForDistributionList.toString());
		intent = PutContactsFromAddressBook(intent, selectedAddressBookContacts);
		intent = PutIsDeletedArrayCountIntoIntent(intent, String.valueOf(addressBookDeletedContacts.size()));
		intent = PutGroupIdIntoIntent(intent, groupID);
		intent = PutIsDeletedArrayIntoIntent(intent, addressBookDeletedContacts);
		intent = PutAboutGettingContactsDetailsBoolValue(intent, gettingContactsDetails);
		return intent;
	}

	/**
	 * Reads "convertedArray_0" up to "convertedArray_{arrayCount-1}". Boolean.parseBoolean returns
	 * false for a missing key or for any text other than "true" (case ignored), so absent entries
	 * come back unchecked.
	 */
	public static Boolean[] GetAllCheckedItemsIndexesArrayFromIntent(Intent intent, Integer arrayCount)
	{
		Boolean[] arrayItemsState = new Boolean[arrayCount];
		for (int i = 0; i < arrayItemsState.length; i++)
			arrayItemsState[i] = false;
		for(int i = 0; i < arrayCount; i++)
		{
			String shouldCheckItemIndexState = intent.getStringExtra("convertedArray_" + i);
			Boolean value = Boolean.parseBoolean(shouldCheckItemIndexState);
			arrayItemsState[i] = value;
		}
		return arrayItemsState;
	}

	/**
	 * Marks which entries of onlyNamesArray match the first arrayCount "phoneNumbers_i" extras.
	 * Each number is run through FormatPhoneNumber and looked up exactly, and if that fails the
	 * same text is tried with a "1 " prefix. For example, a formatted "(555) 123-4567" with "1
	 * (555) 123-4567" at index 3 sets index 3 to true. Only the first of duplicate entries is
	 * marked, and each phoneNumbers_i must exist because FormatPhoneNumber dereferences its input.
	 */
	public static Boolean[] GetAllCheckedItemsIndexesArrayFromIntent(Intent intent, Integer arrayCount, String[] onlyNamesArray)
	{
		// The array is sized by onlyNamesArray rather than arrayCount because the indexes it sets
		// come from indexOf on that array.
		Boolean[] arrayItemsState = new Boolean[onlyNamesArray.length];
		Log.i("SimpleBlast", "arrayCount=" + arrayCount);
		Log.i("SimpleBlast", "onlyNamesArray.length=" + onlyNamesArray.length);
		for (int i = 0; i < arrayItemsState.length; i++)
			arrayItemsState[i] = false;
		Log.i("SimpleBlast", "success 1=");
		for(int i = 0; i < arrayCount; i++)
		{
			String phoneNumber = intent.getStringExtra("phoneNumbers_" + i);
			String formattedPhone = PhoneNumberFormatter.FormatPhoneNumber(phoneNumber);
			Log.i("SimpleBlast", "formattedPhone = " + formattedPhone);
			if(Arrays.asList(onlyNamesArray).indexOf(formattedPhone) == -1)
			{
				if(Arrays.asList(onlyNamesArray).indexOf("1 " + formattedPhone) != -1)
					arrayItemsState[Arrays.asList(onlyNamesArray).indexOf("1 " + formattedPhone)] = true;
			}
			else
			{
				arrayItemsState[Arrays.asList(onlyNamesArray).indexOf(formattedPhone)] = true;
			}
		}
		return arrayItemsState;
	}

	/**
	 * selItemPosition is used as the number of contacts to read. true selects the
	 * names_/phoneNumbers_/timestamps_/contactIds_ keys written by PutContactsFromAddressBook, and
	 * false selects the FromPhone keys written by PrepareIntent. Missing keys become null fields.
	 */
	public static ArrayList GetAllGroupsContactsFromIntent(Boolean isTypeAddressBook, Intent intent, Integer selItemPosition)
	{
		ArrayList arr = new ArrayList();
		for(int i = 0; i < selItemPosition; i++)
		{
			if(isTypeAddressBook)
			{
				arr.add(new Contact(intent.getStringExtra("contactIds_" + i), intent.getStringExtra("names_" + i), intent.getStringExtra("phoneNumbers_" + i), intent.getStringExtra("timestamps_" + i)));
			}
			else
			{
				arr.add(new Contact(intent.getStringExtra("contactIdsFromPhone_" + i), intent.getStringExtra("namesFromPhone_" + i), intent.getStringExtra("phoneNumbersFromPhone_" + i), intent.getStringExtra("timestampsFromPhone_" + i)));
			}
		}
		return arr;
	}

	/**
	 * Returns null rather than the empty default when "groupName" is absent, because
	 * getStringExtra returns null for a missing key.
	 */
	public static String GetGroupTitleFromIntent(Intent intent)
	{
		String result = "";
		try
		{
			result = intent.getStringExtra("groupName");
		}
		catch(Exception ex)
		{}
		return result;
	}

	/**
	 * Throws NumberFormatException if "position" was never written. Only the position-based
	 * PutStringArrayIntoIntent overloads set that key.
	 */
	public static Integer GetSelectedItemPositionFromIntent(Intent intent)
	{
		return Integer.parseInt(intent.getStringExtra("position"));
	}

	/**
	 * The caller must pass the count, which the writers store as the string extra
	 * "isDeletedArrayCount". The key names match those written by PutIsDeletedArrayIntoIntent.
	 */
	public static ArrayList GetIsDeletedArrayFromIntent(Intent intent, int isDeletedArrayCount)
	{
		ArrayList al = new ArrayList();
		for (int i = 0; i < isDeletedArrayCount; i++)
			al.add(new Contact(intent.getStringExtra("deletedRecipientContactIds_" + i), intent.getStringExtra("deletedRecipientNames_" + i), intent.getStringExtra("deletedRecipientPhoneNumbers_" + i), intent.getStringExtra("deletedRecipientTimestamps_" + i)));
		return al;
	}

	/**
	 * Stores the sign-up form fields as string extras under keys that match the parameter names.
	 * The two index values stay strings.
	 */
	public static Intent CreateIntentWithSignUpNowInformation(Intent intent, String firstName, String lastName, String email, String password, String phoneNumber, String selectedAnswerIndex, String selectedTimeZoneIndex)
	{
		intent.putExtra("firstName", firstName);
		intent.putExtra("lastName", lastName);
		intent.putExtra("email", email);
		intent.putExtra("password", password);
		intent.putExtra("phoneNumber", phoneNumber);
		intent.putExtra("selectedAnswerIndex", selectedAnswerIndex);
		intent.putExtra("selectedTimeZoneIndex", selectedTimeZoneIndex);
		return intent;
	}

	/**
	 * Writes the header shared by every PutStringArrayIntoIntent overload: the group name, the two
	 * counts as the caller gives them, and the contacts under the FromPhone keys. The loop uses
	 * the list's own size, so "arrayCountFromPhone" matches the written keys only when the caller
	 * passes that same size, which each caller in this class does.
	 */
	private static Intent PrepareIntent(Intent intent, String groupName, String blastNamesCount, String selectedNamesCount, ArrayList selectedAddressBookContacts)
	{
		intent.putExtra("groupName", groupName);
		intent.putExtra("arrayCount", blastNamesCount);
		intent.putExtra("arrayCountFromPhone", selectedNamesCount);
		for (int i = 0; i < selectedAddressBookContacts.size(); i++)
		{
			intent.putExtra("namesFromPhone_" + i, TextFormatHelper.as(Contact.class, selectedAddressBookContacts.get(i)).GetContactName());
			intent.putExtra("phoneNumbersFromPhone_" + i, TextFormatHelper.as(Contact.class, selectedAddressBookContacts.get(i)).GetContactPhoneNumber());
			intent.putExtra("timestampsFromPhone_" + i, TextFormatHelper.as(Contact.class, selectedAddressBookContacts.get(i)).GetContactTimestamp());
			intent.putExtra("contactIdsFromPhone_" + i, TextFormatHelper.as(Contact.class, selectedAddressBookContacts.get(i)).GetContactID());
		}
		return intent;
	}

	private static Intent PutGroupIdIntoIntent(Intent intent, String groupID)
	{
		intent.putExtra("groupID", groupID);
		return intent;
	}

	private static Intent PutTypeIntoIntent(Intent intent, String type)
	{
		intent.putExtra("type", type);
		return intent;
	}

	private static Intent PutIsDeletedArrayCountIntoIntent(Intent intent, String isDeletedArrayCount)
	{
		intent.putExtra("isDeletedArrayCount", isDeletedArrayCount);
		return intent;
	}

	/**
	 * Writes four keys per contact at the same index, which GetAllGroupsContactsFromIntent reads
	 * back when isTypeAddressBook is true. Callers write the count key, not this method.
	 */
	private static Intent PutContactsFromAddressBook(Intent intent, ArrayList arrayContacts)
	{
		for (int i = 0; i < arrayContacts.size(); i++)
		{
			intent.putExtra("names_" + i, TextFormatHelper.as(Contact.class, arrayContacts.get(i)).GetContactName());
			intent.putExtra("phoneNumbers_" + i, TextFormatHelper.as(Contact.class, arrayContacts.get(i)).GetContactPhoneNumber());
			intent.putExtra("timestamps_" + i, TextFormatHelper.as(Contact.class, arrayContacts.get(i)).GetContactTimestamp());
			intent.putExtra("contactIds_" + i, TextFormatHelper.as(Contact.class, arrayContacts.get(i)).GetContactID());
		}
		return intent;
	}

	/**
	 * Loops over arrayNames only, so extra numbers are ignored. arrayNumbers must be at least as
	 * long as arrayNames, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	private static Intent PutNamesAndPhoneNumbers(Intent intent, String[] arrayNames, String[] arrayNumbers)
	{
		for (int i = 0; i < arrayNames.length; i++)
		{
			intent.putExtra("names_" + i, arrayNames[i]);
			intent.putExtra("phoneNumbers_" + i, arrayNumbers[i]);
		}
		return intent;
	}

	/**
	 * Callers write the matching count separately under "isDeletedArrayCount".
	 */
	private static Intent PutIsDeletedArrayIntoIntent(Intent intent, ArrayList addressBookDeletedContacts)
	{
		for (int i = 0; i < addressBookDeletedContacts.size(); i++)
		{
			intent.putExtra("deletedRecipientNames_" + i, TextFormatHelper.as(Contact.class, addressBookDeletedContacts.get(i)).GetContactName());
			intent.putExtra("deletedRecipientPhoneNumbers_" + i, TextFormatHelper.as(Contact.class, addressBookDeletedContacts.get(i)).GetContactPhoneNumber());
			intent.putExtra("deletedRecipientTimestamps_" + i, TextFormatHelper.as(Contact.class, addressBookDeletedContacts.get(i)).GetContactTimestamp());
			intent.putExtra("deletedRecipientContactIds_" + i, TextFormatHelper.as(Contact.class, addressBookDeletedContacts.get(i)).GetContactID());
		}
		return intent;
	}

	/**
	 * Stored as the text "true" or "false", so value must be non-null.
	 */
	private static Intent PutAboutGettingContactsDetailsBoolValue(Intent intent, Boolean value)
	{
		intent.putExtra("gettingContactsDetails", value.toString());
		return intent;
	}

	/**
	 * Writes groupsCount (0 for a null list), then each group's title and id. contactCount and the
	 * contact[j] keys are written only for groups with at least one contact, which is why the
	 * reader checks hasExtra before reading them. Only phone and id are kept per contact, and
	 * GetGroupContacts must not return null.
	 */
	private static Intent PutAllGroupsToIntentWithIDs(Intent intent, ArrayList arrGroups)
	{
		intent.putExtra("groupsCount", String.valueOf(((arrGroups != null) ? arrGroups.size() : 0)));
		if(arrGroups != null && arrGroups.size() > 0)
		{
			for (int i = 0; i < arrGroups.size(); i++)
			{
				Group group = TextFormatHelper.as(Group.class, arrGroups.get(i));
				intent.putExtra("group[" + i + "].title", group.GetGroupTitle());
				intent.putExtra("group[" + i + "].id", group.GetGroupID());
				if (group.GetGroupContacts().size() > 0)
				{
					ArrayList arr = group.GetGroupContacts();
					intent.putExtra("group[" + i + "].contactCount", String.valueOf(arr.size()));
					for (int j = 0; j < arr.size(); j++)
					{
						intent.putExtra("group[" + i + "].contact[" + j + "].phone", TextFormatHelper.as(Contact.class, arr.get(j)).GetContactPhoneNumber());
						intent.putExtra("group[" + i + "].contact[" + j + "].id", TextFormatHelper.as(Contact.class, arr.get(j)).GetContactID());
					}
				}
			}
		}
		return intent;
	}
}
