/*
 * Creates and versions the app's local SQLite database. The first open runs onCreate, which
 * creates seven tables (users, per-user flag tables, groups, contacts and time zones) and seeds
 * the time zone rows. Opening an older database runs onUpgrade, which discards the old schema and
 * rebuilds it.
 */
package com.telvovia.simpleblast.Helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLDBHelper extends SQLiteOpenHelper{

	final static String dbName = "simple_blast_new_db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs the next time
	 * the database opens.
	 */
	final static Integer databaseVersion = 3;
	
	public SQLDBHelper(Context context) {
		super(context, dbName, null, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid. An insert
		// that omits LastName, Password, PhoneNumber or TimeZoneCode fails because those columns
		// are NOT NULL.
		String SQL_CREATE_USERS_TABLE = "CREATE TABLE " + "users" + " (" +
                "_id INTEGER NOT NULL PRIMARY KEY," +
                "Email TEXT, " +
                "FirstName TEXT," +
                "LastName TEXT NOT NULL," +
                "Password TEXT NOT NULL," +
				"PhoneNumber TEXT NOT NULL, " +
				"TimeStamp INTEGER," +
				"TimeZoneCode TEXT NOT NULL," +
				"UserId INTEGER," +
				"NeedSynchronization INTEGER," +
				"CreditsAmount TEXT)";

		
		// The three small tables that follow each store one per-user setting, tied to a user only
		// by the UserId value.
		String SQL_CREATE_REVIEW_US_TABLE = "CREATE TABLE " + "review_us_to_user" + " (" +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "ReviewShowCount INTEGER NOT NULL," +
               	"UserId INTEGER NOT NULL)";
		
		String SQL_CREATE_SENDBLASTHINT_TABLE = "CREATE TABLE " + "send_blast_hint" + " (" +
				"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"SendBlastHintActuality INTEGER NOT NULL," +
				"UserId INTEGER NOT NULL)";
		
		String SQL_CREATE_PHOTO_TOOLTIP_TABLE = "CREATE TABLE " + "photo_tooltip_to_user" + " (" +
				"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"ShowTooltip INTEGER NOT NULL," +
				"UserId INTEGER NOT NULL)";
		
		// GroupId is kept apart from the local _id key.
		String SQL_CREATE_GROUPS = "CREATE TABLE " + "groups" + " (" +
				"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"GroupId INTEGER NOT NULL," +
				"IsDeleted INTEGER NOT NULL," +
				"TimeStamp INTEGER NOT NULL," +
				"Title TEXT NOT NULL," +
				"UserId INTEGER NOT NULL," +
				" IsNeedToUpdatePhoto TEXT, " +
				"PhotoUrl TEXT)";
				
		
		// No foreign key is declared. Rows belong to a group only through the value in GroupId.
		String SQL_CREATE_CONTACTS = "CREATE TABLE " + "contacts" + " (" +
				"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"ContactId INTEGER NOT NULL, " +
				"FullName TEXT NOT NULL," +
				"IsDeleted INTEGER NOT NULL," +
				"PhoneNumber TEXT NOT NULL," +
				"TimeStamp INTEGER NOT NULL," +
				"GroupId INTEGER NOT NULL)";
				
		
		String SQL_CREATE_TIMEZONES = "CREATE TABLE " + "time_zone_info" + " (" +
				"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"Code TEXT NOT NULL, " +
				"ShortTitle TEXT NOT NULL," +
				"FullTitle TEXT NOT NULL)";

		db.execSQL(SQL_CREATE_USERS_TABLE);
		db.execSQL(SQL_CREATE_REVIEW_US_TABLE);
		db.execSQL(SQL_CREATE_SENDBLASTHINT_TABLE);
		db.execSQL(SQL_CREATE_PHOTO_TOOLTIP_TABLE);
		db.execSQL(SQL_CREATE_GROUPS);
		db.execSQL(SQL_CREATE_CONTACTS);
		db.execSQL(SQL_CREATE_TIMEZONES);

		// Three parallel arrays: index i of each one forms a single time zone row.
		String[] codesArr = {"21000", "20900", "20800", "20700", "20600", "20500", "20400", "20330"};
		String[] shortTitleArr = {"Hawaii-Aleutian Time", "Alaska Time", "Pacific Time", "Mountain Time", "Central Time", "Eastern Time", "Atlantic Time", "Newfoundland"};
		String[] fullTitlesArr = {"Hawaii-Aleutian Time", "Alaska Time", "Pacific Time", "Mountain Time", "Central Time", "Eastern Time", "Atlantic Time", "Newfoundland"};
		
		// The bound 8 must match the array lengths; a longer bound throws
		// ArrayIndexOutOfBoundsException. db.insert returns -1 on failure, and that return value
		// is ignored.
		for(Integer i = 0; i < 8; i++){
			ContentValues values = new ContentValues();
			values.put("Code", codesArr[i]);
			values.put("ShortTitle", shortTitleArr[i]);
			values.put("FullTitle", fullTitlesArr[i]);
			
			db.insert("time_zone_info", null, values);	
		}
		
	}

	/**
	 * Runs only when the stored version is lower than databaseVersion. A stored version higher
	 * than databaseVersion goes to SQLiteOpenHelper's onDowngrade instead, which throws by
	 * default.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the tables and reruns onCreate: all CREATE TABLE statements and the time
		// zone inserts. There are no per-version migration steps.
		for (String table : new String[] {"users", "review_us_to_user", "send_blast_hint", "photo_tooltip_to_user", "groups", "contacts", "time_zone_info"})
			db.execSQL("DROP TABLE IF EXISTS " + table);
		onCreate(db);
	}

}
