package com.telronex.jarvis.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.telronex.jarvis.models.Notes;

import java.util.List;

public class NotesAdapter extends ArrayAdapter<Notes> {

    public NotesAdapter(Context context, List<Notes> items) {
        super(context, 0, items);
    }
}
