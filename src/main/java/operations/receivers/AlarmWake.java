package operations.receivers;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.R;

import operations.device.flash.FlashService;

public class AlarmWake extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        emergencyLight(context, intent);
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
            context.stopService(new Intent(context, FlashService.class));
        }
    }

    /**
     * Sets the next of the app's wallpapers, in turn; the setting "wallpaper" keeps the last one.
     */
    public static void updateWallpaper(Context context) {
        int[] wallpapers = {R.drawable.wallpaper_1, R.drawable.wallpaper_2, R.drawable.wallpaper_3};
        int next = (Application.getSettings(context).getInt("wallpaper", -1) + 1) % wallpapers.length;
        try {
            WallpaperManager.getInstance(context).setResource(wallpapers[next]);
            Application.getSettings(context).edit().putInt("wallpaper", next).commit();
        } catch (Exception e) {
        }
    }
}
