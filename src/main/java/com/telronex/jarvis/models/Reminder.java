/*
 * Holds a people reminder: the contact's id, name, photo URI string, phone numbers, and the
 * reminder text. ReminderListAdapter shows it, and UserContact.convertToContactList splits it into
 * one contact per number.
 */
package com.telronex.jarvis.models;

import java.util.List;

/**
 * A people reminder: the contact it is about (id, name, photo, numbers) and its text.
 */
public class Reminder {
    private Integer id;
    private String name;
    private String thumb;
    private List<String> phoneNumbers;
    private String reminder;

    /**
     * The phone number list is kept as the caller passed it, so later changes to that list show
     * through getPhoneNumbers.
     */
    public Reminder(Integer id, String name, String thumb, List<String> phoneNumbers, String reminder) {
        this.id = id;
        this.name = name;
        this.thumb = thumb;
        this.phoneNumbers = phoneNumbers;
        this.reminder = reminder;
    }

    /**
     * Returns an Integer, so it can be null when the reminder was built without an id.
     */
    public Integer getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumber(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public String getReminder() {
        return reminder;
    }

    public void setReminder(String reminder) {
        this.reminder = reminder;
    }
}
