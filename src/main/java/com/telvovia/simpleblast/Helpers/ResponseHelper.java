/*
 * Sends requests to the server and returns each response body as one string with the line breaks
 * removed. Transport failures become SimpleBlastTimeoutException or SimpleBlastInternalException.
 * The multipart method builds a group sync request in this order: credentials, group fields, an
 * optional stored group photo, an indexed block for each contact with an optional address-book
 * photo, then deleted contacts, which carry on the same index. The nested enums map the integer
 * codes used in requests and responses to constants through a static map.
 */
package com.telvovia.simpleblast.Helpers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.util.Log;

import com.telvovia.simpleblast.Exceptions.SimpleBlastInternalException;
import com.telvovia.simpleblast.Exceptions.SimpleBlastTimeoutException;
import com.telvovia.simpleblast.Models.Contact;
import com.telvovia.simpleblast.Models.Group;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class ResponseHelper {

	/**
	 * arr must hold the email at index 0 and the password at index 1, because both are read
	 * through toString. The Boolean parameters are unboxed, so passing null throws
	 * NullPointerException. When isExistingGroup is true, update fields are added: GroupId,
	 * Deleted flags and recipient ids. Contact photo lookups run only when isNeedToFindPhoto is
	 * true.
	 */
	public static String SendMultipartPostRequestAndGetResponse(Group group, HttpPost postUpdate, ArrayList arr, Context context, Boolean isExistingGroup, ArrayList deletedContacts, Boolean isNeedToFindPhoto) throws SimpleBlastTimeoutException, SimpleBlastInternalException {
		
	    BasicHttpParams myParams = new BasicHttpParams();
	    // Apache HttpClient treats a connection timeout of 0 as infinite. Only the connect timeout
	    // is set here, not the socket read timeout.
	    HttpConnectionParams.setConnectionTimeout(myParams, 0);
	    HttpClient httpClient = new DefaultHttpClient(myParams);	    
	    MultipartEntity reqMultipartEntity = new MultipartEntity();
	    
	    BufferedReader reader = null;
	    String photoName = "";
	    
	    try {
	    	// The User-Agent header is copied from the http.agent system property.
	    	postUpdate.addHeader("User-Agent", System.getProperty("http.agent"));
	    	reqMultipartEntity.addPart("Email", new StringBody(arr.get(0).toString()));
	    	reqMultipartEntity.addPart("Password", new StringBody(arr.get(1).toString()));
	    	reqMultipartEntity.addPart("Group.Title", new StringBody(group.GetGroupTitle()));	    		    	
	    	reqMultipartEntity.addPart("Group.Timestamp", new StringBody(group.GetGroupTimestamp()));
	    	
	    	// Group.PhotoSync is sent with the value "no" only when the group flag is set;
	    	// otherwise the part is left out.
	    	if (group.GetIsNeedToSyncGroupPhoto()){
	    		reqMultipartEntity.addPart("Group.PhotoSync", new StringBody("no"));
	    	}
	    	
	    	if (isExistingGroup){
	    		reqMultipartEntity.addPart("Group.GroupId", new StringBody(group.GetGroupID()));
	    		
	    		// The group status must be a numeric string. A NumberFormatException is not caught
	    		// by this try, so it propagates to the caller.
	    		if(Integer.parseInt(group.GetGroupStatus()) == ResponseStatus.IsDeleted.getCode()){
	    			reqMultipartEntity.addPart("Group.Deleted", new StringBody("true"));
	    		}
	    		else{
	    			reqMultipartEntity.addPart("Group.Deleted", new StringBody("false"));
	    		}
	    		
	    		// An existing group's photo is stored in the app files directory as its id plus
	    		// ".jpg", which is the name updateGroupPhotoOnCreate writes. A new group uses a
	    		// fixed temporary file name instead.
	    		photoName = group.GetGroupID() + ".jpg";	    		
	    	}
	    	else{
	    		photoName = "tempGroupMainPhoto.jpg";
	    	}
	    	
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();	
			throw new SimpleBlastInternalException(e1);
		}
	    
		// Any failure reading the photo is only printed. The request goes on without a Group.Photo
		// part.
		try {
			File f = new File(context.getFilesDir().getAbsolutePath(), photoName);
			if (f.exists()){		
				byte[] mainPhotoByte = Utils.convertFileToByteArray(f);
				// The part's file name is always "image.jpg", whatever the name of the stored
				// file.
				ByteArrayBody mainPhotoBodyByte = new ByteArrayBody(mainPhotoByte, "image.jpg");	
				
				reqMultipartEntity.addPart("Group.Photo", mainPhotoBodyByte);	
			}
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
	    
	    // Number of recipient entries already written; deleted contacts are appended after them
	    int count = 0;
	    boolean isAnyRecipientPhotoAdded = false;
	    // Recipient index i equals the contact's position in GetGroupContacts, so the Name, Phone
	    // and other parts of one recipient share the same index.
	    if (group.GetGroupContacts().size() > 0){    	
	    	ArrayList arrAdd = group.GetGroupContacts();    	
	    	try {
		    	for(int i = 0; i < arrAdd.size(); i++){
		    		Contact contact = TextFormatHelper.as(Contact.class, arrAdd.get(i));      		
		    		reqMultipartEntity.addPart("Group.Recipients[" + i +"].Name", new StringBody(contact.GetContactName()));   		    		
		    		reqMultipartEntity.addPart("Group.Recipients[" + i +"].Phone", new StringBody(contact.GetContactPhoneNumber()));
		    		
		    		// Marks whether this recipient is eligible for an address-book photo lookup.
		    		// It is set only for recipients that are not deleted.
		    		Boolean isNeedToFindPhotoInherit = false;
		    		if (isExistingGroup){ 		    			
		    			
		    			// RecipientId is sent only when the contact has an id.
		    			if (contact.GetContactID() != null) {
		    				reqMultipartEntity.addPart("Group.Recipients[" + i +"].RecipientId", new StringBody(contact.GetContactID()));
		    			}
			    		
		    			// A placeholder phone number marks a removed recipient
		    			if (contact.GetContactPhoneNumber().equals("XXXXXXXXXX")){
			    			// A removed recipient gets the current time as its timestamp.
			    			reqMultipartEntity.addPart("Group.Recipients[" + i +"].Timestamp", new StringBody(TimeHelper.GetCurrentTime().toString()));
			    		}
			    		else{
			    			if (!isExistingGroup){
			    				reqMultipartEntity.addPart("Group.Recipients[" + i +"].Timestamp", new StringBody(contact.GetContactTimestamp()));
			    			}   	  				
			    		}
		    			
			    		 
			    		if (contact.GetContactPhoneNumber().equals("XXXXXXXXXX")){
			    			reqMultipartEntity.addPart("Group.Recipients[" + i +"].Deleted", new StringBody("true"));
			    			
			    		}
			    		else{
			    			
			    				// The status is compared as text after a round trip through int.
			    				// For example, "06" parses to 6 and becomes "6", which matches
			    				// IsDeleted's code 6. For existing groups, a recipient that is not
			    				// deleted gets no Deleted part. A non-numeric status throws
			    				// NumberFormatException, which escapes the method.
			    				String currentStatus = String.valueOf(Integer.parseInt(contact.GetContactStatus()));
			    				
			    				if (currentStatus.equals(ResponseStatus.IsDeleted.getCode().toString())){
			    					reqMultipartEntity.addPart("Group.Recipients[" + i +"].Deleted", new StringBody("true"));
			    				}
			    				else{
				    		    	isNeedToFindPhotoInherit = true;
			    				}
			    				
			    		    	
			    		}
		    			
		    		}
		    		else{
		    			
				    		// For a new group, any failure to read the status, including a
				    		// non-numeric or null value, is treated as an active recipient:
				    		// Deleted is sent as false and a photo lookup is allowed.
				    		try{
				    			String currentStatus = String.valueOf(Integer.parseInt(contact.GetContactStatus()));
				    			if (currentStatus.equals(ResponseStatus.IsDeleted.getCode().toString())){
				    				reqMultipartEntity.addPart("Group.Recipients[" + i +"].Deleted", new StringBody("true"));
				    			}
				    			else{
				    				reqMultipartEntity.addPart("Group.Recipients[" + i +"].Deleted", new StringBody("false"));
				    				isNeedToFindPhotoInherit = true;
				    			}
				    			
				    		}
				    		catch(Exception ex){
				    			reqMultipartEntity.addPart("Group.Recipients[" + i +"].Deleted", new StringBody("false"));
				    			isNeedToFindPhotoInherit = true;
				    		}		    			
			    		
		    		}		    		
		    			
		    		// The lookup strips the phone number to digits and queries the PhoneLookup
		    		// filter URI. It then uses the matching contact's _ID to open that contact's
		    		// photo stream.
		    		if (isNeedToFindPhoto && isNeedToFindPhotoInherit){
		    			ContentResolver contentResolver = context.getContentResolver();
		    			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(PhoneNumberFormatter.GetOnlyNumbers(contact.GetContactPhoneNumber())));
		    			Cursor cursor = contentResolver
		    					        .query(uri,
		    					               new String[] { BaseColumns._ID },
		    					               null,
		    					               null,
		    					               null);

		    			if (cursor != null){
		    								        
		    				if (cursor.moveToFirst()){    	
		    					
		    					// Only the first matching row is used when several contacts share
		    					// the number.
		    					long  contactID  = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
		    					Uri selectedContactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactID);   

		    					// Passing true asks for the high-resolution photo. The returned
		    					// stream is null when the contact has no photo.
		    					InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, selectedContactUri,true);   	    


		    					if (photoDataStream != null) {
				    				Bitmap contactPhoto = BitmapFactory.decodeStream(photoDataStream);
				    				// The photo is stretched to 200x200 without keeping its aspect
				    				// ratio, then encoded as JPEG at quality 100. A photo that can't
				    				// be decoded is not sent.
				    				if (contactPhoto != null) {
					    				contactPhoto = Bitmap.createScaledBitmap(contactPhoto, 200, 200, false);
					    				Bitmap thumb = ThumbnailUtils.extractThumbnail(contactPhoto, 200, 200, 1);
					    				ByteArrayOutputStream stream = new ByteArrayOutputStream();
					    				thumb.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					    				byte[] b = stream.toByteArray();
				    				
					    				ByteArrayBody photoBodyByte = new ByteArrayBody(b, "image.jpg");
				    				
					    		    	reqMultipartEntity.addPart("Group.Recipients[" + i +"].Photo", photoBodyByte);
				    				}
				    		    	
				    		    	try {
										photoDataStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
				    		    	// The flag is set as soon as a photo stream opens, whether or
				    		    	// not decoding produced a Photo part.
				    		    	isAnyRecipientPhotoAdded = true;
		    					}
		    				}    			    				    						
		    				// The cursor is closed whether or not a row was found.
		    				cursor.close();
		    			}
		    				    			
		    			}	
		    		// After the loop, count equals the number of contacts written. For example,
		    		// with 3 contacts count is 3, so the first deleted contact below is written as
		    		// Recipients[3].
		    		count = i + 1;
		    	}
		    	
	    	} 
	    	
	    	catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new SimpleBlastInternalException(e);
			}
	    	
	    }
    	
	    // Deleted contacts are appended only for existing groups. Each one gets Name, Phone,
	    // RecipientId and Deleted=true, and count advances with i so the indices continue without
	    // gaps.
	    if (isExistingGroup == true){
	    	
		    try {
		    	if (deletedContacts != null){
		    		if(deletedContacts.size() > 0){
		    			for(int i = 0; i < deletedContacts.size(); count++, i++){
		    				Contact contact = TextFormatHelper.as(Contact.class, deletedContacts.get(i));      		
		    				reqMultipartEntity.addPart("Group.Recipients[" + count +"].Name", new StringBody(contact.GetContactName()));
			    			reqMultipartEntity.addPart("Group.Recipients[" + count +"].Phone", new StringBody(contact.GetContactPhoneNumber()));
			    			reqMultipartEntity.addPart("Group.Recipients[" + count +"].RecipientId", new StringBody(contact.GetContactID()));
			    			reqMultipartEntity.addPart("Group.Recipients[" + count +"].Deleted", new StringBody("true"));		    							    			
		    			}
		    		}
		    	}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new SimpleBlastInternalException(e);
			}
	    	
	    }    	
    	
	    try {
	    	if(isAnyRecipientPhotoAdded)	
	    	{
	    		// Group.RecipientsPhotoSync is always sent, as either true or false.
	    		reqMultipartEntity.addPart("Group.RecipientsPhotoSync", new StringBody("true"));
	    	}
	    	else{
	    		reqMultipartEntity.addPart("Group.RecipientsPhotoSync", new StringBody("false"));
	    	}
		} catch (UnsupportedEncodingException e) {
			// Unlike the earlier encoding failures, this one is only printed, and the request
			// still goes out without the field.
			e.printStackTrace();
		}
    	
    	StringBuilder result = new StringBuilder();
    	
    	try {
	    	
	    	postUpdate.setEntity(reqMultipartEntity);
	    
	    	
			// The body is read whatever the HTTP status code is, so an error response is also
			// returned as a string.
			HttpResponse response = httpClient.execute(postUpdate);
			
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			
			String line = null;
			// readLine drops line terminators, so a body with several lines is joined with no
			// separators.
			while((line = reader.readLine()) != null){
				result.append(line);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new SimpleBlastInternalException(e);
		} catch (IOException e) {
			e.printStackTrace();
			// A timeout is recognised only by this exact message, compared case-insensitively. Any
			// other IOException, one without a message too, is reported as an internal error.
			if ("The operation timed out".equalsIgnoreCase(e.getMessage())){
				throw new SimpleBlastTimeoutException(e);
			}
			throw new SimpleBlastInternalException(e);		
		}
    	
    	return result.toString();
		
	}
	
	/**
	 * Parses the server response as JSON, reads GroupId, and writes the bitmap as a JPEG at
	 * quality 100 to the private file named after that id plus ".jpg". Bad JSON, a missing key, a
	 * null bitmap or a write error are all logged and swallowed.
	 */
	private static void updateGroupPhotoOnCreate(Context context, String response, Bitmap bitmapPhoto){
		String groupId = "";
		try {
			JSONObject jsonResponse = new JSONObject(response);
			groupId = jsonResponse.getString("GroupId");
								
			FileOutputStream out = context.openFileOutput(groupId + ".jpg", Context.MODE_PRIVATE);
			bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
				
		} catch (Exception e1) {
			Log.e("Photo update for group", "failed");
		}
				
	}
	
	/**
	 * Sends the pairs as a UTF-8 form-encoded body. It uses the same client setup, line joining
	 * and exception mapping as the multipart method.
	 */
	public static String SendRequestAndGetResponse(List<NameValuePair> nameValuePairs, HttpPost httpPost) throws SimpleBlastTimeoutException, SimpleBlastInternalException
	{
		try {
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			BasicHttpParams myParams = new BasicHttpParams();
		    HttpConnectionParams.setConnectionTimeout(myParams, 0);
			HttpClient httpclient = new DefaultHttpClient(myParams);
			
			httpPost.addHeader("User-Agent", System.getProperty("http.agent"));
			// Call web service and get response.
			HttpResponse httpResponse = httpclient.execute(httpPost);
	 
			// Get response to string.
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
			
			StringBuilder result = new StringBuilder();
			
			String line = null;
			while((line = reader.readLine()) != null){
				result.append(line);
			}
			
	 
			return result.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SimpleBlastInternalException(e);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new SimpleBlastInternalException(e);
		} catch (IOException e) {
			e.printStackTrace();
			if ("The operation timed out".equalsIgnoreCase(e.getMessage())){
				throw new SimpleBlastTimeoutException(e);
			}
			throw new SimpleBlastInternalException(e);
		}	
	}
	
	/**
	 * Works the same as SendRequestAndGetResponse but sends a GET with no body. Any query must
	 * already be part of the URL.
	 */
	public static String Get(HttpGet httpGet) throws SimpleBlastTimeoutException, SimpleBlastInternalException
	{
		try {
			
			BasicHttpParams myParams = new BasicHttpParams();
		    HttpConnectionParams.setConnectionTimeout(myParams, 0);
			HttpClient httpclient = new DefaultHttpClient(myParams);
			
			httpGet.addHeader("User-Agent", System.getProperty("http.agent"));
			// Call web service and get response.
			HttpResponse httpResponse = httpclient.execute(httpGet);
	 
			// Get response to string.
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
			
			StringBuilder result = new StringBuilder();
			
			String line = null;
			while((line = reader.readLine()) != null){
				result.append(line);
			}
			
	 
			return result.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SimpleBlastInternalException(e);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new SimpleBlastInternalException(e);
		} catch (IOException e) {
			e.printStackTrace();
			if ("The operation timed out".equalsIgnoreCase(e.getMessage())){
				throw new SimpleBlastTimeoutException(e);
			}
			throw new SimpleBlastInternalException(e);
		}	
	}
	
    /**
     * Result codes for account creation: 0, -1 and -2.
     */
    public static enum AccountCreationResponseStatus{

    	AccountCreationError	(0),
    	EmailAddressExist		(-1),
    	UserExist				(-2);
    	
        /**
         * Enum constants are built before this static field and block run, so the map is filled
         * only after all constants exist. The constructors must not use it.
         */
        private static HashMap<Integer, AccountCreationResponseStatus> codeValueMap = 
        		new HashMap<Integer, AccountCreationResponseStatus>(3);
     
        static
        {
            for (AccountCreationResponseStatus status : values()) 
            {
            	AccountCreationResponseStatus.codeValueMap.put(status.code, status);
            }
        }
     
        private Integer code;
     
        private AccountCreationResponseStatus(Integer code) {
        	this.code = code;
        }
     
        public Integer getCode(){
        	return code;
        }
        
        /**
         * Returns null for a code that has no constant, because it relies on HashMap.get.
         */
        public static AccountCreationResponseStatus getInstanceFromCodeValue(int codeValue) {
        	return codeValueMap.get(codeValue);
        }
        
    }
	
    
    /**
     * The integer status codes sent in requests and returned in responses. IsDeleted's code 6 is
     * what the multipart method compares group and contact statuses against.
     */
    public static enum ResponseStatus{

    	InvalidUser				(0),
    	Ok						(1),
    	SendEmailError			(2),
    	InternetConnectionError	(3),
    	AlreadyExist			(4),
    	GroupNameIsEmpty		(5),
		IsDeleted				(6),
		IsNotDeleted			(7);
    	
        private static HashMap<Integer, ResponseStatus> codeValueMap = 
          			new HashMap<Integer, ResponseStatus>(8);
      
        static
        {
            for (ResponseStatus operationType : values()) 
            {
            	ResponseStatus.codeValueMap.put(operationType.code, operationType);
            }
        }
     
        private Integer code;
     
        private ResponseStatus(Integer code) {
        	this.code = code;
        }
     
        public Integer getCode(){
        	return code;
        }
        
        /**
         * Returns null for unknown codes, for example 8.
         */
        public static ResponseStatus getInstanceFromCodeValue(int codeValue) {
        	return codeValueMap.get(codeValue);
        }
        
    }
    
    /**
     * Sync flag codes: Need is 0 and NotNeed is 1. They are looked up in the same way as the other
     * enums.
     */
    public static enum Synchronization{

    	Need				(0),
    	NotNeed				(1);
    	
        private static HashMap<Integer, Synchronization> codeValueMap = 
          			new HashMap<Integer, Synchronization>(2);
      
        static
        {
            for (Synchronization synchronization : values()) 
            {
            	Synchronization.codeValueMap.put(synchronization.code, synchronization);
            }
        }
     
        private Integer code;
     
        private Synchronization(Integer code) {
        	this.code = code;
        }
     
        public Integer getCode(){
        	return code;
        }
        
        public static Synchronization getInstanceFromCodeValue(int codeValue) {
        	return codeValueMap.get(codeValue);
        }
        
    }
}
