/*
 * Covers the start screen's routing and the login screen. Start is expected to open login when no
 * user is stored and groups once one is signed in, even over an older database already on the
 * device. Login with the right password opens groups, closes itself and stores the user's email
 * and credits; a missing email or a wrong password keeps the screen and reports the problem. A
 * password reminder reports whether it was sent or the email is unknown.
 */
package com.telvovia.simpleblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.telvovia.simpleblast.Activities.GroupsActivity;
import com.telvovia.simpleblast.Activities.LoginActivity;
import com.telvovia.simpleblast.Activities.StartActivity;
import com.telvovia.simpleblast.Helpers.Constants;
import com.telvovia.simpleblast.Managers.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartAndLoginTest extends AppTest {

	@Test
	public void startRoutesToLoginWithoutUserAndToGroupsWithOne() throws Exception {
		// A database of an older version is made anew.
		android.database.sqlite.SQLiteDatabase older = context.openOrCreateDatabase("simple_blast_new_db", 0, null);
		// The older database holds a users table with only _id and Email columns at version 2.
		older.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY, Email TEXT)");
		older.setVersion(2);
		older.close();

		assertEquals(LoginActivity.class.getName(), nextStarted(start(StartActivity.class)).getComponent().getClassName());

		// Now that a user is signed in, a second start goes to groups.
		signedInUser();
		assertEquals(GroupsActivity.class.getName(), nextStarted(start(StartActivity.class)).getComponent().getClassName());
	}

	@Test
	public void loginWithRightPasswordOpensGroupsAndStoresUser() {
		backend.addUser("Ann", "Lee", "ann@example.com", "secret", "(555) 123-4567", "20500");
		LoginActivity login = start(LoginActivity.class);

		((EditText) login.findViewById(R.id.email)).setText("ann@example.com");
		((EditText) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.login_button).performClick();
		idle();

		assertEquals(GroupsActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		// Login closes itself after starting groups.
		assertTrue(login.isFinishing());
		assertTrue(UserManager.IsUserAuthorized(context));
		// The signed-in email is also kept in a static field.
		assertEquals("ann@example.com", Constants.MAIN_USER_EMAIL);
		assertEquals("10", UserManager.GetCreditsAmount(context));
	}

	@Test
	public void loginWithWrongPasswordOrNoEmailStaysAndSaysSo() {
		backend.addUser("Ann", "Lee", "ann@example.com", "secret", "(555) 123-4567", "20500");
		LoginActivity login = start(LoginActivity.class);
		EditText email = login.findViewById(R.id.email);

		login.findViewById(R.id.login_button).performClick();
		idle();
		// With no email the field shows the required error; the login stays open.
		assertEquals(context.getString(R.string.error_email_required), email.getError().toString());

		email.setText("ann@example.com");
		((EditText) login.findViewById(R.id.password)).setText("wrong");
		login.findViewById(R.id.login_button).performClick();
		idle();

		// With a wrong password nothing starts, no user is stored and a toast reports the wrong
		// credentials.
		assertNull(nextStarted(login));
		assertFalse(UserManager.IsUserAuthorized(context));
		assertEquals(context.getString(R.string.error_wrong_credentials), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void remindPasswordTellsSentOrUnknownEmail() {
		backend.addUser("Ann", "Lee", "ann@example.com", "secret", "(555) 123-4567", "20500");
		LoginActivity login = start(LoginActivity.class);
		EditText email = login.findViewById(R.id.email);

		email.setText("ann@example.com");
		login.findViewById(R.id.forgot_password_button).performClick();
		idle();
		assertEquals("Password has been sent to specified email address.", ShadowToast.getTextOfLatestToast());
		// The backend records each email it sends a reminder to, in order.
		assertEquals("ann@example.com", backend.reminders.get(0));

		email.setText("nobody@example.com");
		login.findViewById(R.id.forgot_password_button).performClick();
		idle();
		assertNotNull(ShadowToast.getTextOfLatestToast());
		// An unknown email gets a toast rather than a reminder.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Email address you entered doesn't exist"));
	}
}
