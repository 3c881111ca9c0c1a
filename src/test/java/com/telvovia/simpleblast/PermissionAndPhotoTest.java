/*
 * Covers the contacts permission flow on the groups screen and a gallery photo for a new group.
 * Permission answers are passed straight to onRequestPermissionsResult, and the rationale flag on
 * the shadow package manager picks which dialog appears. The photo is a PNG written to the cache,
 * returned as the gallery result; after saving and a sync the backend holds it and the device
 * keeps a copy named after the group id.
 */
package com.telvovia.simpleblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvovia.simpleblast.Activities.GroupsActivity;
import com.telvovia.simpleblast.Activities.GroupsAddActivity;
import com.telvovia.simpleblast.Helpers.Constants;
import com.telvovia.simpleblast.Helpers.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class PermissionAndPhotoTest extends AppTest {

	/**
	 * Sends one answer for READ_CONTACTS as the system would, then runs posted work.
	 */
	private void answer(GroupsActivity groups, int result) {
		groups.onRequestPermissionsResult(0, new String[] { Manifest.permission.READ_CONTACTS }, new int[] { result });
		idle();
	}

	@Test
	public void contactsPermissionGrantedDeniedOrDeniedForGood() throws Exception {
		signedInUser();
		GroupsActivity groups = start(GroupsActivity.class);

		groups.findViewById(R.id.fab).performClick();
		assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(groups).getLastRequestedPermission().requestedPermissions[0]);
		// Denied with no rationale to show is handled as denied for good, so a dialog offers the
		// app's settings page.
		answer(groups, PackageManager.PERMISSION_DENIED);
		MaterialDialog neverAsk = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("Contacts Permission", neverAsk.getTitleView().getText().toString());
		neverAsk.getActionButton(DialogAction.POSITIVE).performClick();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(groups).getAction());

		// With a rationale due, the add button first explains why contacts are needed before
		// asking again.
		shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
		groups.findViewById(R.id.fab).performClick();
		MaterialDialog rationale = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("Read Contacts Permission", rationale.getTitleView().getText().toString());
		rationale.getActionButton(DialogAction.POSITIVE).performClick();
		answer(groups, PackageManager.PERMISSION_DENIED);
		// A denial after the rationale shows the disabled contacts snackbar.
		assertEquals(context.getString(R.string.contacts_disabled_error), SendBlastTest.snackbarText(groups));

		// A grant opens the group editor.
		answer(groups, PackageManager.PERMISSION_GRANTED);
		assertEquals(GroupsAddActivity.class.getName(), nextStarted(groups).getComponent().getClassName());
	}

	@Test
	public void galleryPhotoBecomesTheGroupPhotoAndIsSent() throws Exception {
		addressBook();
		backend.BackendServer.User user = signedInUser();
		File picture = new File(context.getCacheDir(), "picked.png");
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF2E7D32);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		GroupsAddActivity editor = start(GroupsAddActivity.class, new Intent(context, GroupsAddActivity.class).putExtra("removeTempImage", true));
		editor.findViewById(R.id.image_option).performClick();
		// Item 1 of the image dialog asks for a gallery pick through ACTION_GET_CONTENT.
		chooseInDialog(1);
		Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The picked image loads off the main thread, so this polls up to 100 times at 50 ms,
		// about 5 seconds, until the icon has a drawable.
		for (int i = 0; i < 100 && ((ImageView) editor.findViewById(R.id.group_icon)).getDrawable() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		assertNotNull(((ImageView) editor.findViewById(R.id.group_icon)).getDrawable());

		editor.findViewById(R.id.edit_group_name).performClick();
		MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
		((android.widget.EditText) name.getCustomView().findViewById(R.id.editText)).setText("Pictured");
		name.getActionButton(DialogAction.POSITIVE).performClick();
		shadowOf(editor).clickMenuItem(R.id.main_menu_done);
		idle();
		// Turning on the group sync flag makes the next GroupsActivity start push the new group
		// and its photo.
		Constants.setNeedToSyncGroups(true);
		start(GroupsActivity.class);

		backend.BackendServer.Group sent = backend.groupsOf(user).get(0);
		assertEquals("Pictured", sent.title);
		assertNotNull(sent.photo);
		// The device copy of the photo is named after the backend group id with a .jpg suffix.
		assertEquals(true, new File(context.getFilesDir(), sent.id + ".jpg").exists());
	}
}
