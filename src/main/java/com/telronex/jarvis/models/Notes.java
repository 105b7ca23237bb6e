package com.telronex.jarvis.models;

/**
 * A saved note: its row id, text and the date it was taken.
 */
public class Notes {
    private int id;
    private String note;
    private String date;

    public Notes(int id, String note, String date) {
        this.id = id;
        this.note = note;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getDate() {
        return date;
    }
}
