/*
 * Handles a news request: it fetches headlines off the main thread with Retrofit, stores them in a
 * static list that NewsActivity reads through getNewsArticles, speaks the top title and then opens
 * NewsActivity. The fetch runs in an AsyncTask; its result is handled on the main thread in
 * onPostExecute, which sets the shared list, the feedback and the action before the screen starts.
 */
package handlers.core;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.R;
import com.telronex.jarvis.models.SpeechMeta;
import com.telronex.jarvis.ui.NewsActivity;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;

import java.util.List;

import operations.rest.models.NewsArticle;
import operations.rest.models.NewsFeed;
import operations.rest.sources.INews;
import operations.utils.Log;

import retrofit.RestAdapter;

/**
 * Fetches the latest headlines off the main thread, keeps them for NewsActivity, reads out the top
 * one and opens the list.
 */
public class NewsHandler extends BaseHandler {

    /**
     * Shared with NewsActivity; null means the last fetch failed or returned nothing.
     */
    private static List<NewsArticle> newsArticles = null;

    public NewsHandler(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
    }

    public static List<NewsArticle> getNewsArticles() {
        return newsArticles;
    }

    /**
     * A failed or empty fetch clears the kept list, so NewsActivity, opened either way, tries
     * again with the "id" extra and tells when that fails too.
     */
    @Override
    public void Entry(SpeechMeta type, final String data) {
        setFeedback("Getting the latest news ...", 0, 0);
        // Read on the calling thread before the task starts, and used as the base for the search
        // endpoint; a built-in default applies when the setting is unset.
        final String host = Application.getSettings(getContext()).getString("api_host", "http://api.nytimes.com");
        new AsyncTask<Integer, Integer, List<NewsArticle>>() {
            @Override
            protected List<NewsArticle> doInBackground(Integer... params) {
                try {
                    NewsFeed feed = new RestAdapter.Builder().setEndpoint(host + "/svc/search/v2").build()
                            .create(INews.class).fetchNewsByCategory();
                    // A null feed gives null, the same result as an exception.
                    return feed == null ? null : feed.getArticles();
                } catch (Exception ex) {
                    Log.e("News", ex.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<NewsArticle> articles) {
                // An empty list is stored as null, so readers need only a null check.
                newsArticles = (articles == null || articles.isEmpty()) ? null : articles;
                if (newsArticles != null) {
                    setFeedback(newsArticles.get(0).getTitle(), 1, R.raw.heres_update);
                } else {
                    setGenericFailedFeedback();
                }
                // Set before NewsActivity is started, so the listener learns of the action first.
                setAction(HandlerAction.NEWS);

                Intent newsIntent = new Intent(getContext(), NewsActivity.class);
                // Required because the handler's context may not be an Activity, and starting an
                // activity from a non-Activity context needs a new task.
                newsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Carries the spoken request to NewsActivity as the "id" extra.
                newsIntent.putExtra("id", data);
                getContext().startActivity(newsIntent);
            }
        }.execute(0);
    }
}
