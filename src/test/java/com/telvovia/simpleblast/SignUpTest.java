/*
 * Drives sign-up and the terms dialog. fill() types all five fields, presses sign up and runs
 * idle(); each test then looks at the backend's users, the local UserManager state, the next
 * started activity or a dialog. The tests cover the default time zone, refusal of a bad email, the
 * dialog for an email already in use, field errors and focus as fields are left, and the terms
 * text loaded into a WebView, including a load that finishes after the dialog is closed.
 */
package com.telvovia.simpleblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telvovia.simpleblast.Activities.GroupsActivity;
import com.telvovia.simpleblast.Activities.LoginActivity;
import com.telvovia.simpleblast.Activities.SignUpActivity;
import com.telvovia.simpleblast.Managers.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SignUpTest extends AppTest {

	/**
	 * Last name and password are fixed; first name, email and phone vary between calls.
	 */
	private void fill(SignUpActivity signUp, String firstName, String email, String phone) {
		((EditText) signUp.findViewById(R.id.fist_name)).setText(firstName);
		((EditText) signUp.findViewById(R.id.last_name)).setText("Lee");
		((EditText) signUp.findViewById(R.id.email)).setText(email);
		((EditText) signUp.findViewById(R.id.password)).setText("secret");
		((EditText) signUp.findViewById(R.id.phone)).setText(phone);
		signUp.findViewById(R.id.signup_button).performClick();
		idle();
	}

	@Test
	public void signUpCreatesTheAccountAndOpensGroups() {
		SignUpActivity signUp = start(SignUpActivity.class);
		// The default zone label is expected to map to the code "20600" on the backend.
		assertEquals("Central Time", ((TextView) signUp.findViewById(R.id.SingUpNowTimeZoneButton)).getText().toString());
		fill(signUp, "Ann", "ann@example.com", "5551234567");
		// The phone field is reformatted in place from 5551234567.
		assertEquals("(555) 123-4567", ((EditText) signUp.findViewById(R.id.phone)).getText().toString());

		assertEquals(GroupsActivity.class.getName(), nextStarted(signUp).getComponent().getClassName());
		backend.BackendServer.User user = backend.findUser("ann@example.com");
		assertEquals("20600", user.timeZone);
		assertEquals("0", user.infoSource);
		assertEquals("(555) 123-4567", user.phone);
		assertTrue(UserManager.IsUserAuthorized(context));
		assertEquals("Central Time", UserManager.GetUserInfo(context).get(3));
	}

	@Test
	public void knownEmailBringsTheUserExistsDialogAndInvalidFieldsSendNothing() {
		backend.addUser("Ann", "Lee", "ann@example.com", "secret", "(555) 123-4567", "20500");
		SignUpActivity signUp = start(SignUpActivity.class);

		fill(signUp, "Ann", "not an email", "5551234567");
		assertEquals(context.getString(R.string.error_invalid_email), ((com.google.android.material.textfield.TextInputLayout) signUp.findViewById(R.id.email_layout)).getError().toString());
		// Only the user added at the start of this test exists, so the bad email sent nothing.
		assertEquals(1, backend.users.size());

		fill(signUp, "Ann", "ann@example.com", "5551234567");
		MaterialDialog exists = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("User already exists", exists.getTitleView().getText().toString());
		// The email is known, so the dialog appears and no activity starts.
		assertNull(nextStarted(signUp));
		assertEquals(1, backend.users.size());

		backend.addUser("Bob", "Ray", "bob@example.com", "secret", "(555) 123-4567", "20500");
		// After the first dialog is dismissed, a retry with a second known email gets a message
		// built from that email.
		exists.getActionButton(com.afollestad.materialdialogs.DialogAction.NEGATIVE).performClick();
		fill(signUp, "Ann", "bob@example.com", "5551234567");
		assertEquals("The user with email bob@example.com already exists.", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
	}

	/**
	 * Key events are dispatched to the activity, so the text lands in whichever field has focus.
	 */
	private void type(SignUpActivity signUp, String text) {
		for (android.view.KeyEvent key : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray()))
			signUp.dispatchKeyEvent(key);
	}

	@Test
	public void aFieldLeftWrongTakesTheFocusAgainAndLosesItsErrorWhenLeftFixed() {
		SignUpActivity signUp = start(SignUpActivity.class);
		EditText firstName = signUp.findViewById(R.id.fist_name);
		EditText lastName = signUp.findViewById(R.id.last_name);
		com.google.android.material.textfield.TextInputLayout firstNameLayout = signUp.findViewById(R.id.fist_name_layout);
		firstName.requestFocus();
		type(signUp, "jo");
		lastName.requestFocus();
		// "jo" has 2 characters, below the minimum of 3, and the error shows once the field is
		// left.
		assertEquals("The First Name must be at least 3 characters long", firstNameLayout.getError().toString());
		type(signUp, "okoro");

		firstName.requestFocus();
		assertEquals(firstName, signUp.getWindow().getDecorView().findFocus());
		// Typing appends to the two letters already there, giving "joanna", 6 characters, so
		// leaving the field clears its error.
		type(signUp, "anna");
		assertEquals("joanna", firstName.getText().toString());
		assertEquals("okoro", lastName.getText().toString());
		lastName.requestFocus();
		assertNull(firstNameLayout.getError());
		signUp.findViewById(R.id.signup_button).performClick();
		// Submitting with the email still empty moves focus to the email field.
		assertEquals(signUp.findViewById(R.id.email), signUp.getWindow().getDecorView().findFocus());
	}

	@Test
	public void termsShowThePrivacyTextOfTheServer() {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.terms_button).performClick();
		idle();
		WebView terms = ShadowDialog.getLatestDialog().findViewById(R.id.SimpleBlastTermsWebView);
		// The terms page is loaded into the WebView with loadDataWithBaseURL.
		assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("Terms of Service"));

		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
		idle();

		// Closed with back while the terms are still loading: their late arrival is left alone.
		java.util.List<Runnable> loading = new java.util.ArrayList<Runnable>();
		// AsyncTask work is collected in the list instead of running, so the terms load is held
		// until the dialog has been cancelled and is then run by hand.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(loading::add);
		login.findViewById(R.id.terms_button).performClick();
		idle();
		ShadowDialog.getLatestDialog().cancel();
		idle();
		loading.forEach(Runnable::run);
		idle();
		assertNull(login.getFragmentManager().findFragmentByTag("terms"));
	}
}
