/*
 * Activity that keeps the torch on for as long as it is open. onCreate registers the off-broadcast
 * receiver and then lights the torch. That broadcast switches the torch off and finishes the
 * activity, and onDestroy unregisters the receiver.
 */
package operations.device.flash;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;

import com.telronex.jarvis.R;

/**
 * Keeps the camera torch lit while open; the com.telronex.flash_off broadcast turns it off and
 * closes the screen.
 */
public class Torch extends Activity {

    private BroadcastReceiver closure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_torch);
        // The receiver instance is kept in closure so onDestroy can unregister the same object.
        registerReceiver(closure = new Receiver(), new IntentFilter("com.telronex.flash_off"));
        setTorch(true);
    }

    /**
     * Switches the torch of the first camera that has a flash.
     */
    private void setTorch(boolean on) {
        // The torch API used here exists only from Android 6.0, so on older versions this method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                for (String id : manager.getCameraIdList()) {
                    // The characteristic may be null; Boolean.TRUE.equals treats a missing value
                    // as no flash.
                    if (Boolean.TRUE.equals(manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                        manager.setTorchMode(id, on);
                        // Returns after the first match, so only one camera is ever switched.
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Inner (non-static) class so it can call the enclosing activity's setTorch and finish.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setTorch(false);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closure);
        super.onDestroy();
    }
}
