package com.telvovia.simpleblast.Helpers;

/**
 * Every method returns a fixed absolute endpoint URL, and callers build their own HttpPost or
 * HttpGet from it.
 */
public class RequestHelper {

	/**
	 * Group synchronization endpoints. The paths must match the server routes exactly, including
	 * their spelling.
	 */
	public static String GetUrlForGettingArrayOfGroupsWhichMustBeAdded( ){
		return "https://mobile.groupsender.example/Synchronization/GetGroupsToAdd";
	
	}
	
	public static String GetUrlForGettingArrayOfGroupIdsForSync( ){

		return "https://mobile.groupsender.example/Synchronization/GetGroupIdsForSync";
		
	}
	
	public static String GetUrlForUpdatingGroup( ){

		return "https://mobile.groupsender.example/Synchronization/UpdateGroup";
		
	}
	
	public static String GetUrlForRemovingGroup( ){

		return "https://mobile.groupsender.example/Synchronization/RemoveGroup";
		
	}
	
	public static String GetUrlForRemovingGroupsByIds( ){

		return "https://mobile.groupsender.example/Synchronization/RemoveGroupsByIds";
		
	}
	
	public static String GetUrlToAddNewGroup( ){

		return "https://mobile.groupsender.example/Synchronization/AddNewGroup";
		
	}
	
	/**
	 * Account endpoints for login, password reminder, creation, payments, time zone and phone
	 * number.
	 */
	public static String GetUrlForAccountAutorization( ){

		return "https://mobile.groupsender.example/Account/GetLogin";
		
	}
	
	public static String GetUrlForAccountPasswordRemaining( ){

		return "https://mobile.groupsender.example/Account/RemindPassword";
		
	}
	
	public static String GetUrlToCreateAccount( ){
		
		return "https://mobile.groupsender.example/Account/Create";
		
	}
	
	public static String GetUrlToMakeTransaction( ){
		
		return "https://mobile.groupsender.example/Account/MakeTransaction";
		
	}
	
	public static String GetUrlToAddPurchasedBlasts( ){
		
		return "https://mobile.groupsender.example/Account/AddCredits";
		
	}
	
	public static String GetUrlToChangeAccountTimeZone( ){
		
		return "https://mobile.groupsender.example/Account/UpdateTimeZone";
		
	}
	
	public static String GetUrlForPrivacy(){
		
		return "https://mobile.groupsender.example/Account/Privacy";
		
	}
	
	public static String GetUrlToChangeUserPhoneNumber(){
		
		return "https://mobile.groupsender.example/Account/UpdatePhone";
		
	}

	/**
	 * Blast history and sending endpoints.
	 */
	public static String LoadHistoryUrl(){

		return "https://mobile.groupsender.example/Blasts/History";
		
	}
	
	public static String LoadAccountBallanceUrl(){

		return "https://mobile.groupsender.example/Account/GetBallance";
		
	}
	
	public static String LoadHistoryDetailsUrl(){

		return "https://mobile.groupsender.example/Blasts/HistoryDetails";
		
	}
	
	public static String LoadHistoryBlastDeleteUrl(){

		return "https://mobile.groupsender.example/Blasts/RemoveFromHistory";
		
	}
	
	public static String GetSendBlast(){
		
		return "https://mobile.groupsender.example/Blasts/Send";
	
	}
	
	public static String GetConfirmSending(){
		
		return "https://mobile.groupsender.example/Blasts/ConfirmSending";
	
	}
	
}
