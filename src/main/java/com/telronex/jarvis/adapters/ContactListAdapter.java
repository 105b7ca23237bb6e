/*
 * Binds UserContact items to contact rows, showing the name, the first phone number and a photo.
 * When a contact has no thumbnail, the row falls back to the generic user icon.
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
import com.telronex.jarvis.models.UserContact;

import java.util.List;

/**
 * Rows of contacts: name, first number, and the photo or the user icon.
 */
public class ContactListAdapter extends ArrayAdapter<UserContact> {

    public ContactListAdapter(Context context, List<UserContact> contacts) {
        super(context, R.layout.contact_list_item, contacts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.contact_list_item, parent, false);
        }
        UserContact contact = getItem(position);
        ((TextView) convertView.findViewById(R.id.lblName)).setText(contact.getName());
        ((TextView) convertView.findViewById(R.id.lblNumber)).setText(contact.getNumbers().isEmpty() ? "" : contact.getNumbers().get(0));
        ImageView photo = (ImageView) convertView.findViewById(R.id.imgContact);
        // Rows are recycled, so both branches must set the image; otherwise a reused row would
        // keep the previous contact's photo.
        if (contact.getThumbnail() == null) {
            photo.setImageResource(R.drawable.ic_action_user);
        } else {
            // The thumbnail string is parsed as a URI and loaded directly into the view.
            photo.setImageURI(Uri.parse(contact.getThumbnail()));
        }
        return convertView;
    }
}
