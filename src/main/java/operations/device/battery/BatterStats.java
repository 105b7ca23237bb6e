package operations.device.battery;

import android.content.Context;

public class BatterStats {

    public BatterStats(Context context) {
    }

    public int getBatteryLevel() {
        return 0;
    }

    public boolean isCharging() {
        return false;
    }
}
