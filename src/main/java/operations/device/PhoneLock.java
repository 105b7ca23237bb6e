/*
 * Wraps the keyguard and power services so callers can dismiss the lock screen and turn the screen
 * on. The keyguard lock is created once in the constructor. WakePhone builds a new wake lock on
 * each call, and LetPhone releases whichever one was built last.
 */
package operations.device;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class PhoneLock {
    private Context mContext;
    private KeyguardManager.KeyguardLock keyguardLock;
    private PowerManager.WakeLock wakeLock;

    public PhoneLock(Context c) {
        mContext = c;

        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock =  km.newKeyguardLock("MyKeyguardLock");
    }

    public void UnLock() {
        keyguardLock.disableKeyguard();
    }

    @SuppressWarnings("deprecation")
    public void WakePhone() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

        // ACQUIRE_CAUSES_WAKEUP turns the screen on at once; ON_AFTER_RELEASE keeps it lit for a
        // while after release.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");

        try {
            wakeLock.acquire();
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing if WakePhone has never been called.
     */
    public void LetPhone() {
        if(wakeLock != null) {
            try {
                wakeLock.release();
            } catch(Exception e) {

            }
        }
    }
}
