/*
 * Event carrying a reminder count and a flag for whether the data changed. toString gives, for
 * example, "3 reminders".
 */
package operations.events;

public class OnReminderCountChange {
    int count=0;
    boolean dataUpdated=false;

    public OnReminderCountChange(int count, boolean dataUpdated){
        this.count=count;
        this.dataUpdated=dataUpdated;
    }

    @Override
    public String toString() {
        return Integer.toString(count) + " reminders";
    }
}
