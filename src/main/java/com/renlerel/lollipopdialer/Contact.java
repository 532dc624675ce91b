package com.renlerel.lollipopdialer;

/**
 * Holds one contact's fields. visible is an int flag, and the recents list shows a contact's photo
 * only when it equals 1.
 */
public class Contact {

    private String displayName;
    String contactId;
    private String lookupKey;
    int starred;
    private int visible;

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }
    public String getLookupKey() {
        return lookupKey;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public String getDisplayName() {
        return displayName;
    }
    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
    public String getContactId() {
        return contactId;
    }
    public void setStarred(int starred) {
        this.starred = starred;
    }
    public int getStarred() {
        return starred;
    }

    public void setVisible(int visible) {this.visible = visible;}
    int isVisible() {return visible;}

}
