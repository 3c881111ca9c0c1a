/*
 * Drives the group editor end to end: creating a group from address book contacts, editing a group
 * pulled from the backend, and refusing bad names. Each saved change is checked on the device
 * through GroupManager and on the backend after starting GroupsActivity, which syncs. Contact
 * picking runs through AddContactsActivity, whose result intent is started back into a new editor
 * instance.
 */
package com.telvovia.simpleblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvovia.simpleblast.Activities.AddContactsActivity;
import com.telvovia.simpleblast.Activities.GroupsActivity;
import com.telvovia.simpleblast.Activities.GroupsAddActivity;
import com.telvovia.simpleblast.Managers.GroupManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GroupEditorTest extends AppTest {

	private backend.BackendServer.User user;

	@Before
	public void signIn() throws Exception {
		user = signedInUser();
	}

	/**
	 * Opens the name dialog, types the name and confirms; idle() runs the work the confirm posts
	 * to the main looper.
	 */
	private void rename(GroupsAddActivity editor, String name) {
		editor.findViewById(R.id.edit_group_name).performClick();
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.getCustomView().findViewById(R.id.editText)).setText(name);
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		idle();
	}

	@Test
	public void createGroupFromTheAddressBook() {
		addressbook.AddressBookProvider book = addressBook();
		book.add("Bob Stone", "(555) 444-5555", null);
		book.add("Carla Diaz", "(555) 666-7777", null);
		book.add("Dan Fox", "(555) 222-3333", null);

		// The removeTempImage extra opens the editor for a new group.
		GroupsAddActivity editor = start(GroupsAddActivity.class, new Intent(context, GroupsAddActivity.class).putExtra("removeTempImage", true));
		editor.findViewById(R.id.fab).performClick();
		idle();
		// Item 0 of the source dialog leads to the address book picker started next.
		chooseInDialog(0);
		AddContactsActivity picker = start(AddContactsActivity.class, nextStarted(editor));
		ListView contacts = picker.findViewById(R.id.add_contacts_list);
		// Each of the three address book contacts gets a row.
		assertEquals(3, contacts.getAdapter().getCount());
		android.view.View bob = contacts.getChildAt(0);
		// The first row shows its letter header, "B" for Bob Stone.
		assertTrue(bob.findViewById(R.id.contact_letter).isShown());
		assertEquals("B", ((TextView) bob.findViewById(R.id.contact_letter)).getText().toString());
		// The search view lives in a private field, so it is read by reflection.
		androidx.appcompat.widget.SearchView search = org.robolectric.util.ReflectionHelpers.getField(picker, "searchView");
		search.setQuery("dan", false);
		// "dan" matches only Dan Fox, so the match ignores case.
		assertEquals(1, contacts.getAdapter().getCount());
		search.setQuery("", false);
		shadowOf(picker).clickMenuItem(R.id.main_menu_all);
		// Select all then select none leaves nothing picked, so the two clicks below are the only
		// picks.
		shadowOf(picker).clickMenuItem(R.id.main_menu_none);
		idle();
		bob = contacts.getChildAt(0);
		bob.performClick();
		idle();
		// Child 1 of the flip view is the picked face.
		assertEquals(1, ((eu.davidea.flipview.FlipView) bob.findViewById(R.id.icon_flip_view)).getDisplayedChild());
		// Row 2 is Dan Fox, so the group gets Bob Stone and Dan Fox.
		contacts.getChildAt(2).performClick();
		shadowOf(picker).clickMenuItem(R.id.main_menu_save);

		editor = start(GroupsAddActivity.class, nextStarted(picker));
		// The count label has a leading space before the number.
		assertEquals(" 2", ((TextView) editor.findViewById(R.id.recipient_count)).getText().toString());
		rename(editor, "Friends");
		shadowOf(editor).clickMenuItem(R.id.main_menu_done);
		idle();
		assertTrue(editor.isFinishing());

		GroupsActivity groups = start(GroupsActivity.class);
		assertEquals(1, GroupManager.LoadAllGroupsToDisplay(context).size());
		backend.BackendServer.Group saved = backend.groupsOf(user).get(0);
		assertEquals("Friends", saved.title);
		// live() holds the recipients the backend keeps for the group, in the order they were
		// picked.
		assertEquals(2, saved.live().size());
		assertEquals("Bob Stone", saved.live().get(0).name);
		assertEquals("Dan Fox", saved.live().get(1).name);
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void contactsWithoutANameOrAReadablePhotoShowAndJoinAGroup() {
		addressbook.AddressBookProvider book = addressBook();
		// One contact has an empty name and the other has photo bytes that are not a valid image;
		// both must still list and be pickable.
		book.add("", "(555) 444-5555", null);
		book.add("Carla Diaz", "(555) 666-7777", new byte[] { 1, 2, 3 });

		GroupsAddActivity editor = start(GroupsAddActivity.class, new Intent(context, GroupsAddActivity.class).putExtra("removeTempImage", true));
		editor.findViewById(R.id.fab).performClick();
		idle();
		chooseInDialog(0);
		AddContactsActivity picker = start(AddContactsActivity.class, nextStarted(editor));
		ListView contacts = picker.findViewById(R.id.add_contacts_list);
		assertEquals(2, contacts.getChildCount());
		// An empty name gives an empty letter header rather than a failure.
		assertEquals("", ((TextView) contacts.getChildAt(0).findViewById(R.id.contact_letter)).getText().toString());
		assertEquals("C", ((TextView) contacts.getChildAt(1).findViewById(R.id.contact_letter)).getText().toString());
		assertTrue(contacts.getChildAt(1).findViewById(R.id.contact_letter).isShown());
		contacts.getChildAt(1).performClick();
		shadowOf(picker).clickMenuItem(R.id.main_menu_save);

		editor = start(GroupsAddActivity.class, nextStarted(picker));
		rename(editor, "Friends");
		shadowOf(editor).clickMenuItem(R.id.main_menu_done);
		idle();
		start(GroupsActivity.class);
		assertEquals("Carla Diaz", backend.groupsOf(user).get(0).live().get(0).name);
	}

	private GroupsAddActivity editSynced(backend.BackendServer.Group group) {
		// The backend copy's timestamp is moved back 60 before the after-login sync pulls the
		// group onto the device, which editSynced then opens by id.
		group.timestamp -= 60;
		com.telvovia.simpleblast.Helpers.Constants.setNeedToSyncGroupsAfterLogin(true);
		start(GroupsActivity.class);
		return start(GroupsAddActivity.class, new Intent(context, GroupsAddActivity.class).putExtra("groupID", String.valueOf(group.id)));
	}

	@Test
	public void editGroupRenamesAndRemovesARecipient() {
		addressBook();
		backend.BackendServer.Group work = backend.addGroup(user, "Work", "Carl", "(555) 444-5555", "Dana", "(555) 666-7777", "Eve", "(555) 888-9999");
		GroupsAddActivity editor = editSynced(work);
		ListView recipients = editor.findViewById(R.id.contacts_list);
		assertEquals(3, recipients.getAdapter().getCount());
		assertEquals(3, recipients.getChildCount());

		rename(editor, "Team");
		// Row 0 is Carl, so removing it leaves Dana first.
		recipients.setItemChecked(0, true);
		GroupsTest.clickActionModeItem(recipients, R.id.menu_delete_btn);
		idle();
		assertEquals(2, recipients.getAdapter().getCount());
		// Back from another screen, as after picking a photo, the removed recipient stays removed.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(editor);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(editor);
		idle();
		assertEquals(2, recipients.getAdapter().getCount());
		shadowOf(editor).clickMenuItem(R.id.main_menu_done);
		idle();
		assertTrue(editor.isFinishing());

		start(GroupsActivity.class);
		assertEquals("Team", GroupManager.LoadAllGroupsToDisplay(context).get(0).GetGroupTitle());
		assertEquals("Team", work.title);
		assertEquals(2, work.live().size());
		assertEquals("Dana", work.live().get(0).name);
	}

	@Test
	public void emptyOrUsedNameIsRefusedAndUnsavedChangesAskToDiscard() {
		addressBook();
		backend.BackendServer.Group work = backend.addGroup(user, "Work", "Carl", "(555) 444-5555");
		backend.addGroup(user, "Family", "Bob", "(555) 222-3333");
		GroupsAddActivity editor = editSynced(work);

		// A name of only whitespace counts as empty.
		rename(editor, " ");
		shadowOf(editor).clickMenuItem(R.id.main_menu_done);
		idle();
		assertEquals("Group name is empty.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		// "family" is refused because it matches Family when case is ignored, and the editor stays
		// open.
		rename(editor, "family");
		shadowOf(editor).clickMenuItem(R.id.main_menu_done);
		idle();
		assertEquals("Group already exists. Please enter a different group name.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(false, editor.isFinishing());

		editor.onBackPressed();
		MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("Confirm Navigation", confirm.getTitleView().getText().toString());
		// The negative button discards the unsaved rename, so the backend title stays Work.
		confirm.getActionButton(DialogAction.NEGATIVE).performClick();
		assertTrue(editor.isFinishing());
		assertEquals("Work", work.title);
	}
}
