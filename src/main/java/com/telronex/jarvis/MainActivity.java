/*
 * Runs the voice assistant's main screen: a tap on the chip asks RecognitionEngine for one
 * utterance, each stage of that pass comes back to OnSpeechEvent, and recognised text goes
 * lowercased to SpeechMetaDelegator, whose handlers answer through OnFeedbackAvailable as label
 * text and a sound. The activity also plays taunts on entry and exit, acts on notification and
 * upgrade intents, and passes activity results first to the delegator, then to the engine.
 */
package com.telronex.jarvis;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.telronex.jarvis.models.SpeechMeta;
import com.telronex.jarvis.ui.TutorialActivity;

import handlers.base.IFeedbackListener;
import handlers.core.HandlerAction;
import handlers.core.TauntHandler;

import operations.device.audio.Audio;
import operations.events.SpeechEventOccurred;
import operations.speech.ISpeechData;
import operations.speech.RecognitionEngine;
import operations.speech.SpeechMetaDelegator;
import operations.utils.IabHelper;
import operations.utils.IabResult;
import operations.utils.MarkSuit;

/**
 * The main screen: a tap on the chip listens once, the words go to the delegator, and its answer
 * is shown and spoken.
 */
public class MainActivity extends ActionBarActivity implements IFeedbackListener, ISpeechData {

    private RecognitionEngine engine;
    private SpeechMetaDelegator delegator;
    private TextView lblFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        lblFeedback = (TextView) findViewById(R.id.lblFeedback);

        // The activity is both the Context and the ISpeechData listener, so the engine reports
        // every stage of a listening pass back to OnSpeechEvent.
        engine = new RecognitionEngine(this, this);
        delegator = new SpeechMetaDelegator();
        // Handlers run by the delegator report back here, so their text lands in lblFeedback and
        // their sounds go to Audio.
        delegator.setOnFeedbackListener(this);

        findViewById(R.id.chip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                engine.getSpeech();
            }
        });

        // With no stored value the setting reads as false, so a first launch opens the tutorial
        // instead of playing the entry taunt.
        if (!Application.getSettings(this).getBoolean("tutorial", false)) {
            startActivity(new Intent(this, TutorialActivity.class));
        } else {
            new TauntHandler(this, this).Entry(SpeechMeta.TAUNT_ENTRY, null);
        }

        // Runs for the launching intent here and for later intents in onNewIntent, so a
        // notification tap is handled whether or not the activity already exists.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see this intent rather than the
        // original launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * A notification's clear_notif request switches off the setting named by clear_item; the
     * UPGRADE action buys MARK II through the store.
     */
    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("clear_notif", false) && intent.getStringExtra("clear_item") != null) {
            // The key is whatever clear_item names; for example, clear_item "office_hours" turns
            // the office-hours setting off, and commit writes it before returning.
            Application.getSettings(this).edit().putBoolean(intent.getStringExtra("clear_item"), false).commit();
        }
        if ("com.telronex.jarvis.UPGRADE".equals(intent.getAction())) {
            final IabHelper iabHelper = new IabHelper(this);
            final IabHelper.OnIabPurchaseFinishedListener purchased = new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result) {
                    if (result.isSuccess()) {
                        MarkSuit.setMark2Purchased(MainActivity.this);
                        OnFeedbackAvailable("Welcome to MARK II!", 1, R.raw.done);
                    } else {
                        OnFeedbackAvailable("The upgrade did not go through", -1, 0);
                    }
                }
            };
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        // The purchase flow starts only after setup succeeds; a failed setup goes
                        // straight to the same listener, so the user gets the same failure message
                        // and no purchase is attempted.
                        iabHelper.launchPurchaseFlow(MainActivity.this, "mark2", purchased);
                    } else {
                        purchased.onIabPurchaseFinished(result);
                    }
                }
            });
        }
    }

    @Override
    protected void onUserLeaveHint() {
        new TauntHandler(this, this).Entry(SpeechMeta.TAUNT_EXIT, null);
        super.onUserLeaveHint();
    }

    @Override
    public void onBackPressed() {
        new TauntHandler(this, this).Entry(SpeechMeta.TAUNT_EXIT, null);
        super.onBackPressed();
    }

    @Override
    public void OnSpeechEvent(SpeechEventOccurred event) {
        switch (event.getStatus()) {
            case READY:
                lblFeedback.setText("Listening ...");
                break;
            case COMPLETE:
                lblFeedback.setText("Please wait ...");
                break;
            case SUCCESS:
                // Lowercased here, so the delegator always receives lowercase text, whatever
                // capitalisation the recogniser returned.
                delegator.DelegateEntry(this, event.getData().toLowerCase());
                break;
            case ERROR:
            // ERROR and FAILED are handled the same way: the event's data is shown as the message.
            case FAILED:
                lblFeedback.setText(event.getData());
                break;
        }
    }

    @Override
    public void OnFeedbackAvailable(String feedBackData, int flag, int id) {
        // Null or empty text leaves the label as it was, so a handler can send only a sound; an id
        // of 0 means no sound is played.
        if (feedBackData != null && !feedBackData.equals("")) {
            lblFeedback.setText(feedBackData);
        }
        if (id != 0) {
            Audio.PlaySound(this, id);
        }
    }

    @Override
    public void OnActionInstance(HandlerAction action) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Short-circuits: the engine is asked only when the delegator does not claim the result,
        // and the default handling runs only when neither claims it.
        if (!delegator.onHandleActivityResult(requestCode, resultCode, data)
                && !engine.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        engine.onDestroy();
        super.onDestroy();
    }
}
