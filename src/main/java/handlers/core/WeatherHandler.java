/*
 * Opens the weather screen for a spoken query. It passes a location taken from the words after the
 * last "in ", along with the unit setting, which defaults to "imperial".
 */
package handlers.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.models.SpeechMeta;
import com.telronex.jarvis.ui.WeatherActivity;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;

import operations.speech.SpeechMetaDelegator;
import operations.utils.RandomEngine;
import operations.utils.ResourceFetch;

public class WeatherHandler extends BaseHandler {

    public WeatherHandler(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
    }

    @Override
    public void Entry(SpeechMeta type, String data) {
        SharedPreferences prefs = Application.getSettings(getContext());
        setFeedback("Accessing weather ...", 0, ResourceFetch.r(getContext(), RandomEngine.getRandom(new String[]{"heres_update", "access_weather_satellites"}, 5)));

        Intent weatherIntent = new Intent(getContext(), WeatherActivity.class);

        // Questions mentioning rain, umbrellas or glasses get an empty location instead of a
        // parsed one.
        if(data.contains("umbrella") || data.contains("glass") || data.contains("rain")) data = "";

        data = SpeechMetaDelegator.getFirstFuzziedPayload(data, 5, "how", "what", "is", "the", "weather", "temperature", "climate");
        data = getAfterIn(data);

        weatherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        weatherIntent.putExtra("loc", data);
        weatherIntent.putExtra("unit", prefs.getString("weather_unit", "imperial"));
        getContext().startActivity(weatherIntent);

        setAction(HandlerAction.WEATHER);
    }

    /**
     * Returns the trimmed text after the last "in ", or an empty string for null or when "in " is
     * absent: "weather in paris" gives "paris". Matching is on plain text, so a word ending in
     * "in" followed by a space also counts.
     */
    private String getAfterIn(String data) {
        return (data == null) ? "" : (data.contains("in ")) ? data.substring(data.lastIndexOf("in ") + 3).trim() : "";
    }
}
