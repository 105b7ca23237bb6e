/*
 * An unbound service whose lifetime drives the flash: creating it calls Flash.TurnOn with the
 * service as context, and destroying it calls Flash.TurnOff.
 */
package operations.device.flash;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FlashService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        Flash.TurnOn(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after killing its
        // process.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Flash.TurnOff();
        stopForeground(true);
        stopSelf();
        stopService(new Intent(this, FlashService.class));
        super.onDestroy();
    }
}
