/*
 * Plays a list of device audio tracks from a service that outlives its bound client. Clients bind
 * through MusicBinder, pass a list to setList, then drive playback with playSong, playNext,
 * playPrev, pausePlayer and resumePlayer. Tracks prepare asynchronously, and onPrepared starts
 * them and informs the listeners. While a client is bound, no notification is shown. When it
 * unbinds during playback, the service goes foreground with a notification whose buttons send
 * ACTION_PAUSE, ACTION_NEXT and ACTION_STOP back to onStartCommand. Focus changes pause, resume or
 * duck the player, and play, pause and kill states go to a wearable when MarkSuit.isMark4 holds.
 */
package operations.device.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.MainActivity;
import com.telronex.jarvis.R;
import com.telronex.jarvis.models.SpeechMeta;

import handlers.base.IMediaChangeListener;
import handlers.core.WearTauntHandler;

import java.util.ArrayList;
import java.util.Random;

import operations.receivers.HandheldDataListenerService;
import operations.utils.Log;
import operations.utils.MarkSuit;

public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Static flags that other code can read without binding. IsActive is set in onCreate and
     * cleared in onDestroy.
     */
    public static boolean IsActive = false;
    /**
     * Set by playSong and resumePlayer and cleared by pausePlayer and onDestroy. A transient focus
     * loss pauses the player without changing this flag, whereas isPlaying() asks the player
     * directly.
     */
    public static boolean IsPlaying = false;
    public String songTitle = "";
    public String songTicker = "";
    private MediaPlayer player;
    private ArrayList<Song> songs;
    /**
     * Index into songs; playSong wraps it back into range before using it.
     */
    private int songPosn;
    private final IBinder musicBind = new MusicBinder();
    /**
     * No code here ever sets this false, so playNext always picks a random track.
     */
    private boolean shuffle = true;
    private Random rand;
    private AudioManager am;
    /**
     * True while a client is bound; while true, startForegroundEx and updateNotification post
     * nothing.
     */
    private boolean binded = false;
    /**
     * Playback position in milliseconds, saved by pausePlayer and restored by resumePlayer;
     * playNext and playPrev reset it to 0.
     */
    private int currentPos = 0;
    /**
     * playbackListener hears every start, pause and resume. startChangeListener fires on the next
     * onPrepared only and is then cleared.
     */
    private IMediaChangeListener playbackListener = null;
    private IMediaChangeListener startChangeListener = null;

    public MusicService() {
    }

    /**
     * Binding hides the notification. Unbinding reposts it through updateNotification, which does
     * so only when both a player and a list exist.
     */
    public void setBinded(boolean isBinded) {
        Log.v("Service", "Binding event, binded=" + isBinded);
        binded = isBinded;

        if(isBinded) {
            dismissNotif();
        } else {
            this.updateNotification(getApplicationContext());
        }
    }

    @Override
    public void onCreate() {
        IsActive = true;
        Log.v("Service", "Create");

        //create the service
        super.onCreate();
        //initialize position
        songPosn = 0;

        rand = new Random();

        // A new player per create; initMusicPlayer then registers this service as its prepared,
        // completion and error listener.
        player = new MediaPlayer();
        am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        initMusicPlayer();
    }

    /**
     * A released (null) player is rebuilt by running onCreate again, which calls back here to
     * attach the listeners.
     */
    public void initMusicPlayer() {

        if(this.player == null) {
            this.onCreate();
        } else {
            // The partial wake lock keeps the CPU running during playback while the screen is off.
            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        }
    }

    public void setPlaybackListener(IMediaChangeListener listener) {

        playbackListener = listener;
    }

    public void setOnReadyListener(IMediaChangeListener listener) {

        startChangeListener = listener;
    }

    public void removePlaybackListener() {
        playbackListener = null;
    }

    //pass song list
    public void setList(ArrayList<Song> theSongs){
        songPosn=0;
        this.songs=theSongs;

        if(theSongs == null) {
            Log.v("MusicService", "Null list set...");
        } else {
            Log.v("MusicService", "List set of size .. " + theSongs.size());
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                Log.v("FocusChange", "GAIN");

                // A null player is rebuilt but not started. In either branch the volume returns to
                // full, undoing any earlier ducking.
                if (player == null) {
                    initMusicPlayer();
                } else if (!player.isPlaying()) {
                    player.start();
                }

                player.setVolume(1.0f, 1.0f);
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback
                Log.v("FocusChange", "LOSS");

                // Permanent loss pauses the player, so resumePlayer can start it again.
                if (player != null && player.isPlaying()) pausePlayer();

                updateNotification(getApplicationContext());
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                Log.v("FocusChange", "TRANS");
                updateNotification(getApplicationContext());

                // Pauses the player directly, so currentPos and IsPlaying keep their values, and a
                // later GAIN restarts from the paused point.
                if (player != null && player.isPlaying()) player.pause();

                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                Log.v("FocusChange", "DUCK");

                // Ducking drops both channels to 10% volume.
                if (player != null && player.isPlaying()) player.setVolume(0.1f, 0.1f);
                break;
        }
    }

    //binding
    @Override
    public IBinder onBind(Intent intent){
        Log.v("Service", "Binded, stopping foreground");
        // A bound client shows its own controls, so the foreground notification is removed.
        stopForeground(true);

        return musicBind;
    }

    @Override
    public boolean onUnbind(Intent intent){
        Log.v("Service", "Unbinded");

        // With nothing playing, unbinding releases the player and shuts the service down.
        // Otherwise the service goes foreground so playback can continue.
        if(!isPlaying()) {
            Log.v("Service", "Unbinded, cleaning up ");
            if (player != null) {
                player.reset();
                player.release();
                player = null;
            }

            Log.v("Service", "Stopping service");
            stopService(intent);
            this.onDestroy();
        } else {
            Log.v("Service", "Starting foreground");
            startForegroundEx(this.getApplicationContext());
        }

        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("Service", "Start");

        // START_STICKY recreates the service with a null intent after its process is killed; such
        // a start runs no action.
        if(intent != null) {
            String action = intent.getAction();

            if (!TextUtils.isEmpty(action)) {
                if (action.equals("com.telronex.jarvis.ACTION_NEXT")) {
                    playNext();
                } else if (action.equals("com.telronex.jarvis.ACTION_PAUSE")) {
                    // Toggles according to what the player is actually doing, then redraws the
                    // notification so its button matches.
                    if (isPlaying()) {
                        pausePlayer();
                    } else {
                        resumePlayer();
                    }

                    updateNotification(getApplicationContext());
                } else if (action.equals("com.telronex.jarvis.ACTION_STOP")) {

                    // The wearable is told first, then the player is stopped and released and the
                    // service is destroyed.
                    updateWear(SpeechMeta.KILL);

                    Log.v("Service", "Received CLOSE");

                    if (player != null) {
                        if (isPlaying()) {
                            player.stop();
                        }

                        player.reset();
                        player.release();
                        player = null;

                        Log.v("Service", "Received CLOSE, Cleanup");
                    }

                    Log.v("Service", "Stopping foreground");
                    stopService(intent);

                    onDestroy();
                }
            }
        }
        return START_STICKY;
    }

    private void updateWear(SpeechMeta action) {
        if(MarkSuit.isMark4(this)) {
            // Fields are joined with '#': the persistent setting, a constant 0, the playing flag,
            // the title, then the command. For example, a persistent, playing "Song" sends
            // "1#0#1#Song#play".
            String data = (Application.getSettings(this).getBoolean("jwear_persistent", false) ? "1" : "0") + "#0#" + (IsPlaying ? "1" : "0") + "#" + this.songTitle + "#";
            switch(action) {
                case RESUME_AUDIO:
                case PLAY_AUDIO_SONG:
                case PLAY_AUDIO_ALBUM:
                case PLAY_AUDIO_ARTIST:
                    HandheldDataListenerService.SendToWearable("/device/media", data + "play", this);
                    break;

                case PAUSE_AUDIO:
                    HandheldDataListenerService.SendToWearable("/device/media", data + "pause", this);
                    break;

                case KILL:
                    HandheldDataListenerService.SendToWearable("/device/media", data + "kill", this);
                    break;
            }
        }
    }

    //play a song
    public void playSong(){
        Log.v("Service", "Play");

        if(player == null) {
            Log.v("MusicService", "Player null, creating ...");
            this.onCreate();
        }

        // A permanent-gain request before each track means later focus losses reach
        // onAudioFocusChange.
        requestFocus();

        //play
        player.reset();
        // reset returns the player to idle, which setDataSource requires before it accepts a new
        // track.
        if(songs == null) {
            Log.v("MusicService", "Song list null, exiting ...");
            dismissNotif();
        } else {
            // Out-of-range indexes wrap around. With 5 songs, index 5 becomes 0 and index -1
            // becomes 4.
            if(songPosn >= songs.size()) {
                Log.v("MusicService", "Song size exceeded, resetting ...");
                songPosn = 0;
            }

            if(songPosn < 0) {
                songPosn = songs.size() - 1;
            }

            Song playSong = songs.get(songPosn);
            songTitle = playSong.getTitle();
            songTicker = playSong.getAlbum();

            long currSong = playSong.getID();

            // Tracks are addressed by their MediaStore id under the external audio content URI.
            Uri trackUri = ContentUris.withAppendedId(
                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    currSong);

            try{
                player.setDataSource(getApplicationContext(), trackUri);
            }
            catch(Exception e){
                Log.e("MUSIC SERVICE", "Error setting data source" + e.toString());
                // On a bad source this returns early, so IsPlaying and the wearable state are left
                // as they were.
                return;
            }

            // Playback begins in onPrepared, so IsPlaying turns true before any sound is heard.
            player.prepareAsync();

            IsPlaying = true;

            updateWear(SpeechMeta.PLAY_AUDIO_SONG);
        }
    }

    private void notifyListener() {
        if(playbackListener != null) {
            playbackListener.onMediaChange();
        }
    }

    private void requestFocus() {
        am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Moves on only if the player has a positive position, meaning a track actually played.
        if(player.getCurrentPosition() > 0){
            mp.reset();
            playNext();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v("Service", "Playback Error");
        // Returning false makes MediaPlayer go on to call onCompletion as well.
        mp.reset();

        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        mp.start();

        // Cleared after use, so this listener fires only for the first track prepared after it was
        // set.
        if(startChangeListener != null) {
            startChangeListener.onMediaChange();
            startChangeListener = null;
        }

        notifyListener();
        updateNotification(this.getApplicationContext());
    }

    private void startForegroundEx(Context c) {
        // Goes foreground only while unbound. Notification id 1 is shared with dismissNotif and
        // updateNotification.
        if(!binded) {
            Log.v("Service", "Starting foregroud main...");
            Notification not = getActiveNotif(c);
            startForeground(1, not);
        } else {
            Log.v("Service", "Starting foreground, but Binded, returning");
        }
    }

    private Notification getActiveNotif(Context c) {
        Intent notIntent;

        // When isMark3 holds, a tap opens the MainActivityPro class in this package, addressed by
        // name; otherwise it opens MainActivity.
        if(MarkSuit.isMark3(c)) {
            notIntent = new Intent();
            String packageName = c.getPackageName();
            ComponentName componentName = new ComponentName(packageName, packageName + ".MainActivityPro");
            notIntent.setComponent(componentName);
        } else {
            notIntent = new Intent(this, MainActivity.class);
        }

        PendingIntent pendInt = PendingIntent.getActivity(getApplicationContext(),0,
                notIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification not;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

            RemoteViews views = new RemoteViews(c.getPackageName(), R.layout.audio_notification);

            notIntent = new Intent("com.telronex.jarvis.ACTION_STOP");
            // All three buttons use request code 10, but their actions differ, so each gets its
            // own PendingIntent.
            PendingIntent stopIntent = PendingIntent.getService(getApplicationContext(), 10, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.notifClose, stopIntent);

            notIntent = new Intent("com.telronex.jarvis.ACTION_NEXT");

            PendingIntent nextIntent = PendingIntent.getService(getApplicationContext(), 10, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.notifNext, nextIntent);

            // Play / pause toggle
            notIntent = new Intent("com.telronex.jarvis.ACTION_PAUSE");
            PendingIntent playIntent = PendingIntent.getService(getApplicationContext(), 10, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // While playing, the button shows pause, the action a tap will carry out.
            if(isPlaying()) {
                views.setImageViewResource(R.id.notifPlay, android.R.drawable.ic_media_pause);
            } else {
                views.setImageViewResource(R.id.notifPlay, android.R.drawable.ic_media_play);
            }
            views.setOnClickPendingIntent(R.id.notifPlay, playIntent);

            views.setTextViewText(R.id.notifTitle, songTitle);
            views.setTextViewText(R.id.notifTicker, songTicker);

            if(MarkSuit.isMark3(this)) {
                views.setImageViewResource(R.id.notifImage, R.drawable.icon_pro);
            }

            // The small icon shows play while playing and pause otherwise, with alternate
            // drawables when isMark3 holds.
            builder.setContentIntent(pendInt).setSmallIcon(isPlaying() ? (MarkSuit.isMark3(c) ? R.drawable.ic_play_pro : R.drawable.ic_play) : (MarkSuit.isMark3(c) ? R.drawable.ic_pause_pro : R.drawable.ic_pause)).setOngoing(true)
                    .setContentTitle(songTitle)
                    .setContentText(songTitle);

            not = builder.build();
            // Assigning contentView replaces the builder's standard layout with the custom layout
            // that holds the buttons.
            not.contentView = views;

        } else {
            // Before Honeycomb, the notification has only an icon and flags, with no buttons or
            // text.
            not = new Notification();
            not.icon = (MarkSuit.isMark3(c) ? R.drawable.ic_play_pro : R.drawable.ic_play);
            not.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
        }

        return not;
    }

    private void dismissNotif() {
        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(1);
    }

    private void updateNotification(Context c) {
        // Calling startForeground again with id 1 updates the notification that is already
        // showing.
        if(!binded && player != null && songs != null) {
            Log.v("Service", "Sending notification, binded=" + binded);
            Notification not = getActiveNotif(c);
            this.startForeground(1, not);
        }
    }

    /**
     * Asks the player itself, so it is false once the player has been released.
     */
    public boolean isPlaying() {
        return this.player != null && this.player.isPlaying();
    }

    //resume playback
    public void resumePlayer(){
        Log.v("Service", "Resume");
        Log.v("Service", "Resume, list size = " + (songs != null ? songs.size() : "null"));

        if(this.player != null) {

            this.requestFocus();

            // Returns to the position saved by the last pausePlayer, or to 0 after a skip.
            this.player.seekTo(currentPos);

            this.player.start(); // Start

            IsPlaying = true;
            updateWear(SpeechMeta.PLAY_AUDIO_SONG);

            notifyListener();
        }
    }

    public void pausePlayer(){
        Log.v("Service", "Pause");

        if(this.player != null) {

            // Focus is given up while paused; resumePlayer asks for it again.
            am.abandonAudioFocus(this);

            currentPos = this.player.getCurrentPosition();
            this.player.pause(); // Pause

            IsPlaying = false;

            updateWear(SpeechMeta.PAUSE_AUDIO);

            notifyListener();
        }
    }

    //skip to previous track
    public void playPrev(){
        // With one song the index drops but no track starts; the next playSong wraps it back to
        // the last index.
        if(songs != null) {
            songPosn--;
            currentPos = 0;

            if (songs.size() != 1) {
                if (songPosn < 0) {
                    songPosn = songs.size() - 1;
                }

                playSong();
            }
        }
    }

    //skip to next
    public void playNext(){
        // Single-song lists are skipped, which also keeps the shuffle loop below from spinning
        // forever with only one index to draw.
        if(songs != null && songs.size() != 1) {
            currentPos = 0;

            if (shuffle) {
                int newSong = songPosn;

                // Draws until the index differs from the current one. With 3 songs at index 1, it
                // retries until it draws 0 or 2.
                while (newSong == songPosn) {
                    newSong = rand.nextInt(songs.size());
                }

                songPosn = newSong;
            } else {
                songPosn++;

                if (songPosn >= songs.size() - 1) {
                    songPosn = 0;
                }
            }

            playSong();
        }
    }

    @Override
    public void onDestroy() {
        Log.v("Service", "Destroyed");

        IsActive = false;
        IsPlaying = false;

        if(MarkSuit.isMark4(this)) {
            try {
                new WearTauntHandler(this).SendGreetings();
            } catch(Exception e) { }
        }

        // Turns off Bluetooth SCO routing, which Audio.requestFocus may have turned on, and puts
        // the audio mode back to normal.
        if(am != null) {
            try {
                am.stopBluetoothSco();
                am.setBluetoothScoOn(false);
                am.setMode(AudioManager.MODE_NORMAL);
            } catch(Exception e) { }
        }

        this.stopSelf();
        this.stopForeground(true);

        dismissNotif();

        // stop and reset can throw depending on player state; release still runs after either
        // failure.
        if (player != null) {
            try {
                player.stop();
                player.reset();
            } catch (Exception e) {
            }

            player.release();
            player = null;
        }

        super.onDestroy();
    }

    //bind to the service
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

}
