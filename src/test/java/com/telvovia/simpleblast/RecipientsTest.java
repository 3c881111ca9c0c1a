/*
 * Drives the recipient screens of the group editor in Robolectric. Each test starts an activity,
 * fills a form, taps a menu item and then starts the activity that the form launched, so the
 * screens are chained by the intent each one hands on. Before each test the address book holds one
 * contact and a user is signed in, which lets a typed number be matched to a known name. The tests
 * add recipients by typed number, edit a typed recipient and edit an address-book recipient.
 */
package com.telvovia.simpleblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.telvovia.simpleblast.Activities.AddPhoneNumberActivity;
import com.telvovia.simpleblast.Activities.AddressBookContactInfoActivity;
import com.telvovia.simpleblast.Activities.EditPhoneNumberActivity;
import com.telvovia.simpleblast.Activities.GroupsAddActivity;
import com.telvovia.simpleblast.Activities.PhoneNumberContactInfoActivity;
import com.telvovia.simpleblast.Helpers.IntentHelper;
import com.telvovia.simpleblast.Models.Contact;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class RecipientsTest extends AppTest {

	/**
	 * The address book that addressBook() returns; the test seeds it and later reads its contacts
	 * list to see what the app inserted.
	 */
	private addressbook.AddressBookProvider book;

	@Before
	public void signInWithContacts() throws Exception {
		book = addressBook();
		// The app is expected to match this number: typing 5552223333 later yields a recipient
		// shown by this name, and typing it again is refused as a duplicate.
		book.add("Bob Stone", "(555) 222-3333", null);
		signedInUser();
	}

	/**
	 * Opens a new group editor, with the removeTempImage extra set to true in the intent.
	 */
	private GroupsAddActivity newGroup() {
		return start(GroupsAddActivity.class, new Intent(context, GroupsAddActivity.class).putExtra("removeTempImage", true));
	}

	/**
	 * idle() sits between the click and the choice so that the dialog opened by the floating
	 * button is showing when item 1, the typed-number option, is chosen; the intent that the
	 * editor then fires is started as the number form.
	 */
	private AddPhoneNumberActivity typeNumber(GroupsAddActivity editor) {
		editor.findViewById(R.id.fab).performClick();
		idle();
		chooseInDialog(1);
		return start(AddPhoneNumberActivity.class, nextStarted(editor));
	}

	/**
	 * Serves every form here whose layout has text_name and text_phone_number: the add form, the
	 * typed-recipient info screen and the edit screen.
	 */
	private void fill(android.app.Activity form, String name, String phone) {
		((EditText) form.findViewById(R.id.text_name)).setText(name);
		((EditText) form.findViewById(R.id.text_phone_number)).setText(phone);
	}

	/**
	 * Reads the Contact from the list adapter rather than from a drawn row, so the check does not
	 * depend on row layout.
	 */
	private String recipient(GroupsAddActivity editor, int position) {
		return ((Contact) ((ListView) editor.findViewById(R.id.contacts_list)).getAdapter().getItem(position)).GetContactName();
	}

	@Test
	public void addRecipientsByPhoneNumber() {
		// Contacts permission starts out denied, so pressing done has to ask for WRITE_CONTACTS,
		// which the next assert checks.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_CONTACTS);
		AddPhoneNumberActivity form = typeNumber(newGroup());
		fill(form, "Robert", "12");
		shadowOf(form).clickMenuItem(R.id.main_menu_done);
		assertEquals(Manifest.permission.WRITE_CONTACTS, shadowOf(form).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
		// The permission callback is called by hand with request code 2 and a granted result,
		// letting the form carry on; "12" is then refused with the invalid-phone error on its
		// layout.
		form.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_CONTACTS }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(context.getString(R.string.error_invalid_phone), ((TextInputLayout) form.findViewById(R.id.phone_number_layout)).getError().toString());

		// These ten digits match the seeded contact, so the first recipient takes the address-book
		// name and not the typed "Robert".
		fill(form, "Robert", "5552223333");
		shadowOf(form).clickMenuItem(R.id.main_menu_done);
		GroupsAddActivity editor = start(GroupsAddActivity.class, nextStarted(form));
		assertEquals("Bob Stone", recipient(editor, 0));

		form = typeNumber(editor);
		fill(form, "Zed", "5551112222");
		// Ticking add-to-contacts is expected to insert Zed after the seeded contact, at index 1,
		// with 5551112222 stored as "(555) 111-2222"; the recipient count reads " 2", with a
		// leading space.
		form.findViewById(R.id.checkbox_add_to_contacts).performClick();
		shadowOf(form).clickMenuItem(R.id.main_menu_done);
		editor = start(GroupsAddActivity.class, nextStarted(form));
		assertEquals(" 2", ((TextView) editor.findViewById(R.id.recipient_count)).getText().toString());
		assertEquals("Zed", recipient(editor, 1));
		assertEquals("Zed", book.contacts.get(1).name);
		assertEquals("(555) 111-2222", book.contacts.get(1).phone);

		form = typeNumber(editor);
		// The seeded number typed in its formatted form still counts as a duplicate, so the check
		// sees past formatting.
		fill(form, "Again", "(555) 222-3333");
		shadowOf(form).clickMenuItem(R.id.main_menu_done);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Duplicate Phone Number"));
	}

	@Test
	public void editTypedRecipient() {
		AddPhoneNumberActivity form = typeNumber(newGroup());
		fill(form, "Zed", "5551112222");
		shadowOf(form).clickMenuItem(R.id.main_menu_done);
		GroupsAddActivity editor = start(GroupsAddActivity.class, nextStarted(form));

		((ListView) editor.findViewById(R.id.contacts_list)).performItemClick(null, 0, 0);
		PhoneNumberContactInfoActivity info = start(PhoneNumberContactInfoActivity.class, nextStarted(editor));
		assertEquals("(555) 111-2222", ((EditText) info.findViewById(R.id.text_phone_number)).getText().toString());
		fill(info, "Zed Quinn", "5559990000");
		shadowOf(info).clickMenuItem(R.id.main_menu_done);

		// The info screen hands back to a group editor whose first item carries the new name and
		// the number formatted from 5559990000.
		editor = start(GroupsAddActivity.class, nextStarted(info));
		Contact edited = (Contact) ((ListView) editor.findViewById(R.id.contacts_list)).getAdapter().getItem(0);
		assertEquals("Zed Quinn", edited.GetContactName());
		assertEquals("(555) 999-0000", edited.GetContactPhoneNumber());
	}

	@Test
	public void viewAndEditAddressBookRecipient() {
		// The group name "Friends" put in here is expected back as the editor's title at the end,
		// so group state has to pass through the info, edit and editor screens.
		Intent intent = IntentHelper.PutStringArrayIntoIntent(new Intent(context, AddressBookContactInfoActivity.class), new ArrayList(), "Friends",
				new ArrayList(Arrays.asList(new Contact("Bob Stone", "5552223333"))), 0, false);
		AddressBookContactInfoActivity info = start(AddressBookContactInfoActivity.class, intent);
		assertEquals("Bob Stone", ((TextView) info.findViewById(R.id.contact_name)).getText().toString());
		assertEquals("(555) 222-3333", ((TextView) info.findViewById(R.id.contact_phone)).getText().toString());

		shadowOf(info).clickMenuItem(R.id.main_menu_edit);
		// The edit menu leads to an edit form that is filled in with the contact's name.
		EditPhoneNumberActivity edit = start(EditPhoneNumberActivity.class, nextStarted(info));
		assertEquals("Bob Stone", ((EditText) edit.findViewById(R.id.text_name)).getText().toString());
		fill(edit, "Bobby Stone", "5552224444");
		shadowOf(edit).clickMenuItem(R.id.main_menu_done);

		GroupsAddActivity editor = start(GroupsAddActivity.class, nextStarted(edit));
		Contact edited = (Contact) ((ListView) editor.findViewById(R.id.contacts_list)).getAdapter().getItem(0);
		assertEquals("Bobby Stone", edited.GetContactName());
		assertEquals("(555) 222-4444", edited.GetContactPhoneNumber());
		assertEquals("Friends", ((TextView) editor.findViewById(R.id.group_name)).getText().toString());
	}
}
