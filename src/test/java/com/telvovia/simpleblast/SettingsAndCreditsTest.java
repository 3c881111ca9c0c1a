/*
 * Checks the settings screen and the credit purchase screen for a signed-in user. The profile rows
 * come from the backend user; phone and time-zone changes go to the backend and are also kept
 * locally through UserManager; credits are bought only once the payment service reports a payment.
 * Payment is swapped by setting PaymentService's static instance field, and after each test it is
 * set to a new PaymentService so that a paying override does not leak into later tests. Preference
 * taps call the preference's own click listener and then idle().
 */
package com.telvovia.simpleblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.telvovia.simpleblast.Activities.CreditsBuyActivity;
import com.telvovia.simpleblast.Activities.SettingsActivity;
import com.telvovia.simpleblast.Managers.UserManager;
import com.telvovia.simpleblast.Payment.PaymentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class SettingsAndCreditsTest extends AppTest {

	private backend.BackendServer.User user;

	@Before
	public void signIn() throws Exception {
		user = signedInUser();
	}

	@After
	public void unpaid() {
		ReflectionHelpers.setStaticField(PaymentService.class, "instance", new PaymentService());
	}

	private String title(SettingsActivity settings, String key) {
		return settings.findPreference(key).getTitle().toString();
	}

	private void tap(SettingsActivity settings, String key) {
		Preference preference = settings.findPreference(key);
		// Works only for preferences that have a click listener set; a null listener would throw
		// here.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		idle();
	}

	@Test
	public void settingsShowProfileAndRefreshCredits() {
		SettingsActivity settings = start(SettingsActivity.class);
		assertEquals("Settings", settings.getActionBar().getTitle().toString());
		assertEquals("Ann Lee", title(settings, "settings_name"));
		assertEquals("ann@example.com", title(settings, "settings_email"));
		assertEquals("(555) 123-4567", title(settings, "settings_phone"));
		assertEquals("Eastern Time", title(settings, "setttings_timezone"));
		assertEquals("Credits left: 10", title(settings, "settings_credits_left"));

		// Only the backend changes; the row shows 42 only after it is tapped, so a tap fetches the
		// balance again.
		user.balance = 42;
		tap(settings, "settings_credits_left");
		assertEquals("Credits left: 42", title(settings, "settings_credits_left"));
	}

	@Test
	public void changePhoneSendsValidNumberAndRefusesInvalidOne() {
		SettingsActivity settings = start(SettingsActivity.class);
		tap(settings, "settings_phone");
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		EditText input = dialog.getCustomView().findViewById(R.id.editText);

		// "12" is refused with the invalid-phone error and the backend phone is left as it was.
		input.setText("12");
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		idle();
		assertEquals(context.getString(R.string.error_invalid_phone), ((TextInputLayout) dialog.getCustomView().findViewById(R.id.error_text)).getError().toString());
		assertEquals("(555) 123-4567", user.phone);

		// Ten digits are stored formatted as "(555) 987-6543" on the backend, in the row title and
		// at index 2 of the local user info.
		input.setText("5559876543");
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		idle();
		assertEquals("(555) 987-6543", user.phone);
		assertEquals("(555) 987-6543", title(settings, "settings_phone"));
		assertEquals("(555) 987-6543", UserManager.GetUserInfo(context).get(2));

		// Coming back to the screen sends the number no more.
		user.phone = "(555) 000-1111";
		// If resuming sent the screen's number again, the backend value set just above would be
		// overwritten; it stays as set.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(settings);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(settings);
		idle();
		assertEquals("(555) 000-1111", user.phone);
	}

	@Test
	public void changeTimeZoneSendsAndStoresIt() {
		SettingsActivity settings = start(SettingsActivity.class);
		tap(settings, "setttings_timezone");
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		// Choosing item 2, "Pacific Time", by calling the dialog's selection callback directly;
		// the backend gets the code "20800", and index 3 of the local info gets the label.
		dialog.onItemSelected(dialog, new View(context), 2, "Pacific Time", false);
		idle();

		assertEquals("20800", user.timeZone);
		assertEquals("Pacific Time", title(settings, "setttings_timezone"));
		assertEquals("Pacific Time", UserManager.GetUserInfo(context).get(3));
	}

	@Test
	public void buyingCreditsNeedsAPaidPayment() {
		CreditsBuyActivity buy = start(CreditsBuyActivity.class);
		// The plain payment service does not report a payment, so nothing is bought and the
		// balance stays 10.
		buy.findViewById(R.id.buy_button).performClick();
		idle();
		assertEquals("The payment did not go through. No credits were bought.", SendBlastTest.snackbarText(buy));
		assertEquals(10, user.balance);

		// This override reports a non-empty payment result for any package, which the purchase
		// treats as paid.
		ReflectionHelpers.setStaticField(PaymentService.class, "instance", new PaymentService() {
			@Override
			public String pay(Context context, String packageName, String price) {
				return "paid-" + packageName;
			}
		});
		android.widget.ListView list = buy.findViewById(R.id.credits_list);
		// Selecting row 1 checks it and unchecks row 0, so one package is chosen at a time; buying
		// it takes 10 credits to 260, a gain of 250.
		list.performItemClick(list.getChildAt(1), 1, 1);
		idle();
		assertTrue(((android.widget.CheckedTextView) list.getChildAt(1).findViewById(R.id.check_item)).isChecked());
		assertFalse(((android.widget.CheckedTextView) list.getChildAt(0).findViewById(R.id.check_item)).isChecked());
		buy.findViewById(R.id.buy_button).performClick();
		idle();

		assertEquals(260, user.balance);
		// The drawer header's credit label is expected to show the new balance as well.
		View header = ((NavigationView) buy.findViewById(R.id.nav_view)).getHeaderView(0);
		assertEquals("260", ((TextView) header.findViewById(R.id.user_credits)).getText().toString());
	}
}
