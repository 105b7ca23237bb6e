/*
 * Receives the timed WAKE_UP broadcast as well as power and Wi-Fi state broadcasts. Each broadcast
 * goes through two independent checks: emergencyLight starts or stops the flash service on power
 * changes, and wakeUpOnEvent wakes the user for the timed alarm or an armed event. Event flags are
 * one-shot booleans in the app settings; ReminderHandler sets them, and this receiver clears them
 * before waking. updateWallpaper is a separate static helper that uses the same settings store.
 */
package operations.receivers;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.R;
import com.telronex.jarvis.ui.reminder.WakeupReminderActivity;

import handlers.core.ReminderHandler;

import operations.device.flash.FlashService;
import operations.device.notification.JarvisNotification;

public class AlarmWake extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both checks run on every broadcast, so one power disconnect can light the torch and also
        // fire an armed event alarm.
        emergencyLight(context, intent);
        wakeUpOnEvent(context, intent);
    }

    /**
     * The emergency light: power lost while flash_trigger is armed lights the torch, power back
     * stops it.
     */
    private void emergencyLight(Context context, Intent intent) {
        if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            if (Application.getSettings(context).getBoolean("flash_trigger", false)) {
                context.startService(new Intent(context, FlashService.class));
            }
        } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            // Power coming back stops the service whether or not it was started.
            context.stopService(new Intent(context, FlashService.class));
        }
    }

    /**
     * Sets the next of the app's wallpapers, in turn; the setting "wallpaper" keeps the last one.
     */
    public static void updateWallpaper(Context context) {
        int[] wallpapers = {R.drawable.wallpaper_1, R.drawable.wallpaper_2, R.drawable.wallpaper_3};
        // The -1 default makes the first call pick index 0, and the index wraps after the last
        // wallpaper: (2 + 1) % 3 = 0.
        int next = (Application.getSettings(context).getInt("wallpaper", -1) + 1) % wallpapers.length;
        try {
            WallpaperManager.getInstance(context).setResource(wallpapers[next]);
            // The index is saved only after the wallpaper was set, so a failed attempt retries the
            // same wallpaper next time.
            Application.getSettings(context).edit().putInt("wallpaper", next).commit();
        } catch (Exception e) {
        }
    }

    /**
     * The timed alarm set by ReminderHandler wakes the user; a power or Wi-Fi event wakes the user
     * once if its alarm is armed, then disarms it.
     */
    private void wakeUpOnEvent(Context context, Intent intent) {
        String action = intent.getAction();
        String event = null;
        // The timed alarm wakes the user directly and leaves event null, so no flag is read or
        // cleared.
        if (ReminderHandler.WAKE_UP.equals(action)) {
            wakeUp(context);
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            event = "alarm_power_connected";
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            event = "alarm_power_disconnected";
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Only fully connected or fully disconnected states map to an event; states in between
            // are ignored.
            if (info != null && info.isConnected()) {
                event = "alarm_wifi_connected";
            } else if (info != null && info.getState() == NetworkInfo.State.DISCONNECTED) {
                event = "alarm_wifi_disconnected";
            }
        }

        SharedPreferences settings = Application.getSettings(context);
        if (event != null && settings.getBoolean(event, false)) {
            // The flag is cleared with commit before waking, so the same event does not wake the
            // user again until it is re-armed.
            settings.edit().putBoolean(event, false).commit();
            wakeUp(context);
        }
    }

    private void wakeUp(Context context) {
        Intent wakeIntent = new Intent(context, WakeupReminderActivity.class);
        wakeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Posts a notification carrying the same intent, then opens the wake-up screen directly.
        JarvisNotification.trigger(wakeIntent, context, "Wake up", "Your alarm", R.raw.goodmorning, R.drawable.icon_pro, 9);
        context.startActivity(wakeIntent);
    }
}
