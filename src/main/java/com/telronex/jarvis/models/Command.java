/*
 * Holds one help-screen entry, a title and a description, as rendered by CommandsListAdapter.
 */
package com.telronex.jarvis.models;

/**
 * One entry of the help screen.
 */
public class Command {
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
