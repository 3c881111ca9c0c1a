/*
 * Read-only queries of the users, hint, review, group and contact tables, all run through Query on
 * the shared readable database. Group and contact rows carry an IsDeleted code: some queries
 * filter on DELETED or NOT_DELETED, and others return rows of any state. The caller owns each
 * returned Cursor and must close it.
 */
package com.telvovia.simpleblast.Managers;

import android.content.Context;
import android.database.Cursor;

import com.telvovia.simpleblast.Helpers.SQLDBOpenHelper;

/**
 * Queries of the local database. Every cursor comes back on its first row.
 */
public class DBReadableManager {

	/**
	 * Codes stored in IsDeleted, bound as strings in the queries below.
	 */
	private static final String DELETED = "6";
	private static final String NOT_DELETED = "7";

	private static Cursor Query(Context context, String sql, String... args) {
		Cursor cursor = SQLDBOpenHelper.OpenReadableDB(context).rawQuery(sql, args);
		// The result of moveToFirst is dropped, so an empty result leaves the cursor with no
		// current row; callers check getCount before reading.
		cursor.moveToFirst();
		return cursor;
	}

	public static Cursor GetAllFromUser(Context context) {
		return Query(context, "SELECT * FROM users");
	}

	public static Cursor SelectAllAboutUserByEmailAndFirstName(Context context) {
		return Query(context, "SELECT Email, FirstName FROM users");
	}

	public static Cursor GetReviewUsToUserCurrentUserValue(Context context, String userId) {
		return Query(context, "SELECT * FROM review_us_to_user WHERE UserId = ?", userId);
	}

	public static Cursor GetSendBlastHintStatusFromDB(Context context, String userId) {
		return Query(context, "SELECT * FROM send_blast_hint WHERE UserId = ?", userId);
	}

	public static Cursor GetChangeGroupPhotoHintStatusFromDB(Context context, String userId) {
		return Query(context, "SELECT * FROM photo_tooltip_to_user WHERE UserId = ?", userId);
	}

	public static Cursor GetDeletedContactId(Context context, String groupId, String phoneNumber) {
		return Query(context, "SELECT ContactId FROM contacts WHERE GroupId = ? AND PhoneNumber = ? AND IsDeleted = ?", groupId, phoneNumber, DELETED);
	}

	public static Cursor SelectSimilarGroupName(Context context, String titleUpperCase, String userId) {
		// The caller passes the title already upper-cased, so "Team" and "TEAM" match as one name.
		return Query(context, "SELECT * FROM groups WHERE UPPER(Title) = ? AND UserId = ? AND IsDeleted = ?", titleUpperCase, userId, NOT_DELETED);
	}

	public static Cursor GetGroupIdAndTitle(Context context, String userId) {
		return Query(context, "SELECT GroupId, Title FROM groups WHERE UserId = ? AND IsDeleted = ?", userId, NOT_DELETED);
	}

	public static Cursor GetEditableGroupUnitedContactsCountFromDB(Context context, String groupId) {
		// COUNT always returns one row, so Size is 0 for a group with no live recipients and the
		// cursor is never empty.
		return Query(context, "SELECT COUNT(*) AS Size FROM contacts WHERE GroupId = ? AND IsDeleted = ?", groupId, NOT_DELETED);
	}

	public static Cursor GetUserGroupsInfoWithoutContacts(Context context, String userId) {
		// Returns deleted and live groups alike, in insertion order.
		return Query(context, "SELECT IsDeleted, GroupId, Title, TimeStamp FROM groups WHERE UserId = ? ORDER BY _id", userId);
	}

	public static Cursor GetTitleOfEditableGroupFromDB(Context context, String groupId) {
		return Query(context, "SELECT Title FROM groups WHERE GroupId = ?", groupId);
	}

	public static Cursor GetEditableGroupUnitedContactsFromDB(Context context, String groupId) {
		return Query(context, "SELECT * FROM contacts WHERE GroupId = ? AND IsDeleted = ?", groupId, NOT_DELETED);
	}

	public static Cursor GetGroup(Context context, String groupId) {
		return Query(context, "SELECT * FROM groups WHERE GroupId = ?", groupId);
	}

	public static Cursor GetAllNotCreatedOnServerGroups(Context context, String userId) {
		// GroupId 0 marks groups the server has not created yet; ascending _id matches the order
		// in which UpdateNearlyAddedGroup fills them in. Deleted rows are included.
		return Query(context, "SELECT * FROM groups WHERE GroupId = 0 AND UserId = ? ORDER BY _id", userId);
	}

	public static Cursor GetGroupContacts(Context context, String groupId) {
		// Includes recipients of every IsDeleted state.
		return Query(context, "SELECT * FROM contacts WHERE GroupId = ? ORDER BY _id", groupId);
	}

	public static Cursor GetAllGroupsForDeleting(Context context, String userId) {
		return Query(context, "SELECT * FROM groups WHERE UserId = ? AND IsDeleted = ?", userId, DELETED);
	}

	public static Cursor GetGroupPhotoUpdationStatus(Context context, String groupId) {
		return Query(context, "SELECT IsNeedToUpdatePhoto FROM groups WHERE GroupId = ?", groupId);
	}
}
