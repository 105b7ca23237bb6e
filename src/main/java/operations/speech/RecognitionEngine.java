/*
 * Wraps one lazily created SpeechRecognizer and acts as its listener, turning each callback into a
 * SpeechEventOccurred for the ISpeechData callback. getSpeech() starts a round, and the
 * recogniser's callbacks then arrive on this object. Both onResults and the activity-result path
 * go through deliver, which keeps only the first match. onDestroy releases the recogniser, and a
 * later getSpeech() builds a new one.
 */
package operations.speech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.telronex.jarvis.models.SpeechEventResult;

import java.util.ArrayList;

import operations.events.SpeechEventOccurred;

/**
 * Listens once per getSpeech() call through the system's SpeechRecognizer and reports READY,
 * COMPLETE, then SUCCESS with the best match, or ERROR / FAILED with a code. In "service" mode (no
 * screen) a beep tells the user when to speak. Where no recognizer can be made, an activity
 * falls back to the system's speech screen and hands its result to onActivityResult.
 */
public class RecognitionEngine implements RecognitionListener {

    /**
     * Request code set on the fallback speech screen, so onActivityResult can tell its result from
     * any other activity result the host receives.
     */
    private static final int SPEECH_REQUEST = 10101;

    private Context context;
    private ISpeechData callback;
    private String mode;
    /**
     * Created on the first getSpeech() and reused for later rounds; null again only after
     * onDestroy.
     */
    private SpeechRecognizer recognizer;

    public RecognitionEngine(Context context, ISpeechData callback) {
        // Any mode other than "service" skips the beep, so "activity" behaves as the silent
        // default.
        this(context, callback, "activity");
    }

    public RecognitionEngine(Context context, ISpeechData callback, String mode) {
        this.context = context;
        this.callback = callback;
        this.mode = mode;
    }

    /**
     * Asks for free-form speech and up to 5 candidates, although deliver keeps only the first;
     * events arrive later through the listener methods below.
     */
    public void getSpeech() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        try {
            // Registering this object as listener here means every later round reports through the
            // same callbacks.
            if (recognizer == null) {
                recognizer = SpeechRecognizer.createSpeechRecognizer(context);
                recognizer.setRecognitionListener(this);
            }
            // With no screen to show, a 200 ms beep at full music volume is the only cue that
            // listening has begun.
            if ("service".equals(mode)) {
                new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_BEEP, 200);
            }
            recognizer.startListening(intent);
        } catch (Exception e) {
            // If creating or starting the recogniser throws, an activity can still show the system
            // speech screen; its answer returns through onActivityResult.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, SPEECH_REQUEST);
            } else {
                // A service or other non-activity context has no result path, so the caller hears
                // an ERROR with code -200 at once.
                report(SpeechEventResult.ERROR, -200, "Speech recognition is not available");
            }
        }
    }

    /**
     * Answers only for the request getSpeech() made; returns false for every other one.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SPEECH_REQUEST) {
            return false;
        }
        // A cancelled screen or missing data yields null, which deliver reports as FAILED rather
        // than SUCCESS.
        ArrayList<String> matches = (resultCode == Activity.RESULT_OK && data != null)
                ? data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) : null;
        deliver(matches);
        return true;
    }

    public void onDestroy() {
        if (recognizer != null) {
            recognizer.destroy();
            // Clearing the field makes the next getSpeech() build a fresh recogniser instead of
            // reusing a destroyed one.
            recognizer = null;
        }
    }

    private void deliver(ArrayList<String> matches) {
        // Null and empty lists are treated alike: both mean nothing was heard, reported as FAILED
        // with code -200.
        if (matches == null || matches.isEmpty()) {
            report(SpeechEventResult.FAILED, -200, "I couldn't hear you");
        } else {
            report(SpeechEventResult.SUCCESS, 0, matches.get(0));
        }
    }

    /**
     * With no callback set, events are dropped silently rather than throwing.
     */
    private void report(SpeechEventResult status, int code, String data) {
        if (callback != null) {
            callback.OnSpeechEvent(new SpeechEventOccurred(status, code, data));
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        report(SpeechEventResult.READY, 0, null);
    }

    @Override
    public void onEndOfSpeech() {
        report(SpeechEventResult.COMPLETE, 0, null);
    }

    @Override
    public void onResults(Bundle results) {
        // Results from the live recogniser take the same path as the fallback screen, so both
        // report identically.
        deliver(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
    }

    @Override
    public void onError(int error) {
        // No-match and speech-timeout share the friendly message; any other code, such as a
        // network error, gives "Speech error " followed by that code. Both cases report ERROR
        // carrying the recogniser's own code.
        String message = (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
                ? "I couldn't hear you" : "Speech error " + error;
        report(SpeechEventResult.ERROR, error, message);
    }

    /**
     * The remaining listener callbacks are required by RecognitionListener but report nothing.
     */
    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
