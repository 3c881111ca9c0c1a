/*
 * Holds one blast history entry: its own ID, its group and blast IDs, a title, details, and the
 * submit date in two string forms. The constructor sets every field and the getters return them
 * unchanged. The fields are also public, so callers can read or overwrite them directly.
 */
package com.telvovia.simpleblast.Models;

public class HistoryItem {
	public Integer id;
	public Integer groupId;
	public Integer blastId;
	public String title;
	public String blastDetails;
	public String submitDate;
	public String submitDateString;
	
	public HistoryItem (Integer id, Integer groupId, Integer blastId, String title, String blastDetails, String submitDate, String submitDateString) {
		this.id = id;
		this.groupId = groupId;
		this.blastId = blastId;
		this.title = title;
		this.blastDetails = blastDetails; 
		this.submitDate = submitDate;
		this.submitDateString = submitDateString;
	}

	public Integer getBlastId() {
		return blastId;
	}

	public Integer getGroupId() {
		return groupId;
	}
	
	public Integer getId() {
		return id;
	}
	
	public String getBlastDetails() {
		return blastDetails;
	}

	public String getSubmitDate() {
		return submitDate;
	}

	public String getSubmitDateString() {
		return submitDateString;
	}

	public String getTitle() {
		return title;
	}
}
