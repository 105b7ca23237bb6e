package operations.device.toggles;

import android.content.Context;

public class Toggler {

    public Toggler(Context context) {
    }

    public boolean ToogleWifi(boolean on) {
        return false;
    }

    public boolean ToggleBluetooth(boolean on) {
        return false;
    }

    public boolean ToggleMobileData(boolean on) {
        return false;
    }

    public int ToggleLocation(boolean on) {
        return 0;
    }

    public int ToggleFlightMode(boolean on) {
        return 0;
    }
}
