package com.telvovia.simpleblast.Helpers;

import java.util.ArrayList;

public class TextFormatHelper {

	/**
	 * Casts o to type, or returns null when o is not of that type.
	 */
	public static <T> T as(Class<T> type, Object o) {
		return type.isInstance(o) ? type.cast(o) : null;
	}

	/**
	 * Key of a contact's bitmap in the memory cache: the photo key, or with isPlaceholder the key
	 * of its letter placeholder.
	 */
	public static String GetCacheKey(String name, String phone, boolean isPlaceholder) {
		String key = name + "_" + PhoneNumberFormatter.StripPhoneNumber(phone);
		return isPlaceholder ? key.toUpperCase() + "_placeholder" : key;
	}

	public static String RemoveQuotesInString(String text) {
		return text == null ? "" : text.replace("\"", "");
	}

	public static ArrayList<String> RemoveQuotesInProfileArray(String fullName, String email, String phone, String timeZoneCode) {
		ArrayList<String> profile = new ArrayList<String>();
		profile.add(RemoveQuotesInString(fullName));
		profile.add(RemoveQuotesInString(email));
		profile.add(RemoveQuotesInString(phone));
		profile.add(RemoveQuotesInString(timeZoneCode));
		return profile;
	}

	public static String RemoveSlashesInString(String text) {
		return text.replace("\\", "");
	}

	public static String TrimString(String text) {
		return text == null ? "" : text.trim();
	}
}
