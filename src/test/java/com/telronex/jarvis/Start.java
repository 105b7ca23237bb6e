/*
 * Runs the whole app inside one Robolectric test as an interactive session, with fake contacts,
 * songs, SMS, location, battery, volume and a bound music service set up first. Each typed line
 * goes either to a listening screen above the main one or to the main screen. After each line,
 * settle() advances the main looper in steps. Between steps, launch() builds the activities and
 * services the app started, and settle() pops a finished top screen and passes its result to the
 * screen below. The screens and requests deques move in lockstep, one request code per screen.
 */
package com.telronex.jarvis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.telephony.SmsManager;
import android.widget.TextView;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import operations.device.audio.MusicService;
import testing.FakeProviders;

/**
 * The start: runs the app in Robolectric, reads typed commands (one a line) from standard input,
 * feeds each to the listening screen as recognised speech, and prints what the app says and
 * opens. It does the host's part: it launches the app's screens and services, hands results back
 * and lets time pass.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Written by the media info provider when a player gets a source; settle() prints and then
     * nulls each, so a source is reported once, and a second source of the same kind before that
     * print overwrites the first.
     */
    private static String clip;
    private static String song;
    /**
     * Replaced by launch() when the app opens another MainActivity, so later lines go to the
     * newest one.
     */
    private MainActivity main;
    /**
     * Last feedback text printed; settle() prints the label only when it differs from this, so
     * unchanged feedback is not repeated.
     */
    private String said = "";
    /**
     * Screens in opening order, top first; requests holds each screen's request code at the same
     * depth, so every push or pop on one needs the matching push or pop on the other.
     */
    private final Deque<Activity> screens = new ArrayDeque<>();
    private final Deque<Integer> requests = new ArrayDeque<>();

    /**
     * Lets the session run as a plain program: JUnit runs this class, each failure's trace goes to
     * standard error, and the exit code is 0 only when the test passed, otherwise 1.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The settings are committed with commit(), which writes synchronously, so api_host and
        // the tutorial flag are stored before the main screen is built and reads them.
        Context app = RuntimeEnvironment.getApplication();
        ApiServer server = ApiServer.start(0);
        Application.getSettings(app).edit().putBoolean("tutorial", true)
                .putString("api_host", "http://localhost:" + server.getPort()).commit();
        // rows() turns each line of a CSV test resource into one string array per row.
        FakeProviders.contacts(rows("start/contacts.csv"));
        FakeProviders.songs(rows("start/songs.csv"));
        FakeProviders.smsService();
        // clips last half a second, songs three minutes
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            // Sources under the android.resource: scheme count as clips, any other source as a
            // song.
            String source = ReflectionHelpers.getField(ds, "dataSource");
            if (source.startsWith("android.resource:")) {
                clip = source;
                return new ShadowMediaPlayer.MediaInfo(500, 0);
            }
            song = source;
            return new ShadowMediaPlayer.MediaInfo(180000, 0);
        });
        // the device stands in central London, with its location on
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5101);
        here.setLongitude(-0.1340);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Sent sticky, so a receiver the app registers later still gets it: level 80 of scale 100
        // reads as 80 percent, discharging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The session starts at music volume 5; the input loop prints the volume only when a line
        // changes it.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        // bindService reaches a local service in Robolectric only when the host hands it over
        Service music = Robolectric.buildService(MusicService.class).create().get();
        // The service is created once here, so every bind during the session gets this same
        // instance's binder.
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), music.onBind(new Intent()));

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        screens.push(main);
        // -1 marks the main screen as not opened for a result, so settle() never delivers a result
        // for it.
        requests.push(-1);
        // Lets startup run before the first prompt, so anything the app says on opening is printed
        // first.
        settle();
        System.out.println("Type a command a line (Ctrl-D ends).");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // readLine() returns null at end of input, which ends the loop and stops the server.
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // Read before the line is handled, so only a change caused by this line gets printed.
            int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            // a screen above the main one that listens (the contact picker, dictation) hears the line
            SpeechRecognizer latest = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
            // The main engine's recognizer, read by reflection, tells the main screen's listener
            // apart from one a newer screen created.
            Object mainEars = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "engine"), "recognizer");
            // If no live listening screen is on top, every screen above main is finished and
            // popped with its request code, without delivering results, and the main screen hears
            // the line instead.
            if (screens.peek() != main && latest != null && latest != mainEars && !screens.peek().isFinishing()) {
                MainActivityTest.hear(latest, line);
            } else {
                while (screens.peek() != main) {
                    screens.pop().finish();
                    requests.pop();
                }
                MainActivityTest.say(main, line);
            }
            settle();
            if (am.getStreamVolume(AudioManager.STREAM_MUSIC) != volume) {
                System.out.println("volume: " + am.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }
        server.stop();
    }

    /** Lets ten seconds pass, launching what the app starts and handing back results. */
    private void settle() throws Exception {
        // 40 steps of 250 ms give ten seconds of looper time; the real 25 ms sleep per step lets
        // worker threads post back before the next step.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(25);
            // Launching after each step builds a screen started during that step before time moves
            // on.
            launch();
            // At most one screen is popped per step, and only the top one; the bottom screen is
            // never popped here since the size must exceed 1.
            if (screens.peek().isFinishing() && screens.size() > 1) {
                Activity done = screens.pop();
                int request = requests.pop();
                ShadowActivity shadow = shadowOf(done);
                // A request code of -1 comes from a plain start, so no result is passed on;
                // otherwise the finished screen's result code and intent reach the new top's
                // onActivityResult.
                if (request >= 0) {
                    shadowOf(screens.peek()).callOnActivityResult(request, shadow.getResultCode(), shadow.getResultIntent());
                }
            }
        }
        TextView feedback = (TextView) main.findViewById(R.id.lblFeedback);
        if (!feedback.getText().toString().equals(said)) {
            said = feedback.getText().toString();
            System.out.println("Jarvis: " + said);
        }
        if (clip != null) {
            // The clip's source ends in a numeric resource id after the last slash, which is
            // parsed and turned back into the resource's entry name.
            System.out.println("clip: " + main.getResources().getResourceEntryName(Integer.parseInt(clip.substring(clip.lastIndexOf('/') + 1))));
            clip = null;
        }
        if (song != null) {
            System.out.println("plays: " + song);
            song = null;
        }
        // Single and multipart sends are tracked apart; each is cleared after printing, so the
        // next settle() reports only new messages.
        if (sms.getLastSentTextMessageParams() != null) {
            System.out.println("SMS to " + sms.getLastSentTextMessageParams().getDestinationAddress() + ": " + sms.getLastSentTextMessageParams().getText());
            sms.clearLastSentTextMessageParams();
        }
        if (sms.getLastSentMultipartTextMessageParams() != null) {
            System.out.println("SMS to " + sms.getLastSentMultipartTextMessageParams().getDestinationAddress() + " in parts: " + sms.getLastSentMultipartTextMessageParams().getParts());
            sms.clearLastSentMultipartTextMessageParams();
        }
    }

    private void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowActivity.IntentForResult started;
        // Drains every activity started from the top screen, printing the component's short class
        // name, or the action and data for an implicit intent.
        while ((started = shadowOf(screens.peek()).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            System.out.println("opens: " + (intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction() + " " + intent.getData()));
            Class<?> screen = appClass(intent);
            // Only intents naming a loadable Activity subclass are built; implicit ones, such as a
            // dial or web intent, are only printed.
            if (screen != null && Activity.class.isAssignableFrom(screen)) {
                screens.push(Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get());
                requests.push(started.requestCode);
                if (screens.peek() instanceof MainActivity) {
                    main = (MainActivity) screens.peek();
                }
            }
        }
        Intent service;
        // Each started service gets a fresh instance, created and given one start command with
        // start id 1.
        while ((service = shadowOf((android.app.Application) app).getNextStartedService()) != null) {
            Class<?> cls = appClass(service);
            if (cls != null && Service.class.isAssignableFrom(cls)) {
                Robolectric.buildService(cls.asSubclass(Service.class), service).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Returns null when the intent names no component or its class cannot be loaded.
     */
    private static Class<?> appClass(Intent intent) {
        try {
            return intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Splits on every comma with no quoting, and String.split drops trailing empty fields, so a
     * row ending in commas has fewer cells.
     */
    private static String[][] rows(String resource) throws Exception {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(Start.class.getClassLoader().getResourceAsStream(resource)))) {
            for (String line; (line = reader.readLine()) != null; ) {
                rows.add(line.split(","));
            }
        }
        return rows.toArray(new String[0][]);
    }
}
