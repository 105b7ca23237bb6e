package com.telronex.jarvis.models;

/**
 * What PeopleReminderEngine makes of a spoken reminder: who it is about, what to remind, and
 * whether the phrase could be parsed.
 */
public class PeopleReminder {
    private String who;
    private String what;
    private boolean status;

    public String getWho() {
        return who;
    }

    public void setWho(String who) {
        this.who = who;
    }

    public String getWhat() {
        return what;
    }

    public void setWhat(String what) {
        this.what = what;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
