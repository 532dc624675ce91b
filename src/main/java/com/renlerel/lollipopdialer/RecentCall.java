/*
 * Mutable record for one call-log entry, filled field by field by the loaders and by
 * RecentsDatabase. Time, duration and both ids stay as the strings read from cursors; only type is
 * an int.
 */
package com.renlerel.lollipopdialer;

public class RecentCall {
	
	private String name;
	private String phone;
	private String time;
	
	int type;
	
	/**
	 * Starts empty; no method in this class sets it.
	 */
	String summary = "";

    String duration;

    String recentId;

    /**
     * Loaders set "-1" here when the call is not tied to a contact.
     */
    String contactId;
	
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPhone() {
		return phone;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTime() {
		return time;
	}
	
	public void setType(int type) {this.type = type;}
	public int getType() {return type;}

    void setDuration(String duration) {this.duration = duration;}
    String getDuration() {return duration;}

    void setRecentId(String recentId) {this.recentId = recentId;}
    String getRecentId() {return recentId;}

    void setContactId(String contactId) {this.contactId = contactId;}
    String getContactId() {return contactId;}
}
