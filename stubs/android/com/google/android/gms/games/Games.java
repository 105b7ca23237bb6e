// Stand-in for Play Games (a sign-in service is not rebuilt here): it counts the achievement
// steps it is given.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Games {
    public static final Object API = new Object();
    public static final Object SCOPE_GAMES = new Object();

    public static final AchievementsApi Achievements = new AchievementsApi();

    public static class AchievementsApi {
        private final Map<String, Integer> steps = new HashMap<>();

        public void increment(GoogleApiClient client, String id, int numSteps) {
            if (client.isConnected()) {
                Integer now = steps.get(id);
                steps.put(id, (now == null ? 0 : now) + numSteps);
            }
        }

        /** Steps counted for the achievement so far. */
        public int getSteps(String id) {
            Integer now = steps.get(id);
            return now == null ? 0 : now;
        }
    }
}
