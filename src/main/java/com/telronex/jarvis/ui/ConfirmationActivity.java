/*
 * Shows a recipient, number and message and returns the message in a "payload" extra with
 * RESULT_OK, either when a one-second countdown reaches zero or when the action button is tapped.
 * Without a non-empty payload extra, it first asks for dictation through RecognitionEngine and
 * then starts the countdown on the recognised text. Back returns RESULT_CANCELED. A
 * "com.telronex.call_done" broadcast closes the screen without setting a result.
 */
package com.telronex.jarvis.ui;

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

public class ConfirmationActivity extends ActionBarActivity implements ISpeechData {
    private RecognitionEngine engine;
    private String payload;
    private InternalMessageReceiver closure;
    /**
     * Seconds left before auto-confirming. onCreate overwrites the initializer with the "count"
     * extra, which defaults to 5 when absent.
     */
    int countDown = 3;
    /**
     * Failed listens so far. Each failure below 2 increments it and listens again, so the third
     * failure in a row finishes the screen: at most three listens.
     */
    int retry = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.up_from_bottom, 0);
        setContentView(R.layout.activity_confirmation);

        String to = getIntent().getStringExtra("title");
        String toNum = getIntent().getStringExtra("sub");
        payload = getIntent().getStringExtra("payload");
        String action = getIntent().getStringExtra("action");
        countDown = getIntent().getIntExtra("count", 5);

        ((TextView) findViewById(R.id.lblToText)).setText(to);
        ((TextView) findViewById(R.id.lblNumText)).setText(toNum);
        ((TextView) findViewById(R.id.lblStatus)).setText(payload);
        ((Button) findViewById(R.id.btnAction)).setText(action);

        findViewById(R.id.btnAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button confirms at once, with the same "payload" extra as the countdown.
                setResult(RESULT_OK, new Intent().putExtra("payload", payload));
                finish();
            }
        });

        // A missing or empty payload switches to dictation: the status label asks for content and
        // the first listen starts 1.5 s later, provided engine is still non-null.
        if (payload != null && !payload.equals("")) {
            countDown();
        } else {
            ((TextView) findViewById(R.id.lblStatus)).setText("Please dictate the content");
            engine = new RecognitionEngine(this, this);
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (engine != null)
                        engine.getSpeech();
                }
            }, 1500);
        }
    }

    @Override
    public void OnSpeechEvent(SpeechEventOccurred event) {
        if (event.getStatus() == SpeechEventResult.SUCCESS) {
            // Stored before countDown starts, so the result carries the dictated text rather than
            // the original extra.
            payload = event.getData();
            ((TextView) findViewById(R.id.lblStatus)).setText(event.getData());
            Audio.PlaySound(this, R.raw.please_confirm);
            countDown();
        } else if (event.getStatus() == SpeechEventResult.FAILED || event.getStatus() == SpeechEventResult.ERROR) {
            if (retry >= 2)
                finish();
            else {
                retry++;
                engine.getSpeech();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("Result", "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
        if (!engine.onActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the current value, then either returns RESULT_OK with payload or posts itself one
     * second later with the value reduced by one. Example with count 2: it shows 2, then 1 after a
     * second, then 0 after another second, and 0 finishes the screen. A count of 0 or below
     * finishes immediately.
     */
    private void countDown() {
        ((TextView) findViewById(R.id.lblCountDown)).setText(Integer.toString(countDown));
        if (countDown <= 0) {
            Intent result = new Intent();
            result.putExtra("payload", payload);
            setResult(RESULT_OK, result);
            finish();
            return;
        }

        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                countDown--;
                countDown();
            }
        }, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver object is created once and reused; registration is attempted on every
        // onStart and any exception is ignored.
        if (closure == null)
            closure = new InternalMessageReceiver();
        try {
            registerReceiver(closure, new IntentFilter() {{
                addAction("com.telronex.call_done");
            }});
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
        // The caller gets RESULT_CANCELED with no intent data.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    class InternalMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(closure);
            // Cleared so that onDestroy does not try to unregister this receiver a second time.
            closure = null;
            finish();
        }
    }
}
