/*
 * Static helpers that manage the signed-in user. They create accounts and change the phone number
 * over HTTP, keep the local profile through DBWritableManager and DBReadableManager, and hold the
 * credit balance under "CreditsAmount" in the "simpleblast_store" shared preferences.
 * CreateNewUser passes a positive server result to AuthorizeUser, which fetches credits, calls
 * LogOutUser and then inserts the profile. Readers such as GetUserID and GetUserEmailAndPassword
 * read the current row of the cursor that GetAllFromUser returns. InitializeUserConstants copies
 * those values into static Constants fields, which GetStringWithUserInfoForErrorReport later
 * reads.
 */
package com.telvovia.simpleblast.Managers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.telvovia.simpleblast.Controllers.BlastsController;
import com.telvovia.simpleblast.Controllers.LoginController;
import com.telvovia.simpleblast.Controllers.ResponseController;
import com.telvovia.simpleblast.Controllers.TextInputController;
import com.telvovia.simpleblast.Exceptions.SimpleBlastInternalException;
import com.telvovia.simpleblast.Exceptions.SimpleBlastTimeoutException;
import com.telvovia.simpleblast.Helpers.Constants;
import com.telvovia.simpleblast.Helpers.RequestHelper;
import com.telvovia.simpleblast.Helpers.ResponseHelper;
import com.telvovia.simpleblast.Helpers.TextFormatHelper;
import com.telvovia.simpleblast.Helpers.TimeHelper;
import com.telvovia.simpleblast.Helpers.TimeZoneHelper;
import com.telvovia.simpleblast.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UserManager
{
	/**
	 * Builds the profile row, looks up the credit balance and replaces any stored profile with
	 * this one, then returns true. Integer.parseInt on TimeStamp or UserID throws
	 * NumberFormatException before anything is written when either value is not a decimal number.
	 */
	public static boolean AuthorizeUser(String UserID, String Email, String FirstName, String LastName, String Password, String TimeZoneCode, String PhoneNumber, String TimeStamp, Context context)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("Email", Email);
		contentValues.put("FirstName", FirstName);
		contentValues.put("LastName", LastName);
		contentValues.put("Password", Password);
		contentValues.put("PhoneNumber", PhoneNumber);
		contentValues.put("TimeStamp", Integer.parseInt(TimeStamp));
		contentValues.put("TimeZoneCode", TimeZoneCode);
		contentValues.put("UserId", Integer.parseInt(UserID));
		// New profile rows are flagged with the Need synchronization code.
		contentValues.put("NeedSynchronization", ResponseHelper.Synchronization.Need.getCode());
		
		SharedPreferences settings = context.getSharedPreferences("simpleblast_store", 0);
		SharedPreferences.Editor editor = settings.edit();

        try
        {
        	List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("Email", Email));
	        params.add(new BasicNameValuePair("Password", Password));
	        // The stored credentials go to BlastsController. Its string reply is kept as-is both
	        // in the row and in shared preferences, so GetCreditsAmount can read it without a
	        // database query.
	        String response = BlastsController.CheckAvailableBlastsCount(params);
	        
	        contentValues.put("CreditsAmount", response);
	        editor.putString("CreditsAmount", response);    
        }
        catch(Exception ex)
        {
        	// Any failure of the lookup, including a network error, falls back to a balance of "0"
        	// instead of aborting the sign-in.
        	contentValues.put("CreditsAmount", "0");
        	editor.putString("CreditsAmount", "0");
        }
        
        // apply() writes asynchronously; SetUserCredits uses commit() for the same key.
        editor.apply();
		
		// LogOutUser runs before the insert so DeleteAutorizedUserProfileFromDB acts on the
		// previous profile and the static tooltip flags are reset for the new user.
		LogOutUser(context);
		
		DBWritableManager.AddAutorizedUserProfileIntoDB(context, contentValues);
		
		return true;
	}

	/**
	 * Returns the cached balance string, or "0" when none has been stored yet. The "resync user
	 * data" text comes back only if reading the preferences throws.
	 */
	public static String GetCreditsAmount(Context context)
	{
		String res = "resync user data";
		try
		{
			SharedPreferences settings = context.getSharedPreferences("simpleblast_store", 0);
			res =  settings.getString("CreditsAmount", "0");	
		}
		catch(Exception ex)
		{
			
		}
		return res;
	}
	
	/**
	 * Resets the edit and add tooltip flags and the current groups screen in Constants, then
	 * deletes the stored profile. It returns true whenever it completes.
	 */
	public static boolean LogOutUser(Context context)
	{
		Constants.isNeedToShowTooltipForEdit = true;
		Constants.isNeedToShowTooltipForAdd = true;
		Constants.setCurrentGroupsScreen(0);
		
		DBWritableManager.DeleteAutorizedUserProfileFromDB(context);
		
		return true;
	}

	/**
	 * Element 3 of the result is the time zone's full name, and elements 4 and 5 are an empty
	 * string and the raw time zone code. Elements 0 to 2 come from RemoveQuotesInProfileArray,
	 * which is given the "First Last" name, the email and the phone. The cursor is read without
	 * being moved, so GetAllFromUser must return it already positioned on the user row.
	 */
	public static ArrayList GetUserInfo(Context context)
	{
    	Cursor userData = DBReadableManager.GetAllFromUser(context);
    	ArrayList user = new ArrayList(TextFormatHelper.RemoveQuotesInProfileArray(userData.getString(userData.getColumnIndex("FirstName")) + " " + userData.getString(userData.getColumnIndex("LastName")), userData.getString(userData.getColumnIndex("Email")), userData.getString(userData.getColumnIndex("PhoneNumber")), userData.getString(userData.getColumnIndex("TimeZoneCode"))));
    	// The raw code is saved before slot 3 is overwritten, so it can still be appended at the
    	// end.
    	String timeZoneCode = user.get(3).toString();
    	user.set(3, TimeZoneHelper.ConvertTimeZoneCodeToFullName(user.get(3).toString(), context));
    	user.add("");
    	user.add(timeZoneCode);
    	userData.close();
		
		return user;
	}

	
	 /**
	  * commit() writes synchronously, so the new balance is persisted when the method returns.
	  */
	 public static void SetUserCredits(Context context, String CreditAmount)
	 {
		SharedPreferences settings = context.getSharedPreferences("simpleblast_store", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("CreditsAmount", CreditAmount);
		editor.commit();
	}
    
	/**
	 * True when the lookup returns at least one row; the cursor is closed on both branches.
	 */
	public static boolean IsUserAuthorized(Context context)
	{
		Cursor user = DBReadableManager.SelectAllAboutUserByEmailAndFirstName(context);
		
		if(user.getCount() > 0)
		{
			user.close();
			return true;
		}
		else
		{
			user.close();
			return false;
		}
	}

	/**
	 * Only a well-formed address reaches the server call. An invalid one returns the
	 * InternetConnectionError status code without sending any request.
	 */
	public static Integer RemindForgottenPassword(String Email, Context context) throws SimpleBlastTimeoutException, SimpleBlastInternalException
	{
		boolean isValidEmail = TextInputController.IsEmailValid(Email);

		if(isValidEmail)
		{   
			return LoginController.SendEmailWithForgottenPassword(Email, context);
		}
		else
			return ResponseHelper.ResponseStatus.InternetConnectionError.getCode();
	}

	/**
	 * Returns exactly two entries, the email at index 0 and the password at index 1, with quotes
	 * stripped; InitializeUserConstants relies on that order. Like GetUserInfo, it reads the
	 * cursor's current row.
	 */
	public static ArrayList<String> GetUserEmailAndPassword(Context context)
	{
		Cursor userData = DBReadableManager.GetAllFromUser(context);
		ArrayList<String> params = new ArrayList<String>();
		
		params.add(TextFormatHelper.RemoveQuotesInString(userData.getString(userData.getColumnIndex("Email"))));
		params.add(TextFormatHelper.RemoveQuotesInString(userData.getString(userData.getColumnIndex("Password"))));
		
		userData.close();
		
		return params;
	}
    
	/**
	 * Reads the UserId column as a string with quotes stripped. The hint and review methods below
	 * use it to key their rows.
	 */
	public static String GetUserID(Context context)
	{
		Cursor userData = DBReadableManager.GetAllFromUser(context);
		
		String userId = TextFormatHelper.RemoveQuotesInString(userData.getString(userData.getColumnIndex("UserId")));
		
		userData.close();
		
		return userId;
	}

    /**
     * timeZone is an index into the entryvalues_list_preference array, so "2" selects its third
     * code. A non-numeric value throws NumberFormatException and an out-of-range one throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Integer CreateNewUser(Context context, String firstName, String lastName, String email, String password, String phoneNumber, String dateTime, String timeZone, Boolean isSimpleRegistration) throws SimpleBlastTimeoutException, SimpleBlastInternalException
    {
        List<NameValuePair> params;
        
        String timeZoneCode = context.getResources().getStringArray(R.array.entryvalues_list_preference)[Integer.valueOf(timeZone)];

        String response;
        
        // When isSimpleRegistration is false the GetSimplePostDataToCreateAccount payload is
        // built, otherwise the forced one, and both go to the same account-creation URL. A null
        // flag throws NullPointerException when it is unboxed here.
        if(isSimpleRegistration == false)
        {
        	params = RequestManager.GetSimplePostDataToCreateAccount(firstName, lastName, email, password, phoneNumber, dateTime, timeZoneCode);
        	response = ResponseHelper.SendRequestAndGetResponse(params, RequestManager.GetRequestWithUrlOnlyToCreateAccount());
        }
        else
        {
        	params = RequestManager.GetForcedPostDataToCreateAccount(firstName, lastName, email, password, phoneNumber, dateTime, timeZoneCode);
        	response = ResponseHelper.SendRequestAndGetResponse(params, RequestManager.GetRequestWithUrlOnlyToCreateAccount());
        }
        
        // A positive result is taken as the new user's ID and signs the user in locally, using the
        // current time as the timestamp. Zero or negative codes are returned to the caller
        // unchanged.
        Integer resultResponse = ResponseController.AnalyzeResponseFromAccountCreation(response);
        
        if(resultResponse > 0)
        	UserManager.AuthorizeUser(resultResponse.toString(), email, firstName, lastName, password, timeZoneCode, phoneNumber, String.valueOf(TimeHelper.GetCurrentTime()), context);
        
        return resultResponse;
      
    }
    
    /**
     * Validates the number, then posts the stored credentials with the new number and a timestamp.
     * The local profile is updated only when the server replies with the exact string "true". An
     * invalid number returns false without a request, because IsPhoneNumberValid cannot change the
     * local boolean passed to it.
     */
    public static boolean ChangeUserPhoneNumber(Context context, String newPhone) throws SimpleBlastTimeoutException, SimpleBlastInternalException
    {
        boolean isValidPhoneNumber = false;
        boolean isPhoneNumberValid = TextInputController.IsPhoneNumberValid(newPhone, context, isValidPhoneNumber);
        
        if(isPhoneNumberValid)
        {
        	HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 0);
        	HttpPost request = new HttpPost(RequestHelper.GetUrlToChangeUserPhoneNumber());
        	
        	long timestamp = TimeHelper.GetCurrentTime();
        	// The timestamp is formatted once as a plain decimal string, and the same value is
        	// both sent and stored locally.
        	String formattedTime = String.format("%d", timestamp);    
        	
        	List<NameValuePair> params = RequestManager.GetPostDataUserEmailAndPassword(context);	 
        	params.add(new BasicNameValuePair("PhoneNumber", newPhone));
        	params.add(new BasicNameValuePair("Timestamp", formattedTime));
        	
        	String response = ResponseHelper.SendRequestAndGetResponse(params, request);
        	
        	// Any other reply, including an empty one, leaves the local profile untouched and
        	// returns false.
        	if(response.equals("true"))
        	{
             ContentValues contentValues = new ContentValues();
        	 contentValues.put("PhoneNumber", newPhone);
        	 contentValues.put("TimeStamp", formattedTime);
        		
        	 DBWritableManager.UpdateAutorizedUserProfileInDB(context, contentValues);
        		
        	 return true;
        	}
        	else
        		return false;
        }
        
        return isValidPhoneNumber;	
    }

	/**
	 * Counts how many times the review dialog was shown to the current user. An existing row is
	 * incremented, so 2 becomes 3, unless its count is below zero, in which case it stays as it
	 * is. A user with no row gets a new one starting at 1. The cursor's current row is read
	 * without being moved.
	 */
	public static void IncreaseReviewUsDialogCount(Context context)
	{
		String userId = UserManager.GetUserID(context);
		
		Cursor reviewUsCursor = DBReadableManager.GetReviewUsToUserCurrentUserValue(context, userId);
		
		if(reviewUsCursor.getCount() > 0)
		{
			int usedDialogCount = Integer.parseInt(TextFormatHelper.RemoveQuotesInString(reviewUsCursor.getString(reviewUsCursor.getColumnIndex("ReviewShowCount"))));
			
			if(usedDialogCount > -1)
			{
			  ContentValues contentValues = new ContentValues();		
			  contentValues.put("ReviewShowCount", usedDialogCount + 1);
			
			  DBWritableManager.UpdateUserInReviewUsToUser(context, contentValues, userId);
			}
		}
		else
		{
			ContentValues contentValues = new ContentValues();		
			contentValues.put("ReviewShowCount", 1);
			contentValues.put("UserId", userId);
			
			DBWritableManager.AddNewUserToReviewUsToUser(context, contentValues);
		}
		
		reviewUsCursor.close();
	}

	/**
	 * True means no send-blast hint entry is stored for this user. On that path
	 * UpdateSendBlastHint writes an entry before returning, so returning true always goes together
	 * with recording the hint.
	 */
	public static boolean GetSendBlastHintStatus(Context context)
	{
		Cursor hintEntry = DBReadableManager.GetSendBlastHintStatusFromDB(context, UserManager.GetUserID(context));
		
		if(hintEntry.getCount() > 0)
		{
			hintEntry.close();
			return false;
		}
		else
		{
			hintEntry.close();
			UserManager.UpdateSendBlastHint(context);
			return true;
		}
	}
	
	/**
	 * Stores the NotNeed synchronization code as a string, together with the current user ID.
	 */
	public static void UpdateSendBlastHint(Context context)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("SendBlastHintActuality", ResponseHelper.Synchronization.NotNeed.getCode().toString());
		contentValues.put("UserId", UserManager.GetUserID(context));
		
		DBWritableManager.UpdateSendBlastStatusInDB(context, contentValues);
	}
	
	/**
	 * Same check as GetSendBlastHintStatus, but nothing is written, so repeated calls keep
	 * returning true while no entry exists.
	 */
	public static Boolean GetChangeGroupPhotoHintStatus(Context context)
	{
		Cursor hintEntry = DBReadableManager.GetChangeGroupPhotoHintStatusFromDB(context, UserManager.GetUserID(context));
		
		if(hintEntry.getCount() > 0)
		{
			hintEntry.close();
			return false;
		}
		else
		{
			hintEntry.close();
			return true;
		}
	}
	
	/**
	 * Caches the profile's email, password and ID in static Constants fields. A stored profile
	 * must exist, and the two list indices follow the order GetUserEmailAndPassword uses.
	 */
	public static void InitializeUserConstants(Context context)
	{
		ArrayList<String> userEmailAndPassword = UserManager.GetUserEmailAndPassword(context);
		
		Constants.MAIN_USER_EMAIL = userEmailAndPassword.get(0);
		Constants.MAIN_USER_PASSWORD = userEmailAndPassword.get(1);
		Constants.MAIN_USER_ID = UserManager.GetUserID(context);
	}
	
	/**
	 * Uses the values InitializeUserConstants last cached. The password is always shown as *** and
	 * is never read here.
	 */
	public static String GetStringWithUserInfoForErrorReport()
	{
		return " --- User Email = " + Constants.MAIN_USER_EMAIL + " | User Password = ***" + " | User ID = " + Constants.MAIN_USER_ID + " ";
	}
}
