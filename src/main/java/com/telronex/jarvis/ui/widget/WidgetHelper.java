/*
 * Hands the data extra to a SpeechMetaDelegator and stays alive only while that work needs it. A
 * missing or empty extra finishes it at once. While it is started, it listens for the done
 * broadcast, which unregisters the receiver and finishes the activity. The opened flag links
 * onActivityResult to startActivityForResult, so the activity survives only when handling a result
 * led to another activity being started.
 */
package com.telronex.jarvis.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.telronex.jarvis.R;

import handlers.base.IFeedbackListener;
import handlers.core.HandlerAction;

import operations.speech.SpeechMetaDelegator;
import operations.utils.Log;

public class WidgetHelper extends ActionBarActivity implements IFeedbackListener {
    Receiver closure;
    SpeechMetaDelegator processEngine;
    /**
     * Cleared on each result and set again by any startActivityForResult call, including calls the
     * engine makes through this activity.
     */
    boolean opened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_helper);
        try {
            getSupportActionBar().hide();
        } catch (Exception ex) {
        }
        String extra = getIntent().getStringExtra("data");
        if(extra != null && !extra.equals("")){
            processEngine = new SpeechMetaDelegator();
            processEngine.setOnFeedbackListener(this);
            processEngine.DelegateEntry(this, extra);
        } else {
            finish();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (closure == null)
            closure = new Receiver();
        try {
            this.registerReceiver(closure, new IntentFilter() {
                {
                    addAction("com.telronex.call_done");
                }
            });
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver may already have unregistered itself when the broadcast arrived, so a
        // failure here is swallowed.
        try {
            if (closure != null)
                this.unregisterReceiver(closure);
        } catch (Exception ex) {
        }
    }

    /**
     * Feedback is ignored; only the result flow decides when the helper closes.
     */
    @Override
    public void OnFeedbackAvailable(String feedBackData, int flag, int id) {

    }

    @Override
    public void OnActionInstance(HandlerAction action) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.v("Result", "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
        // The engine gets the result first, and super only gets it when the engine does not handle
        // it. The activity finishes afterwards unless the handler opened its next screen.
        opened = false;
        if(!processEngine.onHandleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
        if (!opened)
            finish();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        opened = true;
        super.startActivityForResult(intent, requestCode);
    }

    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(closure);
            finish();
        }
    }
}
