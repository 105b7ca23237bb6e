/*
 * Asks the user to confirm a text, then returns it to the caller as the "payload" extra with
 * RESULT_OK. The text comes from the intent, or is dictated through RecognitionEngine when the
 * intent has none. A one-second countdown confirms automatically when it reaches zero, and the
 * action button confirms at once. Back cancels, and a "com.telronex.call_done" broadcast closes
 * the activity without setting a result.
 */
package com.telronex.jarvis.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telronex.jarvis.R;
import com.telronex.jarvis.models.SpeechEventResult;

import operations.device.audio.Audio;
import operations.events.SpeechEventOccurred;
import operations.speech.ISpeechData;
import operations.speech.RecognitionEngine;
import operations.utils.Log;

public class NotesConfirmationActivity extends ActionBarActivity implements ISpeechData {

    private RecognitionEngine engine;
    /**
     * Seconds left before automatic confirmation; onCreate replaces this with the "count" extra,
     * or 5 when the extra is absent.
     */
    int countDown = 3;
    private InternalMessageReceiver closure;
    /**
     * Recognition failures counted so far; OnSpeechEvent gives up when it reaches 2.
     */
    int retry = 0;
    /**
     * The text returned to the caller, taken from the intent or from dictation.
     */
    private String payload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.up_from_bottom, 0);
        setContentView(R.layout.activity_notes_confirmation);

        payload = getIntent().getStringExtra("payload");
        String buttonText = getIntent().getStringExtra("action");
        countDown = getIntent().getIntExtra("count", 5);

        ((TextView) findViewById(R.id.lblStatus)).setText(payload);
        ((Button) findViewById(R.id.btnAction)).setText(buttonText);

        findViewById(R.id.btnAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button confirms at once, with the same "payload" extra as the countdown.
                setResult(Activity.RESULT_OK, new Intent().putExtra("payload", payload));
                finish();
            }
        });

        // A missing or empty payload switches to dictation. The engine starts listening after 1.5
        // seconds, and the null check guards that delayed call.
        if (payload == null || payload.equals("")) {
            ((TextView) findViewById(R.id.lblStatus)).setText("Please dictate the content");
            engine = new RecognitionEngine(this, this);
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (engine != null)
                        engine.getSpeech();
                }
            }, 1500);
        } else {
            countDown();
        }
    }

    @Override
    public void OnSpeechEvent(SpeechEventOccurred event) {
        if (event.getStatus() == SpeechEventResult.SUCCESS) {
            payload = event.getData();
            ((TextView) findViewById(R.id.lblStatus)).setText(event.getData());
            Audio.PlaySound(this, R.raw.please_confirm);
            countDown();
        } else if (event.getStatus() == SpeechEventResult.FAILED || event.getStatus() == SpeechEventResult.ERROR) {
            // Allows up to three recognition attempts. Failures at retry 0 and 1 increment it and
            // listen again, and the third failure closes the activity without setting a result.
            if (retry >= 2) {
                finish();
                return;
            }
            retry++;
            engine.getSpeech();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("Result", "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
        // The engine gets the first chance at the activity result, and only results it reports as
        // unhandled reach the superclass.
        if (!engine.onActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the remaining count, then calls itself again every second with one less. For example,
     * count 3 shows 3, 2, 1, 0 and finishes with RESULT_OK and the payload about three seconds
     * after the first call. A count of 0 or less finishes at once.
     */
    private void countDown() {
        ((TextView) findViewById(R.id.lblCountDown)).setText(Integer.toString(countDown));
        if (countDown <= 0) {
            Intent intent = new Intent();
            intent.putExtra("payload", payload);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    countDown--;
                    countDown();
                }
            }, 1000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (closure == null)
            closure = new InternalMessageReceiver();
        try {
            // Registration runs on every onStart call, and the try swallows any exception it
            // raises.
            registerReceiver(closure, new IntentFilter() {
                {
                    addAction("com.telronex.call_done");
                }
            });
        } catch (Exception ex) {
        }

    }

    @Override
    public void onDestroy() {
        try {
            if (closure != null)
                unregisterReceiver(closure);
            if (engine != null)
                engine.onDestroy();
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.hide_from_top);
    }

    @Override
    public void onBackPressed() {
        // Setting RESULT_CANCELED before Back lets the caller tell a dismissal from a
        // confirmation.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    class InternalMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(closure);
            // Nulling closure after unregistering keeps onDestroy from unregistering it a second
            // time.
            closure = null;
            finish();
        }
    }
}
