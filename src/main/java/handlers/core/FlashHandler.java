/*
 * Turns the device flash on for FLASH_ON and off for FLASH_OFF, setting generic success feedback
 * first. The off case also sets a "Turning off flash" message, and any other type gets only the
 * success feedback.
 */
package handlers.core;

import android.content.Context;

import com.telronex.jarvis.models.SpeechMeta;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;

import operations.device.flash.Flash;

public class FlashHandler extends BaseHandler {

    public FlashHandler(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
    }

    @Override
    public void Entry(SpeechMeta type, String data) {
        setGenericSuccessFeedback();
        switch (type) {
            case FLASH_ON:
                Flash.TurnOn(this.getContext());
                break;
            case FLASH_OFF:

                setFeedback("Turning off flash ...", 1, 0);

                Flash.TurnOff();
                break;
        }
    }
}
