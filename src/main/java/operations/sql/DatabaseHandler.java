package operations.sql;

import android.content.Context;

import com.telronex.jarvis.models.Reminder;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler {

    public DatabaseHandler(Context context) {
    }

    public List<Reminder> getAllReminders() {
        return new ArrayList<>();
    }

    public int getRemindersCount() {
        return 0;
    }

    public void addReminder(Reminder reminder) {
    }

    public void updateReminder(Reminder reminder) {
    }

    public void deleteReminder(Reminder reminder) {
    }

    public void deleteReminder(String id) {
    }

    public void close() {
    }
}
