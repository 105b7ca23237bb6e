/*
 * Arms or disarms a flash trigger from a voice command. Text containing "deactivate" clears the
 * flash_trigger setting, removes notification 8, stops FlashService and turns the flash off. Any
 * other text sets the setting and posts ongoing notification 8; tapping it opens the main screen
 * with extras naming the notification and the setting to clear. The shared id 8 lets the
 * deactivate branch remove the notification that the other branch posted.
 */
package handlers.core;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.MainActivity;
import com.telronex.jarvis.R;
import com.telronex.jarvis.models.SpeechMeta;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;

import operations.device.flash.Flash;
import operations.device.flash.FlashService;
import operations.utils.MarkSuit;

public class EmergencyLightHandler extends BaseHandler {
    public EmergencyLightHandler(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
    }

    @Override
    public void Entry(SpeechMeta type, String data) {

        // "activate" is part of "deactivate", so only the longer word is tested, and all other
        // text arms the trigger.
        if (data.contains("deactivate")) {
            NotificationManagerCompat.from(getContext()).cancel(8);
            Application.getSettings(getContext()).edit().putBoolean("flash_trigger", false).commit();
            try {
                // Stopping the service and turning off the flash are guarded separately, so a
                // failure in one still lets the other step and the feedback run.
                getContext().stopService(new Intent(getContext(), FlashService.class));
            } catch (Exception e) {
            }

            try {
                Flash.TurnOff();
            } catch (Exception e) {
            }

            setGenericSuccessFeedback("Deactivated ..");
        } else {
            Application.getSettings(getContext()).edit().putBoolean("flash_trigger", true).commit();

            Intent cancelIntent;
            // For this variant the target activity is named by a class string built from the app's
            // own package name.
            if (MarkSuit.isMark3(getContext())) {
                cancelIntent = new Intent();
                String packageName = getContext().getPackageName();
                ComponentName componentName = new ComponentName(packageName, packageName + ".MainActivityPro");
                cancelIntent.setComponent(componentName);
            } else {
                cancelIntent = new Intent(getContext(), MainActivity.class);
            }
            cancelIntent.putExtra("clear_notif", true).putExtra("clear_item", "flash_trigger");

            setOnGoingNotif(getContext(), cancelIntent, "Tap to cancel", "Turn on FLASH on power disconnect", 8);
            setGenericSuccessFeedback("Activated ..");
        }
    }


    private void setOnGoingNotif(Context context, Intent notificationIntent, String title, String message, int notif_id) {

        if (notificationIntent != null) {


            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching pending
            // intent, so the newest extras are the ones delivered.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            // Ongoing keeps the notification from being swiped away, and auto-cancel removes it
            // when it is tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.icon_pro)
                    .setOngoing(true)
                    .setContentTitle(title)
                    .setContentText(message).setContentIntent(contentIntent).setAutoCancel(true);

            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            manager.notify(notif_id, builder.build());
        }
    }
}
