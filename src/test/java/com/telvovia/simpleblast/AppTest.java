package com.telvovia.simpleblast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;


import backend.BackendServer;

import com.telvovia.simpleblast.Helpers.Constants;
import com.telvovia.simpleblast.Managers.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs each test against a fresh backend replacement on a free port, with background tasks run in
 * place so that a test can follow a job step by step.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected BackendServer backend;
	protected android.content.Context context;

	@Before
	public void startBackend() throws Exception {
		backend = new BackendServer().start(0);
		System.setProperty("simpleblast.server", backend.getUrl());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		context = RuntimeEnvironment.getApplication();
		Constants.setNeedToSyncGroups(false);
		Constants.setNeedToSyncGroupsAfterLogin(false);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** A user known to the backend and stored on the device as after a log in. */
	protected BackendServer.User signedInUser() throws Exception {
		BackendServer.User user = backend.addUser("Ann", "Lee", "ann@example.com", "secret", "(555) 123-4567", "20500");
		com.telvovia.simpleblast.Controllers.LoginController.Authorize(user.email, user.password, context);
		UserManager.InitializeUserConstants(context);
		return user;
	}

	/** The address book stand-in, registered for the contacts authorities, with contacts access granted. */
	protected addressbook.AddressBookProvider addressBook() {
		addressbook.AddressBookProvider provider = Robolectric.setupContentProvider(addressbook.AddressBookProvider.class, "com.android.contacts");
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("contacts", provider);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
		return provider;
	}

	/** Picks item index of the list dialog shown last. */
	protected void chooseInDialog(int index) {
		com.afollestad.materialdialogs.MaterialDialog dialog = (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.widget.FrameLayout row = new android.widget.FrameLayout(context);
		android.widget.RadioButton radio = new android.widget.RadioButton(context);
		radio.setId(com.afollestad.materialdialogs.R.id.md_control);
		row.addView(radio);
		dialog.onItemSelected(dialog, row, index, null, false);
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		idle();
		return controller.get();
	}

	protected <T extends Activity> T start(Class<T> activityClass) {
		return start(activityClass, new Intent(context, activityClass));
	}

	protected Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
