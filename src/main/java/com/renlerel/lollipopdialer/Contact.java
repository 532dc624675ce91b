/*
 * Holds one contact's number, id, name, starred value and visibility value, each set and read
 * through plain accessors with no checks.
 */
package com.renlerel.lollipopdialer;

public class Contact {

    private String number;
    String contactId;
    private String name;
    /**
     * Starred and visibility are kept as ints exactly as given; nothing here limits them to 0 or
     * 1.
     */
    int starred;
    private int visible;

    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
    public void setNumber(String number) {
        this.number = number;
    }
    public String getNumber() {
        return number;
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
