/*
 * Posts an auto-cancelling notification that opens the given intent when tapped, falling back to
 * MainActivity when none is given. A raw sound resource is attached only when the voice setting
 * allows it.
 */
package operations.device.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.MainActivity;

public class JarvisNotification {

    /**
     * audio is a raw resource id, and 0 means silent. Posting again with the same id replaces the
     * earlier notification.
     */
    public static void trigger(Intent intent,Context context, String title, String subText, int audio, int icon, int id) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        if(intent==null)
            intent= new Intent(context, MainActivity.class);

        // Request code 0 with FLAG_UPDATE_CURRENT means that when two intents compare equal they
        // share one PendingIntent, and the latest call's extras overwrite the earlier ones.
        PendingIntent pendingIntent=PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

        builder
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(subText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // No sound during office hours
        if(Application.isOfficeHour(context)) audio = 0;

        // The enable_voice setting defaults to true when it has never been stored.
        if(audio!=0 && Application.getSettings(context).getBoolean("enable_voice", true)) {
            // This builds an android.resource URI from the package name and the numeric resource
            // id.
            Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + audio);
            builder.setSound(alarmSound);
        }

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        notificationManagerCompat.notify(id,builder.build());
    }

}
