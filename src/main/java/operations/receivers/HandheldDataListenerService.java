package operations.receivers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class HandheldDataListenerService extends Service {

    public static void SendToWearable(String path, String data, Context context) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
