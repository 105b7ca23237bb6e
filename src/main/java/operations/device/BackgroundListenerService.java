/*
 * Runs one speech recognition pass without an activity and reports its progress to the home-screen
 * widget. Each start builds a new RecognitionEngine that reports back through OnSpeechEvent. A
 * successful transcript is lowercased and handed to the SpeechMetaDelegator, whose reply arrives
 * through OnFeedbackAvailable. Every status text is stored under the "data" preference key before
 * a widget update is broadcast. The "service_through" flag is set true on start and cleared
 * shortly after destruction.
 */
package operations.device;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.ui.widget.QuickActivation;

import handlers.base.IFeedbackListener;
import handlers.core.HandlerAction;

import operations.events.SpeechEventOccurred;
import operations.speech.ISpeechData;
import operations.speech.RecognitionEngine;
import operations.speech.SpeechMetaDelegator;
import operations.utils.Log;

public class BackgroundListenerService extends Service implements IFeedbackListener, ISpeechData {

    /**
     * Replaced on every start; onDestroy nulls both engines.
     */
    private RecognitionEngine recognitionEngine;
    private SpeechMetaDelegator processEngine;

    private SharedPreferences prefs;

    public BackgroundListenerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // sendWidgetUpdate and the delayed reset in onDestroy both read prefs, so they depend on
        // this assignment having run first.
        prefs = Application.getSettings(this);

        // A start while already running replaces the engine, so the previous one is destroyed.
        if (recognitionEngine != null) {
            recognitionEngine.onDestroy();
        }
        this.recognitionEngine = new RecognitionEngine(getApplicationContext(), this, "service");
        this.processEngine = new SpeechMetaDelegator();
        this.processEngine.setOnFeedbackListener(this);

        // commit writes synchronously, so the flag is stored before listening begins.
        prefs.edit().putBoolean("service_through", true).commit();

        // Starts listening; results arrive later through OnSpeechEvent.
        recognitionEngine.getSpeech();

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service, so
        // no listening pass restarts on its own.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The flag is cleared 1500 ms later on the main looper, so it stays true briefly after the
        // service is gone.
        try {
            (new Handler(getMainLooper())).postDelayed(new Runnable() {
                @Override
                public void run() {
                    prefs.edit().putBoolean("service_through", false).commit();
                }
            }, 1500);
        } catch(Exception e) {

        }

        // Teardown errors are swallowed, for example when recognitionEngine is still null because
        // onStartCommand never ran.
        try {
            recognitionEngine.onDestroy();

            recognitionEngine = null;
            processEngine = null;
        } catch (Exception e) {

        }

        stopForeground(true);
        stopSelf();
        stopService(new Intent(this, BackgroundListenerService.class));
        super.onDestroy();
    }

    @Override
    public void OnSpeechEvent(SpeechEventOccurred event) {
        switch(event.getStatus()) {
            case READY:
                sendWidgetUpdate("Listening ...");
                break;

            case COMPLETE:
                sendWidgetUpdate("Please wait ...");
                break;

            case ERROR:
            case FAILED:

                // Code -200 gets a fixed message; any other failure shows the event's own data
                // text.
                if(event.getCode() == -200) {
                    // The "finished#" prefix separates final results from the plain progress texts
                    // sent for READY and COMPLETE.
                    sendWidgetUpdate("finished#Oops, I can't hear");
                } else {
                    sendWidgetUpdate("finished#" + event.getData());
                }

                break;

            case SUCCESS:
                // The delegator answers through OnFeedbackAvailable because onStartCommand
                // registered this service as its feedback listener.
                this.processEngine.DelegateEntry(this, event.getData().toLowerCase());
                break;
        }
    }

    @Override
    public void OnActionInstance(HandlerAction action) {

    }

    @Override
    public void OnFeedbackAvailable(String display, int code, int resource) {
        Log.v("Feedback", display);
        sendWidgetUpdate("finished#" + display);
    }

    /**
     * The text is stored first, because the broadcast carries only widget ids; it goes to every
     * QuickActivation instance currently placed.
     */
    private void sendWidgetUpdate(String data) {
        prefs.edit().putString("data", data).commit();

        Intent widgetUpdateIntent = new Intent(this, QuickActivation.class);
        widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int[] widgetIds = AppWidgetManager.getInstance(this.getApplication()).getAppWidgetIds(
                new ComponentName(this.getApplication(), QuickActivation.class));

        widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        sendBroadcast(widgetUpdateIntent);
    }
}
