/*
 * Schedule model for one blast, filled from a server JSON object. The constructor reads the
 * required counts, title and schedule settings, and treats BlastId, GroupId and Recipients as
 * optional. It sets date to now and time to now rounded to the nearest quarter hour, and it maps
 * the seven flags from ScheduleMon to ScheduleSun into selectedWeekDays. isDateValid, dateTime and
 * the two formatters combine or print the date and time fields, which hold the day and the clock
 * time separately.
 */
package com.telvovia.simpleblast.Models;

import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Blast {

	private int blastCount;
	private int currentBallance;
	private String blastTitle;

	private boolean resend;
	
	private int blastId;
	private int groupId;
	
	private String timezoneCode;
	private String timezoneCodeAbbr;
	
	private boolean isBlastScheduled;
	
	private String currentDateAndTime;
	
	private int scheduleTimeZone;
	private int scheduleFrequency;
	private int scheduleTypeRecurring;
	private boolean scheduleAutoCreditCardRecharge;
	
	/**
	 * Index 0 is Monday through index 6 for Sunday, matching the order in which the constructor
	 * reads the Schedule keys.
	 */
	public boolean [] selectedWeekDays;
	
	private ArrayList recipients;
	
	/**
	 * date supplies the year, month and day, and time supplies the hour and minute; isDateValid
	 * joins them.
	 */
	private Date date, time;
	
	/**
	 * getInt, getString and getBoolean throw JSONException when a required key is missing or has
	 * the wrong type. timezoneCode and currentDateAndTime are not read here and stay null until
	 * their setters are called.
	 */
	public Blast(JSONObject json) throws JSONException {
		this.blastCount = json.getInt("BlastCount");
		this.currentBallance = json.getInt("CurrentBallance");
		
		this.blastTitle = json.getString("BlastTitle");
		this.timezoneCodeAbbr = json.getString("TimezoneCodeAbbr");
		this.resend = json.getBoolean("Resend");
		
		this.scheduleTimeZone = json.getInt("ScheduleTimeZone");
		this.scheduleFrequency = json.getInt("ScheduleFrequency");
		this.scheduleTypeRecurring = json.getInt("ScheduleTypeRecurring");
		this.scheduleAutoCreditCardRecharge = json.getBoolean("ScheduleAutoCreditCardRecharge");
		
		this.isBlastScheduled = json.getBoolean("IsBlastScheduled");
		
		// A null or absent BlastId leaves the default value 0.
		if(!json.isNull("BlastId"))
		   this.blastId = json.getInt("BlastId");
		
		// A null or absent GroupId becomes -1.
		if(!json.isNull("GroupId"))
			   this.groupId = json.getInt("GroupId");
		else
			this.groupId = -1;
		
		// Recipients stays null, not an empty list, when the key is null or absent.
		if(!json.isNull("Recipients"))
		{
			recipients = new ArrayList();
		    JSONArray recipientsJsonArray = json.getJSONArray("Recipients");
		    for(int p = 0; p < recipientsJsonArray.length(); p++)
		    {
		    	recipients.add(recipientsJsonArray.getString(p));
		    }
		}
		
		selectedWeekDays = new boolean[7];
		
		// Round the current time to the nearest quarter hour
		date = time = new Date();
	    // Only time is rounded: calendar.getTime() returns a new Date, so date keeps the exact
	    // current moment.
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(time);
	    // Remainders 0 to 7 round down and 8 to 14 round up. For example, 10:37 has remainder 7
	    // and becomes 10:30, 10:38 has remainder 8 and becomes 10:45, and 10:53 carries into the
	    // next hour as 11:00. Seconds and milliseconds are left unchanged.
	    int rem = calendar.get(Calendar.MINUTE) % 15;

	    if(rem < 8)
	    	rem = -rem;
	    else
	    	rem = 15-rem;

	    calendar.add(Calendar.MINUTE, rem);
	    time = calendar.getTime();
	    
	    setWeekDayValue(json, "ScheduleMon", 0);
	    setWeekDayValue(json, "ScheduleTue", 1);
	    setWeekDayValue(json, "ScheduleWed", 2);
	    setWeekDayValue(json, "ScheduleThu", 3);
	    setWeekDayValue(json, "ScheduleFri", 4);
	    setWeekDayValue(json, "ScheduleSat", 5);
	    setWeekDayValue(json, "ScheduleSun", 6);
	    

	}
	
	/**
	 * Can only set a day to true. A missing, null or false key leaves the day false, and a value
	 * that is not a boolean is skipped because the JSONException is swallowed.
	 */
	private void setWeekDayValue(JSONObject json, String day, int daynumber){
		try {
			if (!json.isNull(day) && json.getBoolean(day))
				selectedWeekDays[daynumber] = true;
		} catch (JSONException e) {}
	}
	
	/**
	 * Number of true entries, from 0 to 7.
	 */
	public int selectedDaysCount(){
		int count = 0;
		for (int i = 0; i < selectedWeekDays.length; i ++)
			if (selectedWeekDays[i])
				count ++;
		return count;
	}
	
	/**
	 * Joins the year, month and day of date with the hour and minute of time, keeping time's
	 * seconds and milliseconds. It returns true only when that moment is strictly later than now.
	 */
	public boolean isDateValid(){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int y = c.get(Calendar.YEAR), 
   			    m = c.get(Calendar.MONTH),
   			    d = c.get(Calendar.DAY_OF_MONTH);
		
		c.setTime(time);
        c.set(y, m, d, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		
		return c.getTime().after(new Date());
	}
	
	/**
	 * Does the same join with the deprecated Date getters and constructor, using the two arguments
	 * rather than the object's own fields. Seconds come from time and milliseconds are dropped.
	 */
	public Date dateTime(Date date, Date time){
		return new Date(date.getYear(), date.getMonth(), date.getDate(), time.getHours(), time.getMinutes(), time.getSeconds());
	}
	
	public int getBlastCount() {
		return blastCount;
	}

	public void setBlastCount(int blastCount) {
		this.blastCount = blastCount;
	}

	public int getCurrentBallance() {
		return currentBallance;
	}

	public void setCurrentBallance(int currentBallance) {
		this.currentBallance = currentBallance;
	}

	public String getBlastTitle() {
		return blastTitle;
	}

	public void setBlastTitle(String blastTitle) {
		this.blastTitle = blastTitle;
	}

	public boolean isResend() {
		return resend;
	}

	public void setResend(boolean resend) {
		this.resend = resend;
	}

	public int getBlastId() {
		return blastId;
	}

	public void setBlastId(int blastId) {
		this.blastId = blastId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getTimezoneCode() {
		return timezoneCode;
	}

	public void setTimezoneCode(String timezoneCode) {
		this.timezoneCode = timezoneCode;
	}

	public String getTimezoneCodeAbbr() {
		return timezoneCodeAbbr;
	}

	public void setTimezoneCodeAbbr(String timezoneCodeAbbr) {
		this.timezoneCodeAbbr = timezoneCodeAbbr;
	}

	public boolean isBlastScheduled() {
		return isBlastScheduled;
	}

	public void setBlastScheduled(boolean isBlastScheduled) {
		this.isBlastScheduled = isBlastScheduled;
	}

	public String getCurrentDateAndTime() {
		return currentDateAndTime;
	}

	public void setCurrentDateAndTime(String currentDateAndTime) {
		this.currentDateAndTime = currentDateAndTime;
	}

	public int getScheduleTimeZone() {
		return scheduleTimeZone;
	}

	public void setScheduleTimeZone(int scheduleTimeZone) {
		this.scheduleTimeZone = scheduleTimeZone;
	}

	public int getScheduleFrequency() {
		return scheduleFrequency;
	}

	public void setScheduleFrequency(int scheduleFrequency) {
		this.scheduleFrequency = scheduleFrequency;
	}

	public int getScheduleTypeRecurring() {
		return scheduleTypeRecurring;
	}

	public void setScheduleTypeRecurring(int scheduleTypeRecurring) {
		this.scheduleTypeRecurring = scheduleTypeRecurring;
	}

	public boolean isScheduleAutoCreditCardRecharge() {
		return scheduleAutoCreditCardRecharge;
	}

	public void setScheduleAutoCreditCardRecharge(
			boolean scheduleAutoCreditCardRecharge) {
		this.scheduleAutoCreditCardRecharge = scheduleAutoCreditCardRecharge;
	}

	public ArrayList getRecipients() {
		return recipients;
	}

	public void setRecipients(ArrayList recipients) {
		this.recipients = recipients;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
	
	public String getFormatedTime(){
		// 12-hour clock with a two-digit hour and an AM/PM marker, for example 02:45 PM.
		return DateFormat.format("hh:mm aa", time).toString();
	}
	
	public String getFormatedDate(){
		// Abbreviated month, two-digit day and four-digit year.
		return DateFormat.format("MMM dd, yyyy", date).toString();
	}
}
