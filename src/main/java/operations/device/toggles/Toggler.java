/*
 * Wraps device toggles around one Context. Wi-Fi, Bluetooth and mobile data return a boolean for
 * whether the request was accepted. Location and flight mode cannot be set by the app, so those
 * methods ignore their on argument and return 1 or -1 for whether the settings screen opened.
 */
package operations.device.toggles;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Switches device settings. Wi-Fi, Bluetooth and mobile data change directly; location and flight
 * mode open the system settings screen for the user.
 */
public class Toggler {

    private Context context;

    public Toggler(Context context) {
        this.context = context;
    }

    public boolean ToogleWifi(boolean on) {
        // The application context ties the WifiManager to the application rather than to whatever
        // context was passed in.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The return value says whether the request was accepted, not whether Wi-Fi has finished
        // switching.
        return wifi.setWifiEnabled(on);
    }

    public boolean ToggleBluetooth(boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, which is reported as false instead of
        // throwing.
        if (adapter == null) {
            return false;
        }
        // enable and disable only start the change, so true means the request was accepted.
        return on ? adapter.enable() : adapter.disable();
    }

    /**
     * Uses TelephonyManager from Android 8.0 on, before that the hidden setMobileDataEnabled;
     * false when the change is refused.
     */
    public boolean ToggleMobileData(boolean on) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                telephony.setDataEnabled(on);
                // Reading the state back turns a request that was silently ignored into false.
                return telephony.isDataEnabled() == on;
            }
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(manager, on);
            // True here only means the reflective call did not throw.
            return true;
        } catch (Exception e) {
            // Any failure becomes false: a missing method, a refused permission or an error thrown
            // by the call.
            return false;
        }
    }

    public int ToggleLocation(boolean on) {
        return openSettings(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    public int ToggleFlightMode(boolean on) {
        return openSettings(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
    }

    /**
     * 1 when the settings screen opened, -1 when it could not.
     */
    private int openSettings(String action) {
        try {
            Intent intent = new Intent(action);
            // NEW_TASK allows the start from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return 1;
        } catch (Exception e) {
            return -1;
        }
    }
}
