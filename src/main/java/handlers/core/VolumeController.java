/*
 * Moves the music stream volume one step for a spoken command: VOLUME_UP raises it, every other
 * type lowers it, and FLAG_SHOW_UI shows the system volume panel.
 */
package handlers.core;

import android.content.Context;
import android.media.AudioManager;

import com.telronex.jarvis.models.SpeechMeta;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;

public class VolumeController extends BaseHandler {

    public VolumeController(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
    }

    @Override
    public void Entry(SpeechMeta type, String data) {
        // The spoken text is unused; only the type decides the direction.
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        if(type == SpeechMeta.VOLUME_UP){
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else {
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }

    }
}
