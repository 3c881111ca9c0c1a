/*
 * Plain value object for one phone contact. Its several constructors each fill a different subset
 * of fields and leave the rest null. Accessors and Change methods read or replace single fields,
 * and compareTo sorts contacts by name, ignoring case.
 */
package com.telvovia.simpleblast.Models;

/**
 * The fields are package-private, so other classes in Models can read them directly.
 */
public class Contact implements Comparable<Contact>
{
	String fullName;
	String phoneNumber;
	
	String contactId;
	String timestamp;	
	
	/**
	 * Deletion status kept as a string and returned by GetContactStatus.
	 */
	String isDeleted;
	
	String photo;
	
	String group;

	public Contact(String name, String number) 
	{
	    this.phoneNumber = number;
	    this.fullName = name;
	}
	
	public Contact(String name, String number, String contactId) 
	{
	    this.phoneNumber = number;
	    this.fullName = name;
	    this.contactId = contactId;
	}
	
	/**
	 * The Boolean argument is not stored, so isDeleted and fullName stay null after this
	 * constructor.
	 */
	public Contact(String id, String number, Boolean isDeleted) 
	{
	    this.phoneNumber = number;
	    this.contactId = id;
	}
	
	/**
	 * Leaves the name, ID and status null.
	 */
	public Contact(String number) 
	{
	    this.phoneNumber = number;
	}
	
	public Contact(String contactId, String fullname, String phoneNumber, String timestamp, String isDeleted) 
	{
	    this.contactId = contactId;
	    this.fullName = fullname;
	    this.phoneNumber = phoneNumber;
	    this.timestamp = timestamp;
	    this.isDeleted = isDeleted;
	}
	
	public Contact(String id, String name, String number, String timestamp)
	{
	    this.contactId = id;
	    this.fullName = name;
	    this.phoneNumber = number;
	    this.timestamp = timestamp;
	}

	public String GetContactName()
	{
		return this.fullName;
	}

	public String GetContactPhoneNumber()
	{
		return this.phoneNumber;
	}
	
	/**
	 * Returns the same field as GetContactTimestamp.
	 */
	public String getTimestamp(){
		return this.timestamp;
	}
	
	public void ChangeName(String name)
	{
		this.fullName = name;
	}
	
	public void ChangeID(String id)
	{
		this.contactId = id;
	}
	
	public void ChangePhoneNumber(String number)
	{
		this.phoneNumber = number;
	}
	
	public void ChangePhoto(String photo)
	{
		this.photo = photo;
	}
	
	public String GetPhoto()
	{
		return this.photo;
	}
	
	public String GetContactStatus()
	{
		return this.isDeleted;
	}
	
	public String GetContactTimestamp()
	{
		return this.timestamp;
	}
	
	public String GetContactID()
	{
		return this.contactId;
	}
	
	public void ChangeTimestamp(String timestamp)
	{
		this.timestamp = timestamp;
	}
	
	public void ChangeStatus(String status)
	{
		this.isDeleted = status;
	}
	
	/**
	 * Orders contacts by lower-cased fullName, so "ann" sorts before "Bob". Both contacts need a
	 * non-null name; a contact built with a constructor that takes no name throws
	 * NullPointerException here.
	 */
	@Override
	public int compareTo(Contact another) 
	{
		int res = this.fullName.toLowerCase().compareTo(another.fullName.toLowerCase());
		
		if(res == 0)
		   res = this.fullName.toLowerCase().compareTo(another.fullName.toLowerCase()); 

		return res;
	}
}
