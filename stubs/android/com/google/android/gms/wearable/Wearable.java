// Stand-in for Play services' watch link (a device is not rebuilt here): messages sent while the
// client is connected are kept, the last one of each path.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Wearable {
    public static final Object API = new Object();

    public static final MessageApi MessageApi = new MessageApi();

    public static class MessageApi {
        private final Map<String, String> received = new HashMap<>();

        public void sendMessage(GoogleApiClient client, String path, byte[] data) {
            if (client.isConnected()) {
                received.put(path, new String(data, StandardCharsets.UTF_8));
            }
        }

        /** What the watch last received on the path, or null. */
        public String getLastMessage(String path) {
            return received.get(path);
        }
    }
}
