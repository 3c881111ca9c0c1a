/*
 * Checks GroupManager's name rules for new groups: names are trimmed, an existing name is refused
 * even in another case, a blank name is refused, and a refused group stores nothing.
 */
package com.telvovia.simpleblast;

import static org.junit.Assert.assertEquals;

import com.telvovia.simpleblast.Helpers.ResponseHelper.ResponseStatus;
import com.telvovia.simpleblast.Managers.GroupManager;
import com.telvovia.simpleblast.Models.Contact;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class GroupRulesTest extends AppTest {

	@Test
	public void newGroupNeedsANameNotUsedByAnotherGroup() throws Exception {
		signedInUser();
		ArrayList recipients = new ArrayList(Arrays.asList(new Contact("Bob", "(555) 222-3333"), new Contact("Carl", "(555) 444-5555")));

		// " Family " is stored trimmed, as the title check below shows.
		assertEquals(ResponseStatus.Ok.getCode(), GroupManager.AddNewGroup(context, " Family ", recipients, new ArrayList()));
		assertEquals(ResponseStatus.AlreadyExist.getCode(), GroupManager.AddNewGroup(context, "FAMILY", new ArrayList(), new ArrayList()));
		assertEquals(ResponseStatus.GroupNameIsEmpty.getCode(), GroupManager.AddNewGroup(context, "  ", new ArrayList(), new ArrayList()));

		assertEquals(1, GroupManager.LoadAllGroupsToDisplay(context).size());
		assertEquals("Family", GroupManager.LoadAllGroupsToDisplay(context).get(0).GetGroupTitle());
		// The first local group has ID "0" and keeps both contacts.
		assertEquals(2, GroupManager.GetGroupContactsCount(context, "0"));
	}
}
