/*
 * Shows a list of news articles in a ListView and opens a tapped article's URL in an overlaid
 * WebView with a load-progress bar. The list comes from NewsHandler's cache, or else from a
 * Retrofit call made on an AsyncTask that fills the shared articles field before onPostExecute
 * builds the adapter. The showingWeb flag links the item-click handler and onBackPressed, so Back
 * first hides the page and only then leaves the activity. A receiver for "com.telronex.call_done"
 * closes the activity. When the "enable_gplay" setting is on, a Play Games client connects in
 * onStart and increments an achievement on each connection.
 */
package com.telronex.jarvis.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.telronex.jarvis.Application;
import com.telronex.jarvis.R;
import com.telronex.jarvis.adapters.NewsListAdapter;

import handlers.core.NewsHandler;

import java.util.List;

import operations.rest.models.NewsArticle;
import operations.rest.models.NewsFeed;
import operations.rest.sources.INews;

import retrofit.RestAdapter;

public class NewsActivity extends ActionBarActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code passed to BaseGameUtils.resolveConnectionFailure in onConnectionFailed, so the
     * sign-in result can be matched to this flow.
     */
    private static int RC_SIGN_IN = 9001;
    private ListView listView;
    private NewsListAdapter adapter;
    /**
     * Holds the cached list read in onCreate, or the list the background fetch stores before
     * onPostExecute wraps it in an adapter.
     */
    private List<NewsArticle> articles;
    /**
     * Receiver for "com.telronex.call_done"; onStart creates and registers it, and because it
     * stays non-null afterwards, later onStart calls skip registration.
     */
    Receiver closure;
    /**
     * True while the article WebView covers the list; onBackPressed reads it to hide the page
     * instead of leaving the activity.
     */
    private boolean showingWeb = false;

    private GoogleApiClient mGoogleApiClient;
    // Are we currently resolving a connection failure?
    private boolean mResolvingConnectionFailure = false;

    // Has the user clicked the sign-in button?
    private boolean mSignInClicked = false;

    // Set to true to automatically start the sign in flow when the Activity starts.
    // Set to false to require the user to click the button in order to sign in.
    private boolean mAutoStartSignInflow = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.up_from_bottom, 0);
        setContentView(R.layout.activity_news);
        // The try absorbs any failure while hiding the action bar, so the rest of the layout setup
        // still runs.
        try {
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();
        } catch (Exception e) {
        }

        listView = (ListView) findViewById(R.id.lstNews);
        listView.setEmptyView(findViewById(R.id.listViewEmpty));
        articles = NewsHandler.getNewsArticles();

        // A null cache means no articles are held yet, and only then is a network fetch
        // considered.
        if (articles == null) {
            //fetch news
            final String query = getIntent().getStringExtra("id");
            // The "id" extra only decides whether a fetch starts, because fetchNews makes a
            // service call that takes no argument, so any non-empty value leads to the same
            // request.
            if (query != null && !query.equals(""))
                fetchNews(query);
        } else {
            adapter = new NewsListAdapter(getApplicationContext(), articles);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        //setup web
        final WebView web = (WebView) findViewById(R.id.webBrowser);
        web.getSettings().setJavaScriptEnabled(true);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setMax(100);


        // Each tap resets the bar to 0, loads the article URL and slides the WebView into view;
        // the chrome client then reports load progress to setValue.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showingWeb = true;
                progressBar.setProgress(0);
                NewsArticle article = (NewsArticle) parent.getItemAtPosition(position);
                web.loadUrl(article.getUrl());
                web.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_from_bottom));
                web.setWebChromeClient(new ProgressChromeClient());
                web.setVisibility(View.VISIBLE);
                findViewById(R.id.progress).setVisibility(View.VISIBLE);
            }
        });


        // The client is built here, but onStart connects it only when the "enable_gplay" setting
        // is true.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();

        Application.getAds(this, View.GONE);
    }

    /**
     * Runs the REST call off the main thread. doInBackground returns 1 only when a non-empty list
     * arrived and was stored in articles. It returns 0 for a null feed, a null or empty list, or
     * any exception, and onPostExecute shows a toast for 0.
     */
    private void fetchNews(String query) {
        try {
            new AsyncTask<Integer, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Integer... params) {
                    try {
                        // The endpoint is the "api_host" setting (with a built-in default host)
                        // plus "/svc/search/v2", and Retrofit builds the INews implementation from
                        // it.
                        RestAdapter restAdapter = new RestAdapter.Builder()
                                .setEndpoint(Application.getSettings(getApplicationContext()).getString("api_host", "http://api.nytimes.com") + "/svc/search/v2")
                                .build();

                        INews news = restAdapter.create(INews.class);
                        NewsFeed responseData = news.fetchNewsByCategory();
                        if (responseData == null)
                            return 0;
                        else if (responseData.getArticles() == null)
                            return 0;
                        else if (responseData.getArticles().size() == 0)
                            return 0;
                        articles = responseData.getArticles();

                    } catch (Exception e) {
                        return 0;
                    }
                    return 1;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    if (result == 1 && articles != null) {
                        adapter = new NewsListAdapter(getApplicationContext(), articles);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        });

                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet connection? Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute(0);
        } catch (Exception ex) {
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.hide_from_top);
    }

    /**
     * The receiver is registered before super.onStart, and the null check allows one registration
     * per activity instance across repeated starts.
     */
    @Override
    protected void onStart() {
        if (closure == null) {
            closure = new Receiver();
            registerReceiver(closure, new IntentFilter() {
                {
                    addAction("com.telronex.call_done");
                }
            });
        }

        try {
            // Any exception from reading settings or connecting is swallowed, so the activity
            // works without the games service.
            if (Application.getSettings(this).getBoolean("enable_gplay", false))
                mGoogleApiClient.connect();
        } catch (Exception ex) {
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            mGoogleApiClient.disconnect();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDestroy() {
        // Receiver.onReceive may already have unregistered the receiver, in which case
        // unregisterReceiver throws; the try absorbs that.
        try {
            if (closure != null)
                unregisterReceiver(closure);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    /**
     * Any "com.telronex.call_done" broadcast unregisters this receiver and closes the activity.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(closure);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (showingWeb) {
            showingWeb = false;
            findViewById(R.id.webBrowser).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_from_top));
            findViewById(R.id.webBrowser).setVisibility(View.GONE);
            findViewById(R.id.progress).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {


        // Each successful connection adds one step to the news achievement, including a
        // reconnection started by onConnectionSuspended.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Games.Achievements.increment(mGoogleApiClient, getResources().getString(R.string.achievement_news_anchor), 1);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Attempt to reconnect
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failures that arrive while a resolution is in progress are ignored, so only one
        // resolution runs at a time.
        if (mResolvingConnectionFailure) {
            return;
        }
        // With auto-start on, the first failure starts a resolution and clears both flags, so
        // later failures need mSignInClicked set again. If resolveConnectionFailure returns false,
        // the resolving flag is reset at once.
        if (mSignInClicked || mAutoStartSignInflow) {
            mAutoStartSignInflow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;
            if (!BaseGameUtils.resolveConnectionFailure(this,
                    mGoogleApiClient, connectionResult,
                    RC_SIGN_IN, getResources().getString(R.string.signin_other_error))) {
                mResolvingConnectionFailure = false;
            }
        }
    }

    /**
     * ProgressChromeClient calls this with values from 0 to 100. At 100 the bar is hidden, and the
     * next item tap shows it again.
     */
    public void setValue(int progress) {
        if (progress > 99) {
            findViewById(R.id.progress).setVisibility(View.GONE);
        }
        ((ProgressBar) findViewById(R.id.progress)).setProgress(progress);
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }
}
