/*
 * Turns spoken phrases into device setting changes. Entry first reclassifies the request into an
 * on or off type for one setting, based on keywords in the text. It then runs a switch that calls
 * the shared toggler and reports the outcome. Flash requests are handed to a separate flash
 * handler instead.
 */
package handlers.core;

import android.content.Context;

import com.telronex.jarvis.R;
import com.telronex.jarvis.models.SpeechMeta;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;

import operations.device.toggles.Toggler;
import operations.speech.SpeechMetaDelegator;

public class SettingsHandler extends BaseHandler {

    /**
     * Created once per handler from the same context and used by every case of the switch.
     */
    private Toggler toggler;

    public SettingsHandler(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
        toggler = new Toggler(mContext);
    }

    @Override
    public void Entry(SpeechMeta type, String data) {

        //Check for setting type and then value
        if (data.contains("wifi")) {
            // The first matching keyword group wins, so "wifi" is checked before "data". Any
            // phrase without the word "on" or "start" counts as a request to turn the setting off.
            if (!SpeechMetaDelegator.validateLeastAvailability(data, "on") && !data.contains("start")) type = SpeechMeta.SETTING_WIFI_OFF;
            else type = SpeechMeta.SETTING_WIFI_ON;

        } else if (data.contains("bluetooth")) {
            if (!SpeechMetaDelegator.validateLeastAvailability(data, "on") && !data.contains("start")) type = SpeechMeta.SETTING_BLUETOOTH_OFF;
            else type = SpeechMeta.SETTING_BLUETOOTH_ON;

        } else if (data.contains("data") || data.contains("internet") || data.contains("cellular") || data.contains("3g")) {
            if (!SpeechMetaDelegator.validateLeastAvailability(data, "on") && !data.contains("start")) type = SpeechMeta.SETTING_DATA_OFF;
            else type = SpeechMeta.SETTING_DATA_ON;

        } else if (data.contains("location") || data.contains("gps")) {
            if (!SpeechMetaDelegator.validateLeastAvailability(data, "on") && !data.contains("start")) type = SpeechMeta.SETTING_LOCATION_OFF;
            else type = SpeechMeta.SETTING_LOCATION_ON;

        }else if (data.contains("airplane") || data.contains("flight")) {
            // This branch must stay above the flash one, because "flight" contains "light", which
            // the flash branch also matches.
            if (!SpeechMetaDelegator.validateLeastAvailability(data, "on") && !data.contains("start")) type = SpeechMeta.AIRPLANE_OFF;
            else type = SpeechMeta.AIRPLANE_ON;

        } else if (data.contains("flash") || data.contains("light") || data.contains("torch")) {
            if (!SpeechMetaDelegator.validateLeastAvailability(data, "on") && !data.contains("start")) type = SpeechMeta.FLASH_OFF;
            else type = SpeechMeta.FLASH_ON;

            // Flash requests go to a new FlashHandler that shares this context and listener, and
            // the return skips the switch below, which has no flash cases.
            FlashHandler fh = new FlashHandler(getContext(), getListener());
            fh.Entry(type, data);
            return;
        }

        // When no keyword matched, the caller's type is used as given; a type with no case here
        // produces no feedback at all.
        switch (type) {
            case SETTING_WIFI_ON:
                // The wifi, bluetooth and data cases turn the toggler's boolean into generic
                // success or failure feedback.
                if (toggler.ToogleWifi(true))
                    setGenericSuccessFeedback();
                else
                    setGenericFailedFeedback();
                break;
            case SETTING_WIFI_OFF:
                if (toggler.ToogleWifi(false))
                    setGenericSuccessFeedback();
                else
                    setGenericFailedFeedback();
                break;
            case SETTING_BLUETOOTH_ON:
                if (toggler.ToggleBluetooth(true))
                    setGenericSuccessFeedback();
                else
                    setGenericFailedFeedback();
                break;
            case SETTING_BLUETOOTH_OFF:
                if (toggler.ToggleBluetooth(false))
                    setGenericSuccessFeedback();
                else
                    setGenericFailedFeedback();
                break;
            case SETTING_DATA_ON:
                if (toggler.ToggleMobileData(true))
                    setGenericSuccessFeedback();
                else
                    setGenericFailedFeedback();
                break;
            case SETTING_DATA_OFF:
                if (toggler.ToggleMobileData(false))
                    setGenericSuccessFeedback();
                else
                    setGenericFailedFeedback();
                break;
            // The location and flight mode cases pass the toggler's result straight through as the
            // second feedback argument instead of choosing success or failure feedback.
            case SETTING_LOCATION_ON:
                setFeedback("Opening ... ", toggler.ToggleLocation(true), R.raw.on_it);
                break;
            case SETTING_LOCATION_OFF:
                setFeedback("Opening ... ", toggler.ToggleLocation(false), R.raw.on_it);
                break;
            case AIRPLANE_ON:
                setFeedback("On it ... ", toggler.ToggleFlightMode(true), R.raw.on_it);
                break;
            case AIRPLANE_OFF:
                setFeedback("On it ... ", toggler.ToggleFlightMode(false), R.raw.on_it);
                break;
        }
    }
}
