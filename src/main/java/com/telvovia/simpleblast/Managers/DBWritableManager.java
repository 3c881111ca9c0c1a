/*
 * Inserts, updates and deletes on the local tables. Each call opens the writable database through
 * SQLDBOpenHelper and runs one statement, except DeleteNotSavedOnServerGroupFromDB, which runs two
 * deletes. Rows are matched by GroupId, ContactId, UserId or title. Groups not yet created on the
 * server share GroupId 0, so UpdateNearlyAddedGroup picks one of them by _id. Row counts and new
 * row ids are not returned to callers.
 */
package com.telvovia.simpleblast.Managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telvovia.simpleblast.Helpers.ResponseHelper;
import com.telvovia.simpleblast.Helpers.SQLDBOpenHelper;

/**
 * Writes to the local database.
 */
public class DBWritableManager {

	private static SQLiteDatabase DB(Context context) {
		return SQLDBOpenHelper.OpenWritableDB(context);
	}

	public static void AddAutorizedUserProfileIntoDB(Context context, ContentValues values) {
		DB(context).insert("users", null, values);
	}

	public static void DeleteAutorizedUserProfileFromDB(Context context) {
		// No where clause, so every users row is deleted.
		DB(context).delete("users", null, null);
	}

	public static void UpdateAutorizedUserProfileInDB(Context context, ContentValues values) {
		// Also unfiltered, so every users row gets these values.
		DB(context).update("users", values, null, null);
	}

	public static void UpdateUserInReviewUsToUser(Context context, ContentValues values, String userId) {
		DB(context).update("review_us_to_user", values, "UserId = ?", new String[] { userId });
	}

	public static void AddNewUserToReviewUsToUser(Context context, ContentValues values) {
		DB(context).insert("review_us_to_user", null, values);
	}

	public static void UpdateSendBlastStatusInDB(Context context, ContentValues values) {
		// Inserts rather than updates, so each call adds a row with the given values.
		DB(context).insert("send_blast_hint", null, values);
	}

	public static void UpdateChangeGroupPhotoHintStatusInDB(Context context, ContentValues values) {
		DB(context).insert("photo_tooltip_to_user", null, values);
	}

	public static void AddNewGroupRecipient(Context context, ContentValues values) {
		DB(context).insert("contacts", null, values);
	}

	public static void UpdateGroupContactsAfterEditGroup(Context context, ContentValues values, String groupId, String contactId) {
		DB(context).update("contacts", values, "GroupId = ? AND ContactId = ?", new String[] { groupId, contactId });
	}

	public static void UpdateGroupAfterEditGroup(Context context, ContentValues values, String groupId) {
		DB(context).update("groups", values, "GroupId = ?", new String[] { groupId });
	}

	public static void UpdateGroupAfterEditGroup(Context context, ContentValues values, String title, String userId) {
		// Matches the exact, case-sensitive title together with the owner, which can single out a
		// group whose GroupId is still the shared 0.
		DB(context).update("groups", values, "Title = ? AND UserId = ?", new String[] { title, userId });
	}

	public static void AddNewGroup(Context context, ContentValues values) {
		DB(context).insert("groups", null, values);
	}

	/**
	 * Gives the oldest group not yet created on the server, and not deleted, the values of the
	 * server's reply: the groups are sent in that order, and deleted ones are not sent.
	 */
	public static void UpdateNearlyAddedGroup(Context context, ContentValues values) {
		// With unsent rows _id 4 (deleted), 7 and 9, only row 7 is updated; when none is left, MIN
		// gives NULL and nothing matches.
		DB(context).update("groups", values, "_id = (SELECT MIN(_id) FROM groups WHERE GroupId = 0 AND IsDeleted = ?)",
				new String[] { ResponseHelper.ResponseStatus.IsNotDeleted.getCode().toString() });
	}

	public static void DeleteGroupContactsFromDB(Context context, String groupId) {
		// Removes the rows outright, unlike SetAllGroupContactsDeleted, which only writes the
		// given values, such as a deleted code.
		DB(context).delete("contacts", "GroupId = ?", new String[] { groupId });
	}

	public static void DeleteGroupFromDB(Context context, String groupId) {
		DB(context).delete("groups", "GroupId = ?", new String[] { groupId });
	}

	public static void SetAllGroupContactsDeleted(Context context, ContentValues values, String groupId) {
		DB(context).update("contacts", values, "GroupId = ?", new String[] { groupId });
	}

	public static void ChangeGroupIsDeletedAndTimestampProperties(Context context, ContentValues values, String groupId) {
		DB(context).update("groups", values, "GroupId = ?", new String[] { groupId });
	}

	/**
	 * Groups not yet created on the server all have GroupId 0, so they go together with their
	 * recipients.
	 */
	public static void DeleteNotSavedOnServerGroupFromDB(Context context, String groupId, String userId) {
		DB(context).delete("groups", "GroupId = ? AND UserId = ?", new String[] { groupId, userId });
		// Recipients are matched by GroupId alone, so with GroupId 0 this removes the recipients
		// of every unsent group.
		DB(context).delete("contacts", "GroupId = ?", new String[] { groupId });
	}
}
