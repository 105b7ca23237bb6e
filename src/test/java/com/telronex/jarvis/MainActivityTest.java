package com.telronex.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.telronex.jarvis.ui.CommandsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Taps the chip and has the recogniser hear the words. */
    public static void say(MainActivity activity, String words) {
        activity.findViewById(R.id.chip).performClick();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void helpAndVolumeFromSpeech() {
        Application.getSettings(RuntimeEnvironment.getApplication()).edit().putBoolean("tutorial", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int before = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        say(activity, "Volume up");
        assertEquals(before + 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));

        say(activity, "help me");
        assertEquals("Here is a comprehensive list", ((TextView) activity.findViewById(R.id.lblFeedback)).getText().toString());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommandsActivity.class.getName(), opened.getComponent().getClassName());
    }
}
