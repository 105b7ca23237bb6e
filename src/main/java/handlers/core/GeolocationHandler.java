/*
 * Finds places near the user or starts turn-by-turn navigation to one. Entry first checks that
 * location is enabled, then uses the process-wide Application.CurrentLocation. If that is still
 * null, it fetches the location through LocationService and continues from the location callback.
 * process picks the branch from the first word: "find " opens a map search around the coordinates,
 * while "take " or "navigate " queries a places endpoint off the main thread and launches
 * navigation to the first result.
 */
package handlers.core;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.R;
import com.telronex.jarvis.models.SpeechMeta;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;

import operations.location.LocationDetails;
import operations.location.LocationService;
import operations.rest.models.Places;
import operations.rest.sources.IPlaces;
import operations.utils.Log;

import retrofit.RestAdapter;

/**
 * Handle location based operations
 */
public class GeolocationHandler extends BaseHandler {


    public GeolocationHandler(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
    }

    @Override
    public void Entry(final SpeechMeta type, final String data) {

        if (!LocationService.isLocationEnabled(getContext())) {
            // When location is off, access is requested and the command is dropped, so the user
            // has to say it again.
            LocationService.requestAccess(getContext());
        } else {
            // This handler assigns the location only in the callback below, so once set it is
            // reused by later commands without being refreshed.
            if (Application.CurrentLocation == null) {
                setFeedback("Getting location ...", 0, 0);

                final LocationService locationService = new LocationService();

                // The listener is registered before TryGetLocation is posted, so the callback is
                // in place when the request starts.
                locationService.setOnLocationDetailsAvailable(new LocationDetails() {
                    @Override
                    public void onLocationAvailable(Location location) {
                        Application.CurrentLocation = location;
                        process(data);
                    }

                    @Override
                    public void onAddressAvailable(Address address) {
                        Application.CurrentAddress = address;
                    }
                });


                // Posting to the main looper runs TryGetLocation on the main thread, whatever
                // thread called Entry.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        locationService.TryGetLocation(getContext());
                    }
                });
            } else {
                process(data);
            }
        }
    }

    private void process(final String data) {
        // Text starting with neither prefix gets no action and no feedback.
        if (data.startsWith("find ")) {
            setAction(HandlerAction.GEOLOCATION);

            findPlaces(normalizeForFind(data));
            setFeedback("Finding ..", 0, R.raw.scanning_locality);
        } else if (data.startsWith("take ") || data.startsWith("navigate ")) {
            setAction(HandlerAction.GEOLOCATION);
            // This post makes navigatePlace create and execute its AsyncTask on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    navigatePlace(normalizeForNav(data));
                }
            });
            setFeedback("Navigating ..", 0, R.raw.analyzing_routes);
        }
    }

    /**
     * Example: "find nearest atm" drops "nearest" and then "find ", leaving "atm". Each phrase is
     * removed once, at its first occurrence.
     */
    private String normalizeForFind(String data) {
        if (data.contains("nearby"))
            data = data.replaceFirst("nearby", "");
        if (data.contains("nearest"))
            data = data.replaceFirst("nearest", "");
        if (data.contains("near by"))
            data = data.replaceFirst("near by", "");
        return data.replaceFirst("find ", "").trim();
    }

    /**
     * Longer phrases are removed before their prefixes, so "take me to the zoo" loses "take me to"
     * as a whole instead of leaving a stray "to".
     */
    private String normalizeForNav(String data) {
        if (data.contains("take me to"))
            data = data.replaceFirst("take me to", "");
        if (data.contains("take me"))
            data = data.replaceFirst("take me", "");
        if (data.contains("navigate me to"))
            data = data.replaceFirst("navigate me to", "");
        if (data.contains("navigate me"))
            data = data.replaceFirst("navigate me", "");
        if (data.contains("nearest"))
            data = data.replaceFirst("nearest", "");
        return data.replaceFirst("navigate ", "").trim();
    }

    private void navigatePlace(final String data) {
        new AsyncTask<Integer, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Integer... integers) {
                int ret = 0;
                try {
                    // The endpoint comes from the api_host setting and falls back to the public
                    // maps API host.
                    RestAdapter adapter = new RestAdapter.Builder()
                            .setEndpoint(Application.getSettings(getContext()).getString("api_host", "https://maps.googleapis.com"))
                            .build();

                    IPlaces service = adapter.create(IPlaces.class);

                    // The current position is sent as "lat,lng" together with the normalized place
                    // name.
                    Places places = service.getLocations(Application.CurrentLocation.getLatitude() + "," + Application.CurrentLocation.getLongitude(), data);

                    Log.v("Location", places.getStatus());
                    Log.v("Location", places.getResults().get(0).toString());

                    Intent i;
                    // Only an OK status launches navigation, to the first result's coordinates.
                    // Every other outcome, including any exception such as an empty result list or
                    // a missing location, leaves ret at 0.
                    if (places != null && places.getStatus().equals("OK")) {

                        i = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + places.getResults().get(0).getGeometry().getLocation().getLat() + "," + places.getResults().get(0).getGeometry().getLocation().getLng()));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getContext().startActivity(i);
                        ret = 1;
                    }
                } catch (Exception ex) {
                    Log.e("Navigate", ex.getMessage());
                }

                return ret;
            }

            @Override
            protected void onPostExecute(Integer val) {
                // onPostExecute runs on the main thread and reports failure only when nothing was
                // launched.
                if (val == 0)
                    setGenericFailedFeedback();
            }
        }.execute(0);

    }

    private void findPlaces(String data) {
        // Without a known location, no map is opened and no failure is reported.
        if (Application.CurrentLocation != null) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + Application.CurrentLocation.getLatitude() + "," + Application.CurrentLocation.getLongitude() + "?q=" + data));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(i);
        }
    }
}
