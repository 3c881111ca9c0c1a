/*
 * Sends two blasts through BlastsController, one to each backend group, then checks the history
 * screen. The list puts the newest blast first, and tapping an item opens a dialog listing
 * recipients and their status. Its positive button resends the blast and its negative button
 * deletes it here and on the backend.
 */
package com.telvovia.simpleblast;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.telvovia.simpleblast.Activities.HistoryActivity;
import com.telvovia.simpleblast.Activities.SendBlastActivity;
import com.telvovia.simpleblast.Controllers.BlastsController;
import com.telvovia.simpleblast.Models.HistoryItem;
import com.telvovia.simpleblast.Models.HistoryItemRecipient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class HistoryTest extends AppTest {

	@Test
	public void historyListsSentBlastsWithDetailsDeleteAndResend() throws Exception {
		backend.BackendServer.User user = signedInUser();
		backend.BackendServer.Group work = backend.addGroup(user, "Work", "Carl", "(555) 444-5555", "Dana", "(555) 666-7777");
		backend.BackendServer.Group family = backend.addGroup(user, "Family", "Bob", "(555) 222-3333");
		// Each blast is sent and then confirmed, so it is stored as sent; Work goes first and
		// Family second.
		BlastsController.ConfirmBlastSending(context, BlastsController.SendBlast(context, 0, work.id, new ArrayList(), false));
		BlastsController.ConfirmBlastSending(context, BlastsController.SendBlast(context, 0, family.id, new ArrayList(), false));

		HistoryActivity history = start(HistoryActivity.class);
		ListView list = history.findViewById(R.id.history_list);
		assertEquals(2, list.getAdapter().getCount());
		HistoryItem newest = (HistoryItem) list.getAdapter().getItem(0);
		assertEquals("Family", newest.getTitle());
		// Family was sent last, so it is first; its single recipient gives "1 recipients, sent".
		assertEquals("1 recipients, sent", newest.getBlastDetails());
		assertEquals("Work", ((HistoryItem) list.getAdapter().getItem(1)).getTitle());

		list.performItemClick(null, 1, 1);
		idle();
		AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter recipients = details.getListView().getAdapter();
		// Position 1 is the Work blast, with Carl and Dana.
		assertEquals(2, recipients.getCount());
		HistoryItemRecipient carl = (HistoryItemRecipient) recipients.getItem(0);
		assertEquals("Carl", carl.getFullName());
		assertEquals("Sent", carl.getStatus());

		// Resend opens the send screen with the Work blast's id and group id.
		details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent resend = nextStarted(history);
		assertEquals(SendBlastActivity.class.getName(), resend.getComponent().getClassName());
		assertEquals(backend.blasts.get(0).id, resend.getIntExtra("blastId", 0));
		assertEquals(String.valueOf(work.id), resend.getStringExtra("groupID"));

		list.performItemClick(null, 0, 0);
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("removed", backend.blasts.get(1).status);
	}
}
