/*
 * Gives the app's default SharedPreferences, the same store for every caller with this app's
 * context.
 */
package com.telvovia.simpleblast.Managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferenceManager {

	public static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
