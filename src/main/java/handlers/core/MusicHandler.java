/*
 * Plays music from the device's media store for voice commands. Entry sends play requests to find,
 * which searches by title, album or artist, and to play, which hands the songs to MusicService;
 * pause, resume, next and previous act on the service already bound. The binding lives in static
 * fields shared by every MusicHandler, so a new handler created for each command still controls
 * what an earlier one started.
 */
package handlers.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.MediaStore;

import com.telronex.jarvis.R;
import com.telronex.jarvis.models.SpeechMeta;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;

import java.util.ArrayList;
import java.util.Collections;

import operations.device.audio.MusicService;
import operations.device.audio.Song;
import operations.speech.SpeechMetaDelegator;

/**
 * Finds songs of the device's media store by title, album or artist and plays them through
 * MusicService, and pauses, resumes and skips what it plays. The service stays bound for the
 * app's life, so it keeps playing between commands.
 */
public class MusicHandler extends BaseHandler {
    /**
     * The application context that holds the binding; control commands act only when the current
     * context's application context is this same object.
     */
    private static Context app = null;
    /**
     * Stays null from the moment a bind is requested until onServiceConnected, so control commands
     * report "Nothing is playing" during that gap.
     */
    private static MusicService musicSrv = null;
    /**
     * Songs waiting for the service connection; onServiceConnected hands them over and starts the
     * first one.
     */
    private static ArrayList<Song> pending = null;

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicSrv = ((MusicService.MusicBinder) service).getService();
            // No music screen is bound, so the service shows its notification.
            musicSrv.setBinded(false);
            musicSrv.setList(pending);
            musicSrv.playSong();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicSrv = null;
        }
    };

    public MusicHandler(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
    }

    @Override
    public void Entry(SpeechMeta type, String data) {
        if (type == SpeechMeta.PLAY_AUDIO_SONG) {
            // Takes the payload the delegator pulls from the phrase for the trigger words "play"
            // or "start", and searches for it.
            find(SpeechMetaDelegator.getFirstFuzziedPayload(data, 1, "play", "start"));
            return;
        }

        if (type == SpeechMeta.SHUFFLE_AUDIO) {
            // A null selection queries every music track, which is then shuffled before play.
            ArrayList<Song> all = query(null);
            Collections.shuffle(all);
            play(all, SpeechMeta.SHUFFLE_AUDIO, "your music");
            return;
        }

        // Only a service bound by this app and still alive has something to act on.
        MusicService srv = app == getContext().getApplicationContext() ? musicSrv : null;
        if (srv == null || !MusicService.IsActive) {
            setFeedback("Nothing is playing", -1, R.raw.sorry);
            return;
        }

        if (type == SpeechMeta.PAUSE_AUDIO) {
            srv.pausePlayer();
            setGenericSuccessFeedback("Paused " + srv.songTitle);
            return;
        }

        if (type == SpeechMeta.RESUME_AUDIO) {
            srv.resumePlayer();
        } else if (type == SpeechMeta.PLAY_NEXT) {
            srv.playNext();
        } else if (type == SpeechMeta.PLAY_PREVIOUS) {
            srv.playPrev();
        }
        // The title is read after the call, so the feedback names the song that is now current.
        setGenericSuccessFeedback("Playing " + srv.songTitle);
    }

    /**
     * "songs of X" asks for an artist, "X from Y" for a title in album Y; otherwise X is tried as
     * a title, then an album, then an artist.
     */
    private void find(String s) {
        // Splits at the first " from " only, so "x from y from z" gives title "x" and album "y
        // from z".
        String[] parts = s.split(" from ", 2);

        if (s.matches("songs (of|by) .+")) {
            // "songs of " and "songs by " are both 9 characters, so "songs by adele" yields artist
            // "adele"; this check runs before the " from " split is used.
            String artist = s.substring(9);
            play(query("artist LIKE ?", "%" + artist + "%"), SpeechMeta.PLAY_AUDIO_ARTIST, artist);
        } else if (parts.length == 2) {
            play(query("title LIKE ? AND album LIKE ?", "%" + parts[0] + "%", "%" + parts[1] + "%"), SpeechMeta.PLAY_AUDIO_SONG, s);
        } else {
            String[] columns = {"title", "album", "artist"};
            SpeechMeta[] types = {SpeechMeta.PLAY_AUDIO_SONG, SpeechMeta.PLAY_AUDIO_ALBUM, SpeechMeta.PLAY_AUDIO_ARTIST};
            // Tries the columns in order and plays the first non-empty match, so a word found both
            // as a title and as an artist plays the title.
            for (int i = 0; i < columns.length; i++) {
                ArrayList<Song> songs = query(columns[i] + " LIKE ?", "%" + s + "%");
                if (!songs.isEmpty()) {
                    play(songs, types[i], s);
                    return;
                }
            }
            // Nothing matched in any column, so play receives an empty list and reports that
            // nothing was found.
            play(new ArrayList<Song>(), SpeechMeta.PLAY_AUDIO_SONG, s);
        }
    }

    private ArrayList<Song> query(String selection, String... args) {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor c = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM},
                MediaStore.Audio.Media.IS_MUSIC + " != 0" + (selection == null ? "" : " AND " + selection), args, null);

        // A null cursor yields an empty list; the cursor is closed once all rows have been read.
        if (c != null) {
            while (c.moveToNext()) {
                songs.add(new Song(c.getLong(0), c.getString(1), c.getString(2), c.getString(3)));
            }
            c.close();
        }
        return songs;
    }

    private void play(ArrayList<Song> songs, SpeechMeta type, String asked) {
        if (songs.isEmpty()) {
            setFeedback("I couldn't find \"" + asked + "\"", -1, R.raw.didnt_find);
            return;
        }

        Song first = songs.get(0);
        Context c = getContext().getApplicationContext();

        // A live binding from the same application context is reused, and the new list replaces
        // the current one at once.
        if (app == c && musicSrv != null) {
            musicSrv.setList(songs);
            musicSrv.playSong();
        } else {
            // The first song plays once the service is connected.
            app = c;
            musicSrv = null;
            pending = songs;
            Intent intent = new Intent(c, MusicService.class);
            // Starting the service as well as binding it lets it keep running on its own start,
            // independent of the binding.
            c.startService(intent);
            c.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }

        // Album and artist feedback use the first song's actual tag values, not the words spoken.
        if (type == SpeechMeta.PLAY_AUDIO_ALBUM) {
            setGenericSuccessFeedback("Playing the album " + first.getAlbum());
        } else if (type == SpeechMeta.PLAY_AUDIO_ARTIST) {
            setGenericSuccessFeedback("Playing songs by " + first.getArtist());
        } else {
            setGenericSuccessFeedback("Playing " + first.getTitle());
        }
    }
}
