package com.telronex.jarvis.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import operations.rest.models.NewsArticle;

import java.util.List;

public class NewsListAdapter extends ArrayAdapter<NewsArticle> {

    public NewsListAdapter(Context context, List<NewsArticle> items) {
        super(context, 0, items);
    }
}
