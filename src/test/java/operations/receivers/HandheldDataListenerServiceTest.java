/*
 * Checks what MusicService sends to a watch through Wearable.MessageApi when a song is played and
 * then stopped: nothing unless the "mark4" setting is on. The test reads the last message sent on
 * each path, once for the media state and once for the greeting.
 */
package operations.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.wearable.Wearable;
import com.telronex.jarvis.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;

import operations.device.audio.MusicService;
import operations.device.audio.Song;

@RunWith(RobolectricTestRunner.class)
public class HandheldDataListenerServiceTest {

    @Before
    public void setUp() {
        // Every source prepares at once, so playSong can start the single queued song.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Plays a song, then stops the music from its notification. */
    private static void playThenStop() {
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
        // A one-song list with id 1 is loaded straight into the service, with no media store
        // needed.
        controller.get().setList(new ArrayList<>(Arrays.asList(new Song(1, "Night Drive", "The Volts", "Iron Road"))));
        controller.get().playSong();
        ShadowLooper.idleMainLooper();
        // Stopping through the notification's STOP action is what sends the final media message
        // checked below.
        controller.withIntent(new Intent("com.telronex.jarvis.ACTION_STOP")).startCommand(0, 1);
    }

    @Test
    public void musicAndGreetingReachTheWatchOnlyWithMark4() {
        Wearable.MessageApi watch = Wearable.MessageApi;
        // The last messages are kept before playing so identity checks can show nothing new was
        // sent, even when there was no earlier message.
        String media = watch.getLastMessage("/device/media");
        String greeting = watch.getLastMessage("/notification/update");
        playThenStop();
        assertSame(media, watch.getLastMessage("/device/media"));
        assertSame(greeting, watch.getLastMessage("/notification/update"));

        Application.getSettings(RuntimeEnvironment.getApplication()).edit().putBoolean("mark4", true).commit();
        playThenStop();
        // Fields are joined with "#", the fourth holding the song title.
        assertEquals("0#0#1#Night Drive#kill", watch.getLastMessage("/device/media"));
        // The greeting carries five "#" fields: the first three are "0" and the last two are not
        // empty.
        String[] fields = watch.getLastMessage("/notification/update").split("#");
        assertEquals(5, fields.length);
        assertEquals("0#0#0", fields[0] + "#" + fields[1] + "#" + fields[2]);
        assertTrue(fields[3].length() > 0 && fields[4].length() > 0);
    }
}
