/*
 * Covers the groups screen: the grid and drawer header, the after-login sync with the backend, the
 * dialog opened by tapping a group, multi-select delete, and drawer navigation and log out. Groups
 * are seeded either on the backend, then pulled by starting GroupsActivity with the sync flag on,
 * or locally through GroupManager. clickActionModeItem is shared with GroupEditorTest to tap
 * action bar items during multi-select.
 */
package com.telvovia.simpleblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.telvovia.simpleblast.Activities.CreditsBuyActivity;
import com.telvovia.simpleblast.Activities.GroupsActivity;
import com.telvovia.simpleblast.Activities.GroupsAddActivity;
import com.telvovia.simpleblast.Activities.HistoryActivity;
import com.telvovia.simpleblast.Activities.LoginActivity;
import com.telvovia.simpleblast.Activities.SendBlastActivity;
import com.telvovia.simpleblast.Activities.SettingsActivity;
import com.telvovia.simpleblast.Helpers.Constants;
import com.telvovia.simpleblast.Managers.GroupManager;
import com.telvovia.simpleblast.Managers.UserManager;
import com.telvovia.simpleblast.Models.Contact;
import com.telvovia.simpleblast.Models.Group;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

public class GroupsTest extends AppTest {

	private backend.BackendServer.User user;

	@Before
	public void signIn() throws Exception {
		// Granted before sign in so that screens reading contacts get them without a prompt.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		user = signedInUser();
	}

	private GridView grid(GroupsActivity activity) {
		return activity.findViewById(R.id.groups_grid);
	}

	private Group cell(GroupsActivity activity, int position) {
		return (Group) grid(activity).getAdapter().getItem(position);
	}

	/** Taps an item of the action bar that a list shows while items are selected. */
	static void clickActionModeItem(android.widget.AbsListView list, int itemId) {
		// AbsListView keeps the live action mode and the multi-choice callback in private fields;
		// reading them lets the test call the callback as a tap on the action bar item would.
		android.view.ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		android.view.ActionMode.Callback callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
		callback.onActionItemClicked(mode, mode.getMenu().findItem(itemId));
	}

	@Test
	public void groupsScreenShowsStoredGroupsAndTheUserInTheHeader() {
		GroupManager.AddNewGroup(context, "Family", new ArrayList(Arrays.asList(new Contact("Bob", "(555) 222-3333"))), new ArrayList());
		GroupsActivity groups = start(GroupsActivity.class);

		assertEquals(1, grid(groups).getAdapter().getCount());
		assertEquals("Family", cell(groups, 0).GetGroupTitle());
		View header = ((NavigationView) groups.findViewById(R.id.nav_view)).getHeaderView(0);
		assertEquals("Ann Lee", ((TextView) header.findViewById(R.id.user_name)).getText().toString());
		assertEquals("ann@example.com", ((TextView) header.findViewById(R.id.user_email)).getText().toString());
		// The header shows the signed-in user's name, email and credits, which are 10.
		assertEquals("10", ((TextView) header.findViewById(R.id.user_credits)).getText().toString());
	}

	@Test
	public void syncAfterLoginPullsServerGroupsAndPushesLocalOnes() {
		backend.addGroup(user, "Work", "Carl", "(555) 444-5555", "Dana", "(555) 666-7777");
		GroupManager.AddNewGroup(context, "Family", new ArrayList(Arrays.asList(new Contact("Bob", "(555) 222-3333"))), new ArrayList());
		Constants.setNeedToSyncGroupsAfterLogin(true);

		GroupsActivity groups = start(GroupsActivity.class);

		// The local Family and the pulled Work are both listed, Family first.
		assertEquals(2, grid(groups).getAdapter().getCount());
		assertEquals("Family", cell(groups, 0).GetGroupTitle());
		assertEquals("Work", cell(groups, 1).GetGroupTitle());
		assertEquals(2, GroupManager.GetGroupContactsCount(context, cell(groups, 1).GetGroupID()));
		assertEquals(2, backend.groupsOf(user).size());
		// The local group is pushed as the backend's second group, after Work.
		backend.BackendServer.Group pushed = backend.groupsOf(user).get(1);
		assertEquals("Family", pushed.title);
		assertEquals("Bob", pushed.live().get(0).name);
		// The local group takes the id the backend gave it.
		assertEquals(String.valueOf(pushed.id), cell(groups, 0).GetGroupID());
	}

	@Test
	public void aGroupWithAnEmptyTitleIsListedWithoutALetter() {
		backend.addGroup(user, "", "Carl", "(555) 444-5555");
		Constants.setNeedToSyncGroupsAfterLogin(true);
		GroupsActivity groups = start(GroupsActivity.class);
		assertEquals("", cell(groups, 0).GetGroupTitle());
		// An empty title gives an empty letter instead of a failure.
		assertEquals("", ((TextView) grid(groups).getChildAt(0).findViewById(R.id.grid_item_letter)).getText().toString());

		com.telvovia.simpleblast.Activities.BlastToAllActivity blast = start(com.telvovia.simpleblast.Activities.BlastToAllActivity.class);
		// The same group still gets a row on the blast screen.
		assertEquals(1, ((android.widget.ListView) blast.findViewById(R.id.groups)).getChildCount());
	}

	@Test
	public void groupDialogSendsEditsOrAsksForContacts() {
		backend.addGroup(user, "Work", "Carl", "(555) 444-5555");
		backend.addGroup(user, "Empty");
		Constants.setNeedToSyncGroupsAfterLogin(true);
		GroupsActivity groups = start(GroupsActivity.class);

		// As the assertions show, position 1 holds Work, which has a contact, and position 0 holds
		// Empty.
		grid(groups).performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.send_but).performClick();
		Intent send = nextStarted(groups);
		assertEquals(SendBlastActivity.class.getName(), send.getComponent().getClassName());
		assertEquals(cell(groups, 1).GetGroupID(), send.getStringExtra("groupID"));

		grid(groups).performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.edit_but).performClick();
		Intent edit = nextStarted(groups);
		assertEquals(GroupsAddActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(cell(groups, 1).GetGroupID(), edit.getStringExtra("groupID"));

		grid(groups).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.send_but).performClick();
		// Sending to the empty group starts no screen and shows a snackbar once the looper runs.
		assertEquals(null, nextStarted(groups));
		idle();
		assertEquals("Group is empty", SendBlastTest.snackbarText(groups));
	}

	@Test
	public void deletingSelectedGroupsRemovesThemHereAndOnTheServer() {
		backend.addGroup(user, "Work", "Carl", "(555) 444-5555");
		// Local exists before the sync, so the sync pushes it; Unsynced is added after the sync
		// and exists only on the device.
		GroupManager.AddNewGroup(context, "Local", new ArrayList(), new ArrayList());
		Constants.setNeedToSyncGroupsAfterLogin(true);
		start(GroupsActivity.class);
		GroupManager.AddNewGroup(context, "Unsynced", new ArrayList(), new ArrayList());
		GroupsActivity groups = start(GroupsActivity.class);
		assertEquals(3, grid(groups).getAdapter().getCount());

		// Positions 1 and 2 are Work and Unsynced, as Local alone remains afterwards.
		grid(groups).setItemChecked(2, true);
		grid(groups).setItemChecked(1, true);
		clickActionModeItem(grid(groups), R.id.menu_delete_btn);
		idle();

		assertEquals(1, grid(groups).getAdapter().getCount());
		assertEquals("Local", cell(groups, 0).GetGroupTitle());
		// Work is marked deleted on the backend, while the pushed Local stays.
		assertTrue(backend.groupsOf(user).get(0).deleted);
		assertFalse(backend.groupsOf(user).get(1).deleted);
	}

	@Test
	public void drawerOpensScreensAndLogsOut() {
		GroupsActivity groups = start(GroupsActivity.class);
		NavigationView nav = groups.findViewById(R.id.nav_view);
		// screens[i] is the activity expected from menu item items[i].
		Class[] screens = { HistoryActivity.class, CreditsBuyActivity.class, SettingsActivity.class };
		int[] items = { R.id.nav_history, R.id.nav_credits_buy, R.id.nav_settings };
		for (int i = 0; i < items.length; i++) {
			nav.getMenu().performIdentifierAction(items[i], 0);
			assertEquals(screens[i].getName(), nextStarted(groups).getComponent().getClassName());
		}

		// Log out is checked from the settings screen and from the groups screen; after both the
		// user is no longer authorized.
		logsOutToLoginAlone(start(SettingsActivity.class));
		logsOutToLoginAlone(groups);
		assertFalse(UserManager.IsUserAuthorized(context));
	}

	private void logsOutToLoginAlone(android.app.Activity screen) {
		((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
		// Log out opens login with FLAG_ACTIVITY_CLEAR_TASK and finishes the current screen.
		android.content.Intent login = nextStarted(screen);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Masking keeps only the clear-task bit, so other flags on the intent do not matter.
		assertEquals(android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
		assertTrue(screen.isFinishing());
	}
}
