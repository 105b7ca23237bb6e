package com.telronex.jarvis.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact with its normalised phone numbers and its photo (a thumbnail URI, or the contact id
 * before Honeycomb).
 */
public class UserContact {
    private Integer id;
    private String name;
    private List<String> numbers;
    private String thumbnail;

    public UserContact(Integer id, String name, List<String> numbers, String thumbnail) {
        this.id = id;
        this.name = name;
        this.numbers = numbers;
        this.thumbnail = thumbnail;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getNumbers() {
        return numbers;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * One single-number contact per number of the reminder, so each row of a list dials one
     * number.
     */
    public static List<UserContact> convertToContactList(Reminder reminder) {
        List<UserContact> contacts = new ArrayList<>();
        for (String number : reminder.getPhoneNumbers()) {
            List<String> single = new ArrayList<>();
            single.add(number);
            contacts.add(new UserContact(reminder.getID(), reminder.getName(), single, reminder.getThumbnail()));
        }
        return contacts;
    }
}
