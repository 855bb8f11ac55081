/*
 * Mutable phone-book entry; MyApplication.phoneBook fills one per device contact, with every phone
 * number of that contact in a list. The phone list stays null until setPhone is called.
 */
package com.torlator.voip.entity;

import java.util.List;

public class Contact {

    /**
     * phoneBook stores the contact id twice: as an int here, used to group rows, and as text in
     * contactId.
     */
    private int id;
    private String contactId;
    private String contactName;
    private List<String> phone;
    private boolean link;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public List<String> getPhone() {
        return phone;
    }

    public void setPhone(List<String> phone) {
        this.phone = phone;
    }

    public boolean isLink() {
        return link;
    }

}
