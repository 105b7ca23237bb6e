package handlers.engine;

import com.telronex.jarvis.models.PeopleReminder;

public class PeopleReminderEngine {

    public PeopleReminder Process(String data) {
        return new PeopleReminder();
    }
}
