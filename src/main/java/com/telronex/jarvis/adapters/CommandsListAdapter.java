/*
 * Binds Command items to help-screen rows, showing each command's title and description. It reuses
 * a recycled row view when the list supplies one and inflates a new one otherwise.
 */
package com.telronex.jarvis.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telronex.jarvis.R;
import com.telronex.jarvis.models.Command;

import java.util.List;

/**
 * Rows of the help screen: a command's title and description.
 */
public class CommandsListAdapter extends ArrayAdapter<Command> {

    public CommandsListAdapter(Context context, List<Command> commands) {
        super(context, R.layout.commands_list_item, commands);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list passes a previously used row for recycling; only when there is none is a new
        // row inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.commands_list_item, parent, false);
        }
        Command command = getItem(position);
        ((TextView) convertView.findViewById(R.id.lblTitle)).setText(command.getTitle());
        ((TextView) convertView.findViewById(R.id.lblDescription)).setText(command.getDescription());
        return convertView;
    }
}
