/*
 * Drives the app's speech command dispatcher with spoken phrases under Robolectric and checks what
 * each command does to the device: radios toggled, activities and services started, notifications
 * posted, sound clips played, settings saved and wallpapers set. Each test speaks through say(),
 * which hands the words to a SpeechMetaDelegator bound to a live MainActivity and then drains the
 * main looper, so posted work has run before anything is asserted. The listener attached in setUp
 * keeps the last feedback text, flag, clip id and handler action. The media info provider keeps
 * the last data source any player was given. Tests that need the paid features write the "mark2"
 * or "mark3" flag into settings before speaking.
 */
package handlers.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.telronex.jarvis.MainActivity;
import com.telronex.jarvis.R;
import com.telronex.jarvis.SettingsActivity;
import com.telronex.jarvis.ui.CommandsActivity;
import com.telronex.jarvis.ui.FacebookPoster;
import com.telronex.jarvis.ui.SearchActivity;

import handlers.base.IFeedbackListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

import operations.device.flash.FlashService;
import operations.device.flash.Torch;
import operations.speech.SpeechMetaDelegator;
import operations.utils.DailySession;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndGenericCommandsTest {

    private Application app;
    private SharedPreferences settings;
    private MainActivity activity;
    /**
     * One dispatcher per test instance; it only reports back once setUp has attached the listener.
     */
    private final SpeechMetaDelegator delegator = new SpeechMetaDelegator();
    /**
     * The three feedback fields are overwritten by every callback, so an assertion always sees the
     * most recent reply and never an earlier one.
     */
    private String text;
    private int flag;
    private int clipId;
    private HandlerAction action;
    /**
     * Last source any MediaPlayer in the process was prepared with; this is how the tests see
     * which clip was played.
     */
    private DataSource played;

    @Before
    public void setUp() {
        // The provider is global to ShadowMediaPlayer: every source gets a 100 ms duration and no
        // preparation delay, so each clip can prepare, and the source is recorded on the way
        // through.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played = ds;
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        app = RuntimeEnvironment.getApplication();
        settings = com.telronex.jarvis.Application.getSettings(app);
        // Written before MainActivity is built, so the activity starts with the flag already set.
        settings.edit().putBoolean("tutorial", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        delegator.setOnFeedbackListener(new IFeedbackListener() {
            public void OnFeedbackAvailable(String feedBackData, int f, int id) {
                text = feedBackData;
                flag = f;
                clipId = id;
            }

            public void OnActionInstance(HandlerAction handlerAction) {
                action = handlerAction;
            }
        });
    }

    /**
     * Idling the main looper after dispatch lets anything the handler posted run, so the feedback
     * fields and started intents are in place when the test reads them.
     */
    private void say(String words) {
        delegator.DelegateEntry(activity, words);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Pops the oldest started-activity intent not yet read, or null when there is none;
     * notProUsersAreAskedToUpgrade relies on that null.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Builds the same resource URI a player gets for a raw clip, so the result compares equal to
     * the recorded source.
     */
    private static DataSource clip(int id) {
        return DataSource.toDataSource("android.resource://com.telronex.jarvis/" + id);
    }

    /**
     * Receivers registered by the app only run once the looper is drained after the broadcast.
     */
    private void power(String action) {
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void togglesChangeTheDeviceOrOpenItsSettings() {
        // Wi-Fi starts off and Bluetooth on, the opposite of what is asked, so each change can be
        // seen.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);

        say("turn on wifi");
        assertTrue(wifi.isWifiEnabled());
        assertEquals(1, flag);
        say("turn off bluetooth");
        assertFalse(bluetooth.isEnabled());
        say("turn on data");
        assertTrue(((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
        say("turn off data connection");
        assertFalse(((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
        // GPS and flight mode are not switched directly: the command opens the matching system
        // settings screen and still reports flag 1.
        say("turn on gps");
        assertEquals(1, flag);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next().getAction());
        say("turn on flight mode");
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, next().getAction());
    }

    @Test
    public void torchLightsTheCameraWithAFlashAndGoesOffOnRequest() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" has no flash entry and camera "1" has FLASH_INFO_AVAILABLE set to true, so
        // the torch has to skip the first camera to light the second.
        CameraCharacteristics withFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(withFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(cameras).addCamera("1", withFlash);

        say("turn on the torch");
        // The started intent only records the request; building Torch from it runs the code that
        // switches the torch on.
        Torch torch = Robolectric.buildActivity(Torch.class, next()).setup().get();
        assertTrue(shadowOf(cameras).getTorchMode("1"));

        say("turn off the light");
        assertFalse(shadowOf(cameras).getTorchMode("1"));
        // Turning the light off also finishes the Torch screen.
        assertTrue(torch.isFinishing());
    }

    @Test
    public void emergencyLightFollowsThePowerThroughAlarmWake() {
        // Without this flag the emergency light answers with an upgrade request instead; see
        // notProUsersAreAskedToUpgrade.
        settings.edit().putBoolean("mark2", true).commit();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        say("activate emergency light");
        // Notification id 8 marks the light as armed; deactivating removes it.
        assertNotNull(shadowOf(notifications).getNotification(8));

        power(Intent.ACTION_POWER_DISCONNECTED);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FlashService.class.getName(), started.getComponent().getClassName());
        // A started service is only recorded, so it is created by hand here; its creation is what
        // starts the Torch screen checked next.
        Robolectric.buildService(FlashService.class, started).create();
        assertEquals(Torch.class.getName(), next().getComponent().getClassName());
        power(Intent.ACTION_POWER_CONNECTED);
        assertEquals(FlashService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        say("deactivate emergency light");
        assertNull(shadowOf(notifications).getNotification(8));
        power(Intent.ACTION_POWER_DISCONNECTED);
        // Once deactivated, unplugging no longer starts FlashService.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void batteryStatusReadsTheStickyBroadcast() {
        // Level 21 out of scale 50 is reported as 21 * 100 / 50 = 42%. The broadcast is sticky so
        // it can be read later without a receiver, and the charging status selects the charge_up
        // clip.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 21)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        say("battery status");
        assertEquals("Power levels are at 42%", text);
        assertEquals(R.raw.charge_up, clipId);
    }

    @Test
    public void openAppLaunchesTheAppWithTheSpokenLabel() {
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(notes);
        // The launcher category makes the activity show up as launchable; the label is set to
        // "Pocket Notes" while the spoken name is lower case, so the name lookup ignores case and
        // the reply echoes the spoken form.
        packages.addIntentFilterForActivity(notes, new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        packages.getInternalMutablePackageInfo("org.example.notes").applicationInfo.nonLocalizedLabel = "Pocket Notes";

        say("open pocket notes");
        assertEquals("Opening pocket notes", text);
        assertEquals(notes, next().getComponent());
    }

    @Test
    public void genericCommandsOpenTheirScreens() {
        say("what i say");
        assertEquals(CommandsActivity.class.getName(), next().getComponent().getClassName());
        say("rate the app");
        assertEquals("market://details?id=com.telronex.jarvis", next().getDataString());
        say("like facebook");
        assertEquals("https://social.example/voice-assistant-page", next().getDataString());
        say("my location");
        assertEquals("geo:", next().getDataString());
        say("open settings");
        // The settings screen is built from the intent, which proves it inflates with its
        // "office_hours" preference.
        PreferenceActivity screen = Robolectric.buildActivity(SettingsActivity.class, next()).setup().get();
        assertNotNull(screen.findPreference("office_hours"));
    }

    @Test
    public void greetingFitsThePartOfDay() {
        say("good morning");
        // The expected clip depends on the real clock, so the test branches on the part of day:
        // parts 0 and 1 expect the good-morning clip, and any other part expects one of three
        // other replies.
        int part = DailySession.whichPartOfDay();
        if (part == 0 || part == 1) {
            assertEquals(clip(R.raw.goodmorning), played);
        } else {
            assertTrue(Arrays.asList(clip(R.raw.not_right), clip(R.raw.not_time), clip(R.raw.sure_timing)).contains(played));
        }
    }

    @Test
    public void addressAsMamOrSir() {
        say("call me mam");
        assertEquals("Alright, I will call you \"Mam\" now on ...", text);
        // The form of address is saved as the string "0" or "1" under "male", not as a boolean.
        assertEquals("0", settings.getString("male", null));
        say("i am a man");
        assertEquals("1", settings.getString("male", null));
    }

    @Test
    public void statusEntertainmentAndEasterEgg() {
        say("status");
        assertEquals(clip(R.raw.indeed_upload), played);
        // The "status" reply is also reported as the EASTER handler action.
        assertEquals(HandlerAction.EASTER, action);
        say("entertain me");
        assertEquals(clip(R.raw.jarvis_perform), played);
        say("ultron");
        assertEquals("Easter egg! Keep trying :-)", text);
    }

    @Test
    public void updateWallpaperSetsTheNextInTurn() {
        settings.edit().putBoolean("mark3", true).commit();
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        // Four requests in a row set wallpapers 1, 2, 3 and then 1 again, so the rotation wraps
        // around after the third.
        for (int id : new int[]{R.drawable.wallpaper_1, R.drawable.wallpaper_2, R.drawable.wallpaper_3, R.drawable.wallpaper_1}) {
            say("update wallpaper");
            assertTrue(wallpapers.hasResourceWallpaper(id));
        }
        assertEquals(HandlerAction.WALLPAPER, action);
    }

    @Test
    public void facebookPostGoesToTheAppOrAChooser() throws Exception {
        settings.edit().putBoolean("mark2", true).commit();
        // The text after the command is capitalised on the post screen: "hello world" becomes
        // "Hello world".
        say("post on facebook hello world");
        FacebookPoster poster = Robolectric.buildActivity(FacebookPoster.class, next()).setup().get();
        EditText post = (EditText) poster.findViewById(R.id.txtPost);
        assertEquals("Hello world", post.getText().toString());

        post.setText("Hello there");
        poster.findViewById(R.id.btnPost).performClick();
        // No app handles the share yet, so the post falls back to a chooser that wraps a send
        // intent carrying the edited text.
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Hello there", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        ComponentName share = new ComponentName("com.facebook.katana", "com.facebook.katana.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        // After an activity accepting plain-text sends is registered for that package, the same
        // button targets the package directly.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, new IntentFilter(Intent.ACTION_SEND, "text/plain") {{ addCategory(Intent.CATEGORY_DEFAULT); }});
        poster.findViewById(R.id.btnPost).performClick();
        assertEquals("com.facebook.katana", next().getPackage());
    }

    @Test
    public void notProUsersAreAskedToUpgrade() {
        // Without the "mark2" or "mark3" flags each paid command only replies with an upgrade
        // request: no flash trigger setting, no wallpaper and no started activity.
        say("post on facebook hello world");
        assertEquals("Upgrade to Mark II", text);
        say("activate emergency light");
        assertEquals("Upgrade to MARK II", text);
        assertFalse(settings.contains("flash_trigger"));
        say("update wallpaper");
        assertEquals("Please upgrade to MARK III", text);
        assertFalse(WallpaperManager.getInstance(app).hasResourceWallpaper(R.drawable.wallpaper_1));
        assertNull(next());
    }

    @Test
    public void searchWhenNothingElseUnderstands() {
        // Points the "api_host" setting at a local address.
        settings.edit().putString("api_host", "http://localhost:9").commit();
        say("search for red cats");
        assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());
        say("who is the president of india");
        // A phrase no other handler takes becomes a search whose URL ends with the whole phrase as
        // a percent-encoded q parameter, spaces written as %20.
        assertTrue(next().getStringExtra("url").endsWith("?q=who%20is%20the%20president%20of%20india"));
    }
}
