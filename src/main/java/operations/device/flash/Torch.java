package operations.device.flash;

import android.app.Activity;

public class Torch extends Activity {
}
