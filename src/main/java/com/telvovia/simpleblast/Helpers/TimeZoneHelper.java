/*
 * Looks up time zone names in the local database, and changes the signed-in user's zone first on
 * the server, then locally.
 */
package com.telvovia.simpleblast.Helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telvovia.simpleblast.Exceptions.SimpleBlastInternalException;
import com.telvovia.simpleblast.Exceptions.SimpleBlastTimeoutException;
import com.telvovia.simpleblast.Managers.DBWritableManager;
import com.telvovia.simpleblast.Managers.RequestManager;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class TimeZoneHelper {

	public static String ConvertTimeZoneCodeToFullName(String code, Context context) {
		Cursor zone = SQLDBOpenHelper.OpenReadableDB(context).rawQuery("SELECT FullTitle FROM time_zone_info WHERE Code = ?", new String[] { code });
		// Gives an empty string when no row has that code.
		String fullName = zone.moveToFirst() ? zone.getString(0) : "";
		zone.close();
		return fullName;
	}

	/**
	 * Sends the new time zone code of the signed-in user and stores it locally on success.
	 * Returns the server's reply, or null when the change was refused.
	 */
	public static String ChangeTimeZone(Context context, String code) throws SimpleBlastTimeoutException, SimpleBlastInternalException {
		List<NameValuePair> params = RequestManager.GetPostDataUserEmailAndPassword(context);
		params.add(new BasicNameValuePair("TimezoneCode", code));

		String response = ResponseHelper.SendRequestAndGetResponse(params, new HttpPost(RequestHelper.GetUrlToChangeAccountTimeZone()));

		// Only the exact reply "true" counts as success; any other reply leaves the local profile
		// unchanged and returns null.
		if (!response.equals("true"))
			return null;

		ContentValues contentValues = new ContentValues();
		contentValues.put("TimeZoneCode", code);
		// Runs only after the server accepted, so local and server stay in step; the update has no
		// row filter and rewrites every users row.
		DBWritableManager.UpdateAutorizedUserProfileInDB(context, contentValues);

		return response;
	}
}
