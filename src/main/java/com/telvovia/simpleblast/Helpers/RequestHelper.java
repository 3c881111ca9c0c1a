/*
 * Builds the absolute endpoint URLs for the server by joining the address from Base() with a fixed
 * path. Each getter is independent and shares no state. Callers wrap the returned string in their
 * own HttpPost or HttpGet and send it through ResponseHelper.
 */
package com.telvovia.simpleblast.Helpers;

/**
 * Every method returns an absolute endpoint URL on the server's address, and callers build
 * their own HttpPost or HttpGet from it.
 */
public class RequestHelper {

	/**
	 * The server's address; the system property "simpleblast.server" replaces it.
	 */
	private static String Base( ){
		// The property is read on each call. A value set at run time therefore applies to every
		// URL built after it, and nothing is cached.
		return System.getProperty("simpleblast.server", "https://mobile.groupsender.example");
	}

	/**
	 * The paths under /Synchronization are the group sync endpoints, which take group data and
	 * return group data.
	 */
	public static String GetUrlForGettingArrayOfGroupsWhichMustBeAdded( ){
		return Base() + "/Synchronization/GetGroupsToAdd";
	
	}
	
	public static String GetUrlForGettingArrayOfGroupIdsForSync( ){

		return Base() + "/Synchronization/GetGroupIdsForSync";
		
	}
	
	public static String GetUrlForUpdatingGroup( ){

		return Base() + "/Synchronization/UpdateGroup";
		
	}
	
	public static String GetUrlForRemovingGroup( ){

		return Base() + "/Synchronization/RemoveGroup";
		
	}
	
	public static String GetUrlForRemovingGroupsByIds( ){

		return Base() + "/Synchronization/RemoveGroupsByIds";
		
	}
	
	public static String GetUrlToAddNewGroup( ){

		return Base() + "/Synchronization/AddNewGroup";
		
	}
	
	/**
	 * The paths under /Account cover login, password reminder, account creation, credits, time
	 * zone, privacy and phone changes.
	 */
	public static String GetUrlForAccountAutorization( ){

		return Base() + "/Account/GetLogin";
		
	}
	
	public static String GetUrlForAccountPasswordRemaining( ){

		return Base() + "/Account/RemindPassword";
		
	}
	
	public static String GetUrlToCreateAccount( ){
		
		return Base() + "/Account/Create";
		
	}
	
	public static String GetUrlToMakeTransaction( ){
		
		return Base() + "/Account/MakeTransaction";
		
	}
	
	public static String GetUrlToAddPurchasedBlasts( ){
		
		return Base() + "/Account/AddCredits";
		
	}
	
	public static String GetUrlToChangeAccountTimeZone( ){
		
		return Base() + "/Account/UpdateTimeZone";
		
	}
	
	public static String GetUrlForPrivacy(){
		
		return Base() + "/Account/Privacy";
		
	}
	
	public static String GetUrlToChangeUserPhoneNumber(){
		
		return Base() + "/Account/UpdatePhone";
		
	}

	/**
	 * The paths under /Blasts cover blast history, details, removal from history, sending and
	 * confirming a send.
	 */
	public static String LoadHistoryUrl(){

		return Base() + "/Blasts/History";
		
	}
	
	public static String LoadAccountBallanceUrl(){

		return Base() + "/Account/GetBallance";
		
	}
	
	public static String LoadHistoryDetailsUrl(){

		return Base() + "/Blasts/HistoryDetails";
		
	}
	
	public static String LoadHistoryBlastDeleteUrl(){

		return Base() + "/Blasts/RemoveFromHistory";
		
	}
	
	public static String GetSendBlast(){
		
		return Base() + "/Blasts/Send";
	
	}
	
	public static String GetConfirmSending(){
		
		return Base() + "/Blasts/ConfirmSending";
	
	}
	
}
