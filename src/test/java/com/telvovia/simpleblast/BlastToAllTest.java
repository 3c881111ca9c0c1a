/*
 * Checks the screen that blasts either to every group or to recipients picked group by group. The
 * groups come from the backend through the after-login sync that starting GroupsActivity runs.
 * Each path is judged by the credits summary the send screen shows; the picked path is also judged
 * by the recipient ids it passes on and by the blast the backend records.
 */
package com.telvovia.simpleblast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telvovia.simpleblast.Activities.BlastToAllActivity;
import com.telvovia.simpleblast.Activities.BlastToAllSelectContactsActivity;
import com.telvovia.simpleblast.Activities.GroupsActivity;
import com.telvovia.simpleblast.Activities.SendBlastActivity;
import com.telvovia.simpleblast.Helpers.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BlastToAllTest extends AppTest {

	/**
	 * Opens the send screen with the given intent and reads the summary of its credits preference
	 * once start() has idled the main looper.
	 */
	private String quote(Intent intent) {
		SendBlastActivity send = start(SendBlastActivity.class, intent);
		return send.findPreference("settings_credits").getSummary().toString();
	}

	@Test
	public void blastAllQuotesEveryGroupAndBlastSelectedQuotesThePickedRecipients() throws Exception {
		addressBook();
		backend.BackendServer.User user = signedInUser();
		backend.addGroup(user, "Work", "Carl", "(555) 444-5555", "Dana", "(555) 666-7777");
		backend.addGroup(user, "Family", "Bob", "(555) 222-3333");
		// Set after signedInUser because AppTest's setup turns this flag off; with it on, starting
		// GroupsActivity pulls both backend groups onto the device before the blast screen loads
		// them.
		Constants.setNeedToSyncGroupsAfterLogin(true);
		start(GroupsActivity.class);

		BlastToAllActivity blast = start(BlastToAllActivity.class);
		blast.findViewById(R.id.button_blast_selected).performClick();
		// With nothing picked yet, blasting to selected recipients shows a dialog asking for
		// recipients instead of opening the send screen.
		assertEquals("Select Recipients", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

		blast.findViewById(R.id.button_blast_all).performClick();
		// 3 counts Carl and Dana of Work plus Bob of Family; 10 is the signed-in user's credits,
		// as the drawer header in GroupsTest shows.
		assertEquals("3 of 10", quote(nextStarted(blast)));

		ListView groups = blast.findViewById(R.id.groups);
		groups.performItemClick(null, 1, 1);
		// The group's contacts are picked through startActivityForResult, so the picker is started
		// by hand and its result is fed back below.
		Intent pick = shadowOf(blast).getNextStartedActivityForResult().intent;
		BlastToAllSelectContactsActivity select = start(BlastToAllSelectContactsActivity.class, pick);
		ListView contacts = select.findViewById(R.id.contacts_list);
		// Checks the second contact of the opened group; the last assertion shows this is Dana.
		contacts.performItemClick(contacts.getChildAt(1), 1, 1);
		shadowOf(select).clickMenuItem(R.id.main_menu_save);
		shadowOf(blast).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());

		blast.findViewById(R.id.button_blast_selected).performClick();
		Intent selected = nextStarted(blast);
		assertEquals(1, selected.getIntegerArrayListExtra("recipientIds").size());
		assertEquals("1 of 10", quote(selected));
		// The blast-all quote recorded the backend's first blast, so index 1 is the one for the
		// picked recipients.
		assertEquals("Dana", backend.blasts.get(1).recipients.get(0).name);
	}
}
