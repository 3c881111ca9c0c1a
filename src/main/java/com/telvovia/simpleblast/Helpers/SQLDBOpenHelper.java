/*
 * Keeps one SQLDBHelper per application context and opens the database through it.
 */
package com.telvovia.simpleblast.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Hands out the app's one database, with the schema of SQLDBHelper.
 */
public class SQLDBOpenHelper {

	private static SQLDBHelper helper;
	private static Context helperContext;

	/**
	 * Synchronized so concurrent first calls cannot build two helpers.
	 */
	private static synchronized SQLDBHelper GetHelper(Context context) {
		// Compares application contexts, so every Activity of the app reuses the helper; a new one
		// is built only when that context differs.
		if (helper == null || helperContext != context.getApplicationContext()) {
			helperContext = context.getApplicationContext();
			helper = new SQLDBHelper(helperContext);
		}
		return helper;
	}

	public static SQLiteDatabase OpenReadableDB(Context context) {
		return GetHelper(context).getReadableDatabase();
	}

	public static SQLiteDatabase OpenWritableDB(Context context) {
		return GetHelper(context).getWritableDatabase();
	}
}
