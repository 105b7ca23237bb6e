/*
 * Binds Notes items to rows of the notes screen, each showing a note's text and the date stored
 * with it. Row views are reused whenever the list recycles them.
 */
package com.telronex.jarvis.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telronex.jarvis.R;
import com.telronex.jarvis.models.Notes;

import java.util.List;

/**
 * Rows of the notes screen: a note's text and its date.
 */
public class NotesAdapter extends ArrayAdapter<Notes> {

    public NotesAdapter(Context context, List<Notes> items) {
        super(context, R.layout.notes_list_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.notes_list_item, parent, false);
        }
        // Only the text and the date are displayed; the note's id is left for whoever handles the
        // row.
        Notes notes = getItem(position);
        ((TextView) convertView.findViewById(R.id.lblNote)).setText(notes.getNote());
        ((TextView) convertView.findViewById(R.id.lblDate)).setText(notes.getDate());
        return convertView;
    }
}
