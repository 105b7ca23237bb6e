package com.telronex.jarvis.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> {

    public PlacesAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
    }
}
