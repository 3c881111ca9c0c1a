/*
 * Model for one contact group: its ID, title, timestamp, deletion status and list of contacts,
 * plus two photo sync flags. Every constructor first resets all fields to empty strings, false and
 * a fresh list, and then copies in only its own arguments. Fields without an argument are
 * therefore empty rather than null. compareTo orders groups by title, ignoring case.
 */
package com.telvovia.simpleblast.Models;

import java.util.ArrayList;

public class Group implements Comparable<Group>
{
	private String isDeleted;
	private String title;
	private String groupId;
	private String timestamp;
	/**
	 * Package-private, and every constructor leaves it empty; no method here sets it.
	 */
	String userId;
	
	private boolean isNeedToSyncPhoto;
	private boolean updatePhotoFromServer;
	
	private ArrayList contacts;
	
	/**
	 * The given contacts are copied into a new list, so later changes to the caller's list do not
	 * reach the group. A null list makes addAll throw NullPointerException.
	 */
	public Group(ArrayList contacts, String name, String id)
	{  
		this.isDeleted = "";
		this.userId = "";
		this.groupId = "";
		this.title = "";
		this.timestamp = "";
		this.isNeedToSyncPhoto = false;
		this.updatePhotoFromServer = false;
		this.contacts = new ArrayList();
		
		this.contacts.addAll(contacts); 
		this.title = name;
		this.groupId = id;
	}
	
	public Group(ArrayList contacts, String name, String timestamp, String id)
	{
		this.isDeleted = "";
		this.userId = "";
		this.groupId = "";
		this.title = "";
		this.timestamp = "";
		this.isNeedToSyncPhoto = false;
		this.updatePhotoFromServer = false;
		this.contacts = new ArrayList();
		
	    this.contacts.addAll(contacts); 
	    this.title = name;
	    this.timestamp = timestamp;
	    this.groupId = id;
	}
	
	public Group()
	{
		this.isDeleted = "";
		this.userId = "";
		this.groupId = "";
		this.title = "";
		this.timestamp = "";
		this.isNeedToSyncPhoto = false;
		this.updatePhotoFromServer = false;
		this.contacts = new ArrayList();
	}
	
	public Group(String status, String id, String name, String timestamp)
	{
		this.isDeleted = "";
		this.userId = "";
		this.groupId = "";
		this.title = "";
		this.timestamp = "";
		this.isNeedToSyncPhoto = false;
		this.updatePhotoFromServer = false;
		this.contacts = new ArrayList();
		
		this.isDeleted = status;
		this.groupId = id;
		this.title = name;
		this.timestamp = timestamp;
	}
	
	public Group(String status, String id, String name)
	{
		this.isDeleted = "";
		this.userId = "";
		this.groupId = "";
		this.title = "";
		this.timestamp = "";
		this.isNeedToSyncPhoto = false;
		this.updatePhotoFromServer = false;
		this.contacts = new ArrayList();
		
		this.isDeleted = status;
		this.groupId = id;
		this.title = name;
	}
	
	public Group(String timestamp, String id)
	{
		this.isDeleted = "";
		this.userId = "";
		this.groupId = "";
		this.title = "";
		this.timestamp = "";
		this.isNeedToSyncPhoto = false;
		this.updatePhotoFromServer = false;
		this.contacts = new ArrayList();
		
		this.timestamp = timestamp;
		this.groupId = id;
	}
	
	/**
	 * Appends to the current contacts rather than replacing them; call ClearContacts first to
	 * replace them.
	 */
	public void SetGroupContacts(ArrayList contacts)
	{
		this.contacts.addAll(contacts);
	}
	
	/**
	 * Swaps in a new list, so a list obtained earlier from GetGroupContacts keeps its old entries.
	 */
	public void ClearContacts()
	{
		this.contacts = new ArrayList();
	}
	
	public String GetGroupTitle()
	{
		return this.title;
	}
	
	public String GetGroupID()
	{
		return this.groupId;
	}

	/**
	 * Orders groups by title, ignoring case. A null title throws NullPointerException.
	 */
	@Override
	public int compareTo(Group obj) 
	{ 
		int res = this.title.toLowerCase().compareTo(obj.title.toLowerCase());
		
		if(res == 0)
		   res = this.title.toLowerCase().compareTo(obj.title.toLowerCase()); 

		return res;
	}
	
	public String GetGroupStatus()
	{
		return this.isDeleted;
	}
	
	public String GetGroupTimestamp()
	{
		return this.timestamp;
	}
	
	public int GetGroupContactsCount()
	{
		return this.contacts.size();
	}
	
	/**
	 * Returns the internal list itself, so changes made to it change the group.
	 */
	public ArrayList GetGroupContacts()
	{
		return this.contacts;
	}
	
	public boolean GetIsNeedToSyncGroupPhoto()
	{
		return this.isNeedToSyncPhoto;
	}
	
	public void SetIsNeedToSyncGroupPhoto(Boolean isNeedToSync)
	{
		this.isNeedToSyncPhoto = isNeedToSync;
	}

	public boolean isUpdatePhotoFromServer() {
		return updatePhotoFromServer;
	}

	public void setUpdatePhotoFromServer(boolean updatePhotoFromServer) {
		this.updatePhotoFromServer = updatePhotoFromServer;
	}
}
