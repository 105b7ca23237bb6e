/*
 * Opens a search page for a spoken query. It reports feedback and the SEARCH action, cuts a
 * leading "search for" or "search " from the query, and starts the search activity with a URL
 * carrying the encoded query.
 */
package handlers.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telronex.jarvis.models.SpeechMeta;
import com.telronex.jarvis.ui.SearchActivity;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;

public class SearchHandler extends BaseHandler {

    public SearchHandler(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
    }

    @Override
    public void Entry(SpeechMeta type, String data) {
        setFeedback("Searching Internet ...", 0, 0);
        setAction(HandlerAction.SEARCH);

        // Only "search for" is removed here, without its following space, so "search for cats"
        // becomes " cats", which the next check does not match.
        if(data.startsWith("search for")) {
            data = data.replaceFirst("search for", "");
        }

        if(data.startsWith("search ")) {
            data = data.replaceFirst("search ", "");
        }

        Intent searchIntent = new Intent(getContext(), SearchActivity.class);
        searchIntent.putExtra("url", "https://www.google.com/search?q=" + Uri.encode(data));
        // The flag lets the start work from a non-activity context.
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(searchIntent);
    }
}
