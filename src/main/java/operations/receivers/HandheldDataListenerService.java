/*
 * Unbound service shell that holds a static helper, which sends a string as UTF-8 bytes on a
 * Wearable message path through a newly built GoogleApiClient.
 */
package operations.receivers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.nio.charset.StandardCharsets;

public class HandheldDataListenerService extends Service {

    /**
     * Sends the message on the path to the connected watch.
     */
    public static void SendToWearable(String path, String data, Context context) {
        GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        client.connect();
        Wearable.MessageApi.sendMessage(client, path, data.getBytes(StandardCharsets.UTF_8));
        client.disconnect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }
}
