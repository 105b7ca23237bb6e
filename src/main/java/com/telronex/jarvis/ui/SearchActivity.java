/*
 * Loads the URL from the "url" extra in a full-screen WebView and shows its load progress in a bar
 * that hides at 100 percent. ProgressChromeClient forwards WebView progress to setValue. The
 * activity closes at once when no URL is given, and a "com.telronex.call_done" broadcast also
 * closes it.
 */
package com.telronex.jarvis.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.telronex.jarvis.R;

public class SearchActivity extends ActionBarActivity {

    ProgressBar progressBar;
    WebView web;
    Receiver closure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.up_from_bottom, 0);
        setContentView(R.layout.activity_search);
        try {
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();
        } catch (Exception e) {
        }

        String url = getIntent().getStringExtra("url");
        // With no "url" extra there is nothing to show, so the activity finishes and returns
        // before any view setup.
        if (url == null) {
            finish();
            return;
        }

        web = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setMax(100);
        // JavaScript, built-in zoom controls and DOM storage are turned on, and a fixed
        // desktop-browser user agent string is sent with requests.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setUserAgentString(
                "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
        web.setWebChromeClient(new ProgressChromeClient());
        web.loadUrl(url);


    }

    @Override
    protected void onStart() {

        // The null check allows one registration per activity instance across repeated starts.
        if (closure == null) {
            closure = new Receiver();
            registerReceiver(closure, new IntentFilter() {
                {
                    addAction("com.telronex.call_done");
                }
            });
        }
        super.onStart();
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

    public void setValue(int progress) {
        // Progress runs from 0 to 100, and only 100 hides the bar. Nothing shows it again for this
        // page.
        if (progress > 99) {
            progressBar.setVisibility(View.GONE);
        }
        progressBar.setProgress(progress);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.hide_from_top);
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

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }
}
