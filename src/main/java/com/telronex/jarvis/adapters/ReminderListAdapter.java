package com.telronex.jarvis.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.telronex.jarvis.models.Reminder;

import java.util.List;

public class ReminderListAdapter extends ArrayAdapter<Reminder> {

    public ReminderListAdapter(Context context, List<Reminder> items) {
        super(context, 0, items);
    }
}
