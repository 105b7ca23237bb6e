/*
 * Supplies place-name suggestions for an autocomplete field. The filter's background pass sends
 * the typed text to the places autocomplete service through Retrofit, and the publish pass swaps
 * the adapter's results list and notifies the view. getCount and getItem read that list, not the
 * base adapter's own storage.
 */
package com.telronex.jarvis.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.telronex.jarvis.Application;

import java.util.ArrayList;
import java.util.List;

import operations.rest.models.PlacePredictions;
import operations.rest.sources.IPlaces;
import operations.utils.Log;

import retrofit.RestAdapter;

/**
 * Suggests place names for the typed text through the places autocomplete API.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * Replaced as a whole on each successful filter pass and never modified in place; it starts
     * out empty, so the count is 0 until the first results arrive.
     */
    private List<String> results = new ArrayList<>();

    public PlacesAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public String getItem(int index) {
        return results.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Runs on the filter's own thread, so the call may block.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint produces results with a count of 0, which publishResults
                // treats as "no suggestions".
                if (constraint != null) {
                    List<String> found = autocomplete(constraint.toString());
                    filterResults.values = found;
                    filterResults.count = found.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                // When nothing is found, the previous suggestions stay in results and the view is
                // only invalidated.
                if (filterResults != null && filterResults.count > 0) {
                    results = (List<String>) filterResults.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    private List<String> autocomplete(String input) {
        List<String> found = new ArrayList<>();
        try {
            // The host comes from the api_host setting, with a built-in default when it is unset;
            // the request runs synchronously, which is acceptable only because it runs on the
            // filter thread.
            PlacePredictions predictions = new RestAdapter.Builder()
                    .setEndpoint(Application.getSettings(getContext()).getString("api_host", "https://maps.googleapis.com"))
                    .build().create(IPlaces.class).autocomplete(input);
            for (PlacePredictions.Prediction prediction : predictions.getPredictions())
                found.add(prediction.getDescription());
        } catch (Exception ex) {
            Log.e("Places", ex.getMessage());
        }
        return found;
    }
}
