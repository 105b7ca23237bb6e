/*
 * Checks music playback end to end: spoken phrases sent through MainActivity reach one
 * MusicService created by Robolectric, and the notification action intents and the audio-focus
 * callback drive that same instance. setUp seeds a fake media store with three songs, given as
 * title, artist and album, creates the service, registers its binder so the activity's bind gets
 * this instance, and only then builds the activity. The tests treat media ids 1 to 3 as those rows
 * in the order given. Which song is loaded is read from the service's private "player" field by
 * reflection.
 */
package handlers.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.telronex.jarvis.MainActivity;
import com.telronex.jarvis.R;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import operations.device.audio.MusicService;
import testing.FakeProviders;

import static com.telronex.jarvis.MainActivityTest.say;

@RunWith(RobolectricTestRunner.class)
public class MusicHandlerTest {
    private ServiceController<MusicService> controller;
    private MusicService service;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Every source prepares at once with a 100 ms duration, so play calls succeed unless a
        // test registers an exception for a song.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        FakeProviders.songs(new String[]{"Morning Light", "Ana Vale", "Dawn"},
                new String[]{"Night Drive", "Ana Vale", "Dusk"},
                new String[]{"Blue Rooms", "Tom Reyes", "Dawn"});
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
        // The app's own bindService gets this service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(new Intent()));
        // Set before MainActivity is built, as in the other handler tests.
        com.telronex.jarvis.Application.getSettings(app).edit().putBoolean("tutorial", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private DataSource playing() {
        // Reads the private "player" field by name; renaming that field in MusicService breaks
        // this helper.
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(service, "player")).getDataSource();
    }

    private DataSource song(long id) {
        // A song is loaded from its content URI under the external audio table, so the expected
        // source is built the same way for comparison.
        return DataSource.toDataSource(service, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
    }

    private String feedback() {
        // Replies are read from the label on screen rather than through a feedback listener.
        return ((TextView) activity.findViewById(R.id.lblFeedback)).getText().toString();
    }

    @Test
    public void playPauseResumeNextPreviousBySpeech() {
        // "ana vale" matches the artist of songs 1 and 2, so playback starts at song 1 and next
        // and previous move between those two.
        say(activity, "play ana vale");
        assertEquals("Playing songs by Ana Vale", feedback());
        assertEquals(song(1), playing());
        assertTrue(service.isPlaying());

        say(activity, "pause");
        assertFalse(service.isPlaying());
        say(activity, "resume");
        assertTrue(service.isPlaying());

        say(activity, "next");
        assertEquals(song(2), playing());
        assertEquals("Playing Night Drive", feedback());
        say(activity, "previous");
        assertEquals(song(1), playing());

        // Blue Rooms is on the album Dawn, so this phrase matches nothing; the failed search
        // replies with the whole phrase and leaves song 1 loaded.
        say(activity, "play blue rooms from dusk");
        assertEquals("I couldn't find \"blue rooms from dusk\"", feedback());
        assertEquals(song(1), playing());
    }

    @Test
    public void notificationButtonsControlTheService() {
        // The album Dawn holds songs 1 and 3, so the NEXT action below moves straight to song 3.
        say(activity, "play dawn");
        assertEquals("Playing the album Dawn", feedback());
        // The foreground notification's remote views are inflated to check the title and the album
        // shown as ticker.
        View shown = shadowOf(service).getLastForegroundNotification().contentView.apply(service, null);
        assertEquals("Morning Light", ((TextView) shown.findViewById(R.id.notifTitle)).getText().toString());
        assertEquals("Dawn", ((TextView) shown.findViewById(R.id.notifTicker)).getText().toString());

        String[] actions = {"com.telronex.jarvis.ACTION_NEXT", "com.telronex.jarvis.ACTION_PAUSE", "com.telronex.jarvis.ACTION_STOP"};
        for (String action : actions) {
            // Each action must resolve to MusicService through its declared intent filters,
            // otherwise the notification buttons would reach nothing.
            ComponentName target = activity.getPackageManager().resolveService(new Intent(action), 0).getComponentInfo().getComponentName();
            assertEquals(MusicService.class.getName(), target.getClassName());
        }

        // Start ids rise with each command, as they would for real deliveries.
        controller.withIntent(new Intent(actions[0])).startCommand(0, 1);
        // Lets any work the command posted to the main thread finish before the loaded song is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(song(3), playing());
        controller.withIntent(new Intent(actions[1])).startCommand(0, 2);
        assertFalse(service.isPlaying());
        // PAUSE toggles: sent a second time it resumes playback.
        controller.withIntent(new Intent(actions[1])).startCommand(0, 3);
        assertTrue(service.isPlaying());
        controller.withIntent(new Intent(actions[2])).startCommand(0, 4);
        assertFalse(MusicService.IsActive);

        // After STOP clears IsActive, speech replies that nothing is playing instead of reaching
        // the service.
        say(activity, "pause");
        assertEquals("Nothing is playing", feedback());
    }

    @Test
    public void resumeAfterFocusLossAndUnreadableSong() {
        say(activity, "play ana vale");
        // A permanent focus loss clears the static IsPlaying flag, and "resume" is still able to
        // restart playback afterwards.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(MusicService.IsPlaying);
        say(activity, "resume");
        assertTrue(service.isPlaying());

        // Song 3 now fails to load; playback stops on it, and a readable song afterwards plays
        // again, so one failure does not block later songs.
        ShadowMediaPlayer.addException(song(3), new IOException("unreadable"));
        say(activity, "play blue rooms");
        assertFalse(service.isPlaying());
        say(activity, "play morning light");
        assertTrue(service.isPlaying());
    }

    @Test
    public void surpriseMeShufflesTheWholeLibrary() {
        say(activity, "surprise me");
        assertTrue(service.isPlaying());
        // The shuffle queues every row in the media store, all three songs.
        assertEquals(3, ((java.util.List<?>) ReflectionHelpers.getField(service, "songs")).size());
    }
}
