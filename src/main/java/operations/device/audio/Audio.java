/*
 * Static helpers for playing short sound clips. PlaySound and Background share the static mp
 * field. requestFocus stops mp if it is playing before it asks for audio focus, so each new clip
 * cuts off the previous one. requestFocus also routes audio to a connected Bluetooth headset over
 * SCO when MarkSuit.isPro and the "enable_bluetooth" setting both hold, and turns SCO off
 * otherwise. Foreground returns its player to the caller and does not store it.
 */
package operations.device.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.R;

import operations.utils.DailySession;
import operations.utils.Log;
import operations.utils.MarkSuit;

public class Audio {
    private static MediaPlayer mp = null;

    public Audio() {
    }

    public static void PlaySound(Context context, Uri id) {
        // Transient focus; the completion callback abandons it through the same shared listener
        // that requestFocus registered.
        final AudioManager am = requestFocus(context, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        mp = null;

        mp = MediaPlayer.create(context, id);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                mp.release();
                Log.v("FocusChange", "Releasing ...");
                am.abandonAudioFocus(listener);
            }
        });
        mp.start();
    }

    public static void PlaySound(Context context, int id) {
        // This overload plays only when quiet mode, office hours and a silent ringer are all off.
        // The Uri overload above skips these checks.
        if(!DailySession.isQuietMode(context) && !Application.isOfficeHour(context) && getAM(context).getRingerMode() != AudioManager.RINGER_MODE_SILENT) {

            final AudioManager am = requestFocus(context, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            mp = null;

            mp = MediaPlayer.create(context, id);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();
                    mp.release();
                    Log.v("FocusChange", "Releasing ...");
                    am.abandonAudioFocus(listener);
                }
            });
            mp.start();
        }
    }

    /**
     * For example, "hello_sir" with isFemale true becomes "hello_mam". An id without that suffix,
     * or any id when isFemale is false, comes back unchanged.
     */
    public static String Genderize(String id, boolean isFemale) {
        if(id.endsWith("_sir")) {
            if(isFemale) {
                id = id.replace("_sir", "_mam");
            }
        }

        return id;
    }

    public static MediaPlayer Foreground(Context context, int id) {
        MediaPlayer mp;

        // Id 0 means no sound and returns null, so callers must null-check the result.
        if (id == 0) {
            mp = null;
        } else {
            mp = MediaPlayer.create(context, id);
            mp.setVolume(1, 1);

            // The player is captured in a final local so the completion callback can release it;
            // mp is not touched.
            final MediaPlayer player = mp;
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    player.release();
                }
            });

            mp.start();
        }

        return mp;
    }

    /**
     * A null context only releases the shared player and returns. A real context does the same
     * first, then starts the bundled R.raw clip.
     */
    public static void Background(Context context) {
        if(context == null) {
            if (mp != null) {
                mp.release();
                mp = null;
            }

            return;
        } else {
            // A player left from an earlier call is released before it is replaced.
            Background(null);
            mp = MediaPlayer.create(context, R.raw.jarvis_perform);
        }

        // The channels get different volumes: 0.2 on the left and 0.8 on the right.
        mp.setVolume(0.2f, 0.8f);

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });

        mp.start();
    }

    public static AudioManager getAM(Context c) {
        return (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Only a player that reports isPlaying is stopped; an IllegalStateException from a player in
     * an invalid state is ignored.
     */
    public static AudioManager requestFocus(Context context, int focusDirection) {

        if(mp != null) {
            try {
                if (mp.isPlaying()) {
                    mp.stop();
                    mp.reset();
                    mp.release();
                }
            } catch(IllegalStateException e) {
                // If data has not been set
            }
        }

        Log.v("FocusChange", "Aquiring ...");

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        am.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, focusDirection);

        // SCO routing is changed only on API 14 and later; older devices just get the focus
        // request.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (MarkSuit.isPro(context) && Application.getSettings(context).getBoolean("enable_bluetooth", false) && BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED) {
                Log.v("BLUETOOTH", "SCO is ON");
                try {
                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    am.startBluetoothSco();
                    am.setBluetoothScoOn(true);
                } catch (Exception e) {

                }
            } else {
                Log.v("BLUETOOTH", "SCO is OFF");
                try {
                    am.setMode(AudioManager.MODE_NORMAL);
                    am.stopBluetoothSco();
                    am.setBluetoothScoOn(false);
                } catch (Exception e) {

                }
            }
        }

        return am;
    }

    /**
     * The same instance must be passed to requestAudioFocus and abandonAudioFocus for an abandon
     * call to match its request.
     */
    public static final AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };
}
