package com.telronex.jarvis;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.otto.Bus;

import java.util.Calendar;

import operations.utils.MarkSuit;

/**
 * The app's process-wide state: settings, the last known location and address, and the event bus.
 */
public class Application extends android.app.Application {

    public static Location CurrentLocation = null;
    public static Address CurrentAddress = null;

    private static final Bus bus = new Bus();

    public static SharedPreferences getSettings(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Bus getBus() {
        return bus;
    }

    /**
     * True when the office-hours setting is on and it is Monday to Friday, 9:00 to 17:59.
     */
    public static boolean isOfficeHour(Context context) {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        return getSettings(context).getBoolean("office_hours", false)
                && day != Calendar.SATURDAY && day != Calendar.SUNDAY && hour >= 9 && hour <= 17;
    }

    /**
     * Loads an ad into the screen's ad view for users who are not Pro (opening it starts ad-based
     * Pro); for Pro users the ad view takes the given visibility.
     */
    public static void getAds(final Activity activity, int visibility) {
        AdView adView = (AdView) activity.findViewById(R.id.adView);
        if (adView == null) {
            return;
        }
        if (MarkSuit.isPro(activity)) {
            adView.setVisibility(visibility);
        } else {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    MarkSuit.setAdView(activity);
                }
            });
            adView.loadAd(new AdRequest.Builder().build());
            adView.setVisibility(View.VISIBLE);
        }
    }
}
