/*
 * Exercises the blast-sending screen against the test backend. Each test signs in, adds a group
 * with two recipients, opens SendBlastActivity by that group's id, works its preferences and
 * dialogs, presses send and checks the backend's blasts and the user's balance. Taps go through
 * onPreferenceTreeClick and choices through chooseInDialog, each followed by idle() so that
 * dialogs and queued work are done before any assert. The tests expect blast index 0 to be the one
 * the screen works on: it stays "draft" until a send succeeds. The last test sends the app to a
 * closed local port through the simpleblast.server property to make loading and sending fail.
 */
package com.telvovia.simpleblast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.telvovia.simpleblast.Activities.SendBlastActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class SendBlastTest extends AppTest {

	/**
	 * Backend records that tests change directly, for example the balance, to alter what the
	 * screen loads.
	 */
	private backend.BackendServer.User user;
	private backend.BackendServer.Group group;

	@Before
	public void signInWithGroup() throws Exception {
		user = signedInUser();
		group = backend.addGroup(user, "Work", "Carl", "(555) 444-5555", "Dana", "(555) 666-7777");
	}

	private SendBlastActivity open() {
		// The group id goes in as a string extra.
		Intent intent = new Intent(context, SendBlastActivity.class).putExtra("groupID", String.valueOf(group.id));
		return start(SendBlastActivity.class, intent);
	}

	private Preference pref(SendBlastActivity activity, String key) {
		return activity.findPreference(key);
	}

	private void tap(SendBlastActivity activity, String key) {
		// The preference click is called directly, as a tap on the screen would call it.
		activity.onPreferenceTreeClick(activity.getPreferenceScreen(), pref(activity, key));
		idle();
	}

	private void choose(int index) {
		chooseInDialog(index);
	}

	private void send(SendBlastActivity activity) {
		// Sending is the action_send menu item; idle() lets the request finish before asserting.
		shadowOf(activity).clickMenuItem(R.id.action_send);
		idle();
	}

	@Test
	public void sendNowChargesTheGroupsRecipients() {
		SendBlastActivity activity = open();
		assertEquals("Send Blast", activity.getActionBar().getTitle().toString());
		assertEquals("Work", pref(activity, "settings_title").getTitle().toString());
		// Two recipients against the signed-in user's 10 credits; a send then leaves 10 - 2 = 8.
		assertEquals("2 of 10", pref(activity, "settings_credits").getSummary().toString());

		send(activity);

		assertEquals("Blast is successfully sent.", ShadowToast.getTextOfLatestToast());
		assertEquals(8, user.balance);
		assertEquals("sent", backend.blasts.get(0).status);
	}

	@Test
	public void scheduleWeeklyBlastSendsItsSchedule() {
		SendBlastActivity activity = open();
		tap(activity, "settings_delivery");
		// Item 1 of the delivery dialog is Schedule, as the summary assert shows.
		choose(1);
		assertEquals("Schedule", pref(activity, "settings_delivery").getSummary().toString());

		tap(activity, "settings_date");
		// The picker is a DialogFragment tagged "SUBLIME_PICKER" in the framework fragment
		// manager; tomorrow is chosen so the scheduled time lies ahead.
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("SUBLIME_PICKER")).getDialog();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		((SwitchPreference) pref(activity, "settings_frequency")).setChecked(true);
		idle();
		// With the frequency switch on, recurring type 1 is weekly, and sending without weekdays
		// gets a snackbar refusal.
		tap(activity, "settings_recurring_type");
		choose(1);
		send(activity);
		assertEquals("Please choose week days for weekly recurring blast.", snackbarText(activity));

		tap(activity, "settings_days");
		MaterialDialog days = (MaterialDialog) ShadowDialog.getLatestDialog();
		// Picking indices 0 and 2 gives the summary "2 days selected" and the seven-day array true
		// at positions 0 and 2.
		days.setSelectedIndices(new Integer[] { 0, 2 });
		days.getActionButton(DialogAction.POSITIVE).performClick();
		idle();
		assertEquals("2 days selected", pref(activity, "settings_days").getSummary().toString());
		send(activity);

		backend.BackendServer.Blast blast = backend.blasts.get(0);
		assertEquals("scheduled", blast.status);
		assertTrue(blast.scheduled);
		// Both values are 1: the switch is on and weekly was item 1.
		assertEquals(1, blast.frequency);
		assertEquals(1, blast.typeRecurring);
		assertArrayEquals(new boolean[] { true, false, true, false, false, false, false }, blast.weekdays);
		assertEquals(android.text.format.DateFormat.format("MMM dd, yyyy", tomorrow).toString(), blast.scheduleDate);
	}

	@Test
	public void pastTimeOrTooFewCreditsAreRefused() {
		SendBlastActivity activity = open();
		tap(activity, "settings_delivery");
		choose(1);
		tap(activity, "settings_time");
		android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("SUBLIME_PICKER")).getDialog();
		// Midnight, 0:00, on the default date is already past, so sending is refused.
		picker.updateTime(0, 0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		send(activity);
		assertEquals("Scheduled Blast time must be in the future.", snackbarText(activity));

		// The balance drops below the two recipients, and a new screen is opened so it loads that
		// balance; the refusal leaves the blast a draft and the balance at 1.
		user.balance = 1;
		activity = open();
		send(activity);
		assertEquals("Not enough credits to send blast.", snackbarText(activity));
		assertEquals("draft", backend.blasts.get(0).status);
		assertEquals(1, user.balance);
	}

	@Test
	public void titleChangesAndBlankTitleIsRefused() {
		SendBlastActivity activity = open();
		tap(activity, "settings_title");
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		EditText input = dialog.getCustomView().findViewById(R.id.editText);

		// A title of a single space counts as blank and gets the required-title error.
		input.setText(" ");
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		assertEquals(context.getString(R.string.error_blast_title_required), ((TextInputLayout) dialog.getCustomView().findViewById(R.id.error_text)).getError().toString());

		input.setText("Team news");
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		assertEquals("Team news", pref(activity, "settings_title").getTitle().toString());
		send(activity);
		assertEquals("Team news", backend.blasts.get(0).title);
	}

	@Test
	public void aBlastThatFailsToLoadOrToSendSaysSoAndChargesNothing() throws Exception {
		// The real server address, kept so it can be put back.
		String server = System.getProperty("simpleblast.server");
		String closed;
		// Port 0 lets the system pick a free port; the socket closes when the try ends, leaving an
		// address nothing listens on.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			closed = "http://127.0.0.1:" + socket.getLocalPort();
		}
		System.setProperty("simpleblast.server", closed);
		SendBlastActivity activity = open();
		assertEquals("Blast is not loaded. Please try again later.", snackbarText(activity));
		// With loading failed, sending records no blast.
		send(activity);
		assertEquals(0, backend.blasts.size());

		// The screen loads from the working server, then the address is swapped before send, so
		// only the send fails: no toast, and the balance stays 10.
		System.setProperty("simpleblast.server", server);
		activity = open();
		System.setProperty("simpleblast.server", closed);
		send(activity);
		assertEquals("Blast is not sent. Please try again later.", snackbarText(activity));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(10, user.balance);
	}

	/**
	 * Returns null when no snackbar is showing; SettingsAndCreditsTest uses it as well.
	 */
	static String snackbarText(android.app.Activity activity) {
		android.widget.TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
		return text == null ? null : text.getText().toString();
	}
}
