/*
 * Binds Reminder items to rows showing the contact's photo, the contact's name and the reminder
 * text. It reuses a recycled row when one is given.
 */
package com.telronex.jarvis.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telronex.jarvis.R;
import com.telronex.jarvis.models.Reminder;

import java.util.List;

/**
 * Rows of people reminders: the contact's photo and name, and the reminder text.
 */
public class ReminderListAdapter extends ArrayAdapter<Reminder> {

    public ReminderListAdapter(Context context, List<Reminder> items) {
        super(context, R.layout.reminder_list_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one; otherwise it inflates a new row without
        // attaching it to the parent.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.reminder_list_item, parent, false);
        Reminder item = getItem(position);
        ImageView img = (ImageView) row.findViewById(R.id.imgContact);
        // Both branches set the image, so a recycled row never shows the previous reminder's
        // photo; a null thumbnail shows the generic user icon.
        if (item.getThumbnail() != null) {
            img.setImageURI(Uri.parse(item.getThumbnail()));
        } else {
            img.setImageResource(R.drawable.ic_action_user);
        }
        ((TextView) row.findViewById(R.id.lblName)).setText(item.getName());
        ((TextView) row.findViewById(R.id.lblReminder)).setText(item.getReminder());
        return row;
    }
}
