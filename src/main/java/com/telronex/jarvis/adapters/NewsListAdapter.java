/*
 * Binds NewsArticle items to rows showing each article's title and summary. It serves the news
 * list that NewsActivity displays.
 */
package com.telronex.jarvis.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telronex.jarvis.R;

import operations.rest.models.NewsArticle;

import java.util.List;

public class NewsListAdapter extends ArrayAdapter<NewsArticle> {

    public NewsListAdapter(Context context, List<NewsArticle> items) {
        // The resource id passed here is 0 because getView inflates news_list_item itself and
        // never relies on the base adapter's default view.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When no recycled row is available, a new one is inflated without attaching it to the
        // parent, as ListView requires.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.news_list_item, parent, false);
        NewsArticle article = getItem(position);
        ((TextView) convertView.findViewById(R.id.lblTitle)).setText(article.getTitle());
        ((TextView) convertView.findViewById(R.id.lblDescription)).setText(article.getSummary());
        return convertView;
    }
}
