/*
 * Reads battery state once. The constructor keeps the current sticky ACTION_BATTERY_CHANGED
 * intent, and both getters read extras from that snapshot, so the values do not change until a new
 * instance is made.
 */
package operations.device.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Battery level and charging state from the sticky battery broadcast.
 */
public class BatterStats {

    private Intent battery;

    public BatterStats(Context context) {
        // A null receiver registers nothing; the call just returns the sticky intent, or null if
        // there is none.
        battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            // An empty intent keeps the getters usable: the level comes out as 0 * 100 / 100 = 0
            // and the status as -1, which reads as not charging.
            battery = new Intent();
        }
    }

    public int getBatteryLevel() {
        // Integer percent, truncated; for example, level 45 on scale 50 gives 4500 / 50 = 90.
        return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    public boolean isCharging() {
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
