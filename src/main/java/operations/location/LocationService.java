/*
 * Looks for a last known fix from GPS, then from the network provider. If neither has one, it
 * requests a single update from the first enabled provider and hands the result to a registered
 * LocationDetails callback along with a geocoded address. The callback and the location can arrive
 * in either order, because whichever comes second triggers delivery. requestAccess separately
 * shows a prompt on the main thread.
 */
package operations.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import operations.speech.SpeechMetaDelegator;

public class LocationService {

    //variables
    private Context mContext;
    private LocationManager locationManager;
    private Location currentLocation = null;
    private LocationDetails callback = null;
    /**
     * This is filled by the first successful geocode and then reused for every later delivery,
     * even after the location has changed.
     */
    private List<Address> addressList=null;

    //constructor
    public LocationService() {}

    //Returns true if location enabled
    public static boolean isLocationEnabled(Context context){
        LocationManager man=(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return man.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                man.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    //Registers the callback invoked when location is fetched
    public void setOnLocationDetailsAvailable(LocationDetails callback) {
        // If a location is already known, it is delivered right away. A later listener update can
        // then call the callback a second time.
        this.callback = callback;
        if (currentLocation != null)
            InvokeEvent();
    }

    //Start location fetching
    public void TryGetLocation(Context context){
        // The context has to be stored before InvokeEvent runs, because geocoding uses it.
        mContext=context;
        if(locationManager==null){
            locationManager= (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        currentLocation=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(currentLocation==null){
            try {
                currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }catch (Exception e){
                currentLocation=null;
            }
        }
        // If no fix is known yet this does nothing, since InvokeEvent needs both a location and a
        // callback.
        InvokeEvent();
        if(currentLocation==null) {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            {
                // The arguments are a minimum time of 0 ms and a minimum distance of 5000 m. Only
                // the first enabled provider is used, and if none is enabled no update is
                // requested and the callback never fires.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 5000, listenToMe);
            }
            else if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
            {
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 5000, listenToMe);
            }else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 5000, listenToMe);
            }
        }
    }

    //Invoke callback
    private void InvokeEvent() {
        if (currentLocation != null && callback != null) {
            // The raw location is delivered before geocoding, so the callback gets it even when
            // the address lookup fails or returns nothing.
            callback.onLocationAvailable(currentLocation);
            try {
                if(addressList==null)
                    addressList=getAddress(mContext,currentLocation);
                if(addressList!=null && addressList.size()>0 && addressList.get(0)!=null) {
                    Address availableAddress = addressList.get(0);
                    // Takes the first address that has a postal code. For [A without a code, B
                    // with one, C with one] that is B; if no address has a code, A is used.
                    for(Address address:addressList) {
                        if(address.getPostalCode() != null) {
                            availableAddress=address;
                            break;
                        }
                    }
                    callback.onAddressAvailable(availableAddress);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //Location Listener
    LocationListener listenToMe = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onLocationChanged(Location location) {
            // Removing the listener first makes this a one-shot request: only the first update is
            // used.
            locationManager.removeUpdates(listenToMe);
            currentLocation = location;
            InvokeEvent();
        }
    };

    //convert lat long to matching address
    public List<Address> getAddress(Context c, LatLng loc) throws IOException {
        Geocoder geocoder = new Geocoder(c, Locale.getDefault());
        List<Address> addresses=null;
        try {
            if(loc!=null){
                addresses = geocoder.getFromLocation(loc.latitude, loc.longitude,5);
            }
        } catch (IOException e) {
            return null;
        }
        return addresses;
    }
    //convert location to matching address
    public List<Address> getAddress(Context c, Location loc) throws IOException {
        if(loc==null)
            return null;
        return getAddress(c, new LatLng(loc.getLatitude(), loc.getLongitude()));
    }

    //turn on location
    public static void requestAccess(final Context context) {
        // Posting to the main looper lets this be called from any thread, since the dialog has to
        // be built on the UI thread. The context must be able to show a dialog.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle("Location access")
                        .setMessage("Jarvis needs location access to perform location based queries.\n\n" +
                                "You can set the GPS to Battery saving mode to save power.")
                        .setPositiveButton("Enable Location", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The button does not change settings directly; it passes the text
                                // "turn on gps" to SpeechMetaDelegator.DelegateEntry.
                                new SpeechMetaDelegator().DelegateEntry(context, "turn on gps");
                            }
                        }).show();
            }
        };
        mainHandler.post(myRunnable);
    }

}
