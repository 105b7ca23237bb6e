/*
 * Robolectric tests of the main screen, the tutorial and the Audio helper, which drive speech by
 * feeding results straight into the shadow SpeechRecognizer. A media info provider counts every
 * clip the shadow MediaPlayer prepares, so the clips field stands for sounds played. at() moves
 * the default time zone so the app sees a chosen weekday and hour, and restoreZone puts the zone
 * back after each test. say() and hear() are static so other test classes can reuse them.
 */
package com.telronex.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telronex.jarvis.ui.CommandsActivity;
import com.telronex.jarvis.ui.TutorialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import operations.device.audio.Audio;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Saved before any test changes the zone, so restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * JUnit makes a new instance for each test, so the count starts at zero every time.
     */
    private int clips;

    @Before
    public void setUp() {
        // Replaced before each test, so the lambda updates the current instance's counter; every
        // clip reports a 100 ms length.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            clips++;
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Taps the chip and has the main screen's recogniser hear the words. */
    public static void say(MainActivity activity, String words) {
        // Tapping the chip starts a listening round, which creates the recogniser read by
        // reflection on the next line.
        activity.findViewById(R.id.chip).performClick();
        // Reads the private "engine" field and then its "recognizer", so renaming either field
        // breaks every test that speaks.
        Object engine = ReflectionHelpers.getField(activity, "engine");
        hear(ReflectionHelpers.getField(engine, "recognizer"), words);
        // Runs the work the result posted to the main thread, so assertions see the app's
        // reaction.
        ShadowLooper.idleMainLooper();
    }

    /** The recogniser hears the words as its best match. */
    public static void hear(SpeechRecognizer recognizer, String words) {
        Bundle results = new Bundle();
        // A single-entry list makes the words the best match, the one RecognitionEngine.deliver
        // passes on as SUCCESS.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(recognizer).triggerOnResults(results);
    }

    /** Moves the local clock (the default time zone) to the given day and hour of this week. */
    private static void at(DayOfWeek day, int hour) {
        // The zone offset is the gap between UTC now and the wanted time; for example, at
        // Wednesday 08:00 UTC, at(WEDNESDAY, 10) picks Wednesday 10:00 and sets a +2 h offset of
        // 7,200,000 ms. Minutes are kept from the current time.
        LocalDateTime utc = LocalDateTime.now(ZoneOffset.UTC);
        LocalDateTime wanted = utc.with(TemporalAdjusters.previousOrSame(day)).withHour(hour);
        TimeZone.setDefault(new SimpleTimeZone((int) java.time.Duration.between(utc, wanted).toMillis(), "test"));
    }

    private static MainActivity open() {
        // Marking the tutorial as seen stops MainActivity from sending the user to
        // TutorialActivity.
        Application.getSettings(RuntimeEnvironment.getApplication()).edit().putBoolean("tutorial", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void helpAndVolumeFromSpeech() {
        MainActivity activity = open();
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starts from a known volume so a single step up can be checked exactly: 5 becomes 6.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        say(activity, "Volume up");
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));

        say(activity, "help me");
        assertEquals("Here is a comprehensive list", ((TextView) activity.findViewById(R.id.lblFeedback)).getText().toString());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommandsActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void greetsOnEntryAndTutorialOnFirstRun() {
        // Without the tutorial flag the first launch opens the tutorial and plays no clip; once
        // the flag is set, opening the screen plays exactly one greeting clip.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(TutorialActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, clips);

        open();
        assertEquals(1, clips);
    }

    @Test
    public void tutorialRunsItsStepsToReady() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        Button next = (Button) tutorial.findViewById(R.id.next);
        // After 33 s the Next button is still hidden; 2 s later it shows "Ready!" and the tutorial
        // flag has been saved.
        ShadowLooper.idleMainLooper(33, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(next.getVisibility() != View.VISIBLE);

        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals("Ready!", next.getText().toString());
        assertTrue(Application.getSettings(tutorial).getBoolean("tutorial", false));
    }

    @Test
    public void tutorialLeftEarlyLetsThePhoneSleep() {
        // Even when the tutorial is destroyed before it finishes, its wake lock must be released.
        Robolectric.buildActivity(TutorialActivity.class).setup().pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void tutorialMusicStartedAgainReplacesTheFirst() {
        // A second Background call must release the first player (state END) and leave a new one
        // playing.
        Audio.Background(RuntimeEnvironment.getApplication());
        MediaPlayer first = ReflectionHelpers.getStaticField(Audio.class, "mp");
        Audio.Background(RuntimeEnvironment.getApplication());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(((MediaPlayer) ReflectionHelpers.getStaticField(Audio.class, "mp")).isPlaying());
    }

    @Test
    public void clipsMutedInQuietModeAndOfficeHours() {
        Context context = RuntimeEnvironment.getApplication();
        // Turns on both quiet mode and office hours, so the test checks how they combine.
        Application.getSettings(context).edit().putBoolean("enable_night_mode", true).putBoolean("office_hours", true).commit();

        // Expected muted: Saturday at 23:00 and Wednesday at 10:00; expected to play: Saturday at
        // 10:00 and Wednesday at 19:00, giving 2 clips.
        at(DayOfWeek.SATURDAY, 23);
        Audio.PlaySound(context, R.raw.done);
        at(DayOfWeek.WEDNESDAY, 10);
        Audio.PlaySound(context, R.raw.done);
        assertEquals(0, clips);

        at(DayOfWeek.SATURDAY, 10);
        Audio.PlaySound(context, R.raw.done);
        at(DayOfWeek.WEDNESDAY, 19);
        Audio.PlaySound(context, R.raw.done);
        assertEquals(2, clips);
    }
}
