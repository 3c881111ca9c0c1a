/*
 * Process-wide static state shared by screens and managers: phone-number length limits, the
 * signed-in user's credentials and id, and flags that mark groups, photos or tooltips as needing
 * work. Values live only in memory and start from the defaults here on each process start.
 */
package com.telvovia.simpleblast.Helpers;

import java.util.ArrayList;

/**
 * App-wide state shared by the screens and managers.
 */
public class Constants {

	// Maximum digit counts of a stripped phone number: plain, with a leading "1", with a leading "+"
	public static int PHONE_CHAR_COUNT = 10;
	public static int PHONE_LONG_CHAR_COUNT = 11;
	public static int PHONE_LONGER_CHAR_COUNT = 12;

	public static String MAIN_USER_EMAIL = "";
	public static String MAIN_USER_PASSWORD = "";
	public static String MAIN_USER_ID = "";

	public static ArrayList changedNumbersIds = new ArrayList();
	public static String groupIdToUpdateImage = "";

	public static boolean isChanged = false;
	public static boolean isNeedToSyncGroup = false;
	/**
	 * Tooltip flags start true, so each tooltip shows until a caller clears its flag.
	 */
	public static boolean isNeedToShowTooltipForEdit = true;
	public static boolean isNeedToShowTooltipForAdd = true;

	/**
	 * These private flags are reached only through the accessors below, unlike the public fields
	 * above.
	 */
	private static boolean needToUpdateGroupPhoto = false;
	private static boolean needToSyncGroups = false;
	private static boolean needToSyncGroupsAfterLogin = false;
	private static int currentGroupsScreen = 0;

	public static boolean isNeedToUpdateGroupPhoto() {
		return needToUpdateGroupPhoto;
	}

	public static void setIsNeedToUpdateGroupPhoto(boolean value) {
		needToUpdateGroupPhoto = value;
	}

	public static boolean isNeedToSyncGroups() {
		return needToSyncGroups;
	}

	public static void setNeedToSyncGroups(boolean value) {
		needToSyncGroups = value;
	}

	public static boolean isNeedToSyncGroupsAfterLogin() {
		return needToSyncGroupsAfterLogin;
	}

	public static void setNeedToSyncGroupsAfterLogin(boolean value) {
		needToSyncGroupsAfterLogin = value;
	}

	public static void setCurrentGroupsScreen(int value) {
		currentGroupsScreen = value;
	}
}
