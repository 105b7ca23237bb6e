// Stand-in for the Play Games sample helper (a sign-in service is not rebuilt here): there is
// never a resolution to start.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {

    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
                                                   ConnectionResult result, int requestCode, String fallbackErrorMessage) {
        return false;
    }
}
