// Stand-in for the ad network's ad listener (an ad service is not rebuilt here): the ad view
// calls onAdOpened when the user opens the ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }
}
