/*
 * Callback that LocationService calls with the location first, and then with the chosen address.
 */
package operations.location;

import android.location.Address;
import android.location.Location;

public abstract class LocationDetails {
    public abstract void onLocationAvailable(Location location);
    public abstract void onAddressAvailable(Address address);
}
