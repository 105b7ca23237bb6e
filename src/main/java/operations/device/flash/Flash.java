/*
 * Starts the Torch activity after playing the charge_up sound, and later stops it by sending a
 * fixed action broadcast. The context from TurnOn is kept in a static field, so TurnOff does
 * nothing until TurnOn has been called.
 */
package operations.device.flash;

import android.content.Context;
import android.content.Intent;

import com.telronex.jarvis.R;

import operations.device.audio.Audio;

public class Flash {
    private static Context myContext;

    public static void TurnOn(Context context){
        myContext=context;
        Intent intent = new Intent(context, Torch.class);
        // NEW_TASK is needed because callers such as FlashService pass a context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Audio.PlaySound(myContext, R.raw.charge_up);
        try {
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    public static void TurnOff(){
        if (myContext!=null){
            Intent myIntent = new Intent();
            myIntent.setAction("com.telronex.flash_off");
            myContext.sendBroadcast(myIntent);
        }
    }

}
