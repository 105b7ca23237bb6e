/*
 * Builds a fixed list of Command title and description pairs in onCreate and binds it to a
 * ListView through CommandsListAdapter. Opening plays a slide-in transition and finish plays a
 * hide-upward one. onStart registers a single inner Receiver, kept in closure. On the broadcast,
 * the Receiver unregisters itself and then finishes. onDestroy unregisters closure again and
 * absorbs any exception. Back either hides the webBrowser and progress views or does the normal
 * back action, depending on showingWeb.
 */
package com.telronex.jarvis.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.telronex.jarvis.R;
import com.telronex.jarvis.adapters.CommandsListAdapter;
import com.telronex.jarvis.models.Command;

import java.util.ArrayList;
import java.util.List;

/**
 * Static help screen listing the voice commands Jarvis understands. It closes itself when a
 * "com.telronex.call_done" broadcast arrives.
 */
public class CommandsActivity extends ActionBarActivity {
    /**
     * Filled once in onCreate and handed to the adapter as the list's data, after the last entry
     * has been added.
     */
    private List<Command> commands;
    /**
     * Created and registered in onStart and never set back to null. Its being non-null is what
     * stops onStart from registering a second receiver when the activity comes back to the
     * foreground.
     */
    Receiver closure;
    /**
     * Chooses what Back does: when true, Back hides the webBrowser and progress views and resets
     * this to false, and the screen stays open.
     */
    private boolean showingWeb = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The enter animation slides this screen up from the bottom; 0 gives the outgoing screen
        // no animation. finish plays the matching hide_from_top.
        overridePendingTransition(R.anim.up_from_bottom, 0);
        setContentView(R.layout.activity_news);

        // Hide Action bar
        try {
            // The theme may provide no support action bar, hence the null check. Any exception
            // while hiding is swallowed so that onCreate still builds the list.
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        } catch (Exception e) {
        }

        //Populate list with our static DataSource
        commands = new ArrayList<>();

        ListView listView = (ListView) findViewById(R.id.lstNews);
        // ListView shows listViewEmpty in place of the list while its adapter is missing or empty,
        // which includes the time before setAdapter runs at the end of onCreate.
        listView.setEmptyView(findViewById(R.id.listViewEmpty));


        //New Build features


        commands.add(new Command() {{
            setTitle("Widgets");
            setDescription("Jarvis now has Widgets! You can keep them on both the lockscreen and your home screen and activate  commands right from there even without unlocking. It couldn't get simpler!");
        }});

        //General core commands

        commands.add(new Command() {{
            setTitle("Make calls");
            // Descriptions use a blank line (\n\n) to separate the explanation from the example
            // phrases, one phrase per line. xxxx and <...> mark the parts the user supplies.
            setDescription("You can ask me to place phone calls to your contacts by saying \n\n" +
                    "Call xxxx \n" +
                    "Connect me with xxxx");
        }});

        commands.add(new Command() {{
            setTitle("Find & navigate places*");
            setDescription("Find local places on your map\n\n" +
                    "Find coffee / Find gas station\n" +
                    "Navigate to star bucks");
        }});

        commands.add(new Command() {{
            setTitle("Send SMS");
            setDescription("You can ask me to send text messages, all you have to do is ask \n\n" +
                    "Text xxxx <Message> \n" +
                    "Tell xxxx <Message>");
        }});

        commands.add(new Command() {{
            setTitle("Wakeup Alarms");
            setDescription("I can set short alarms for your wake up call\n\n" +
                    "Wake me up in 20 minutes\n" +
                    "Wake me up at 8 o'clock");
        }});

        commands.add(new Command() {{
            setTitle("Text Notes (with Widget)*");
            setDescription("Take quick notes on Jarvis & view them at your leisure.\n\n" +
                    "Note, Meeting has to be on the weekdays. \n" +
                    "Show me my notes");
        }});

        commands.add(new Command() {{
            setTitle("Media playback");
            setDescription("I can dig through your media library and find what you want, just name it\n\n" +
                    "Play <Media> \\ <Album> \\ <Artist> \n" +
                    "Play songs of <Artist> \\ from <Album>");
        }});

        commands.add(new Command() {{
            setTitle("Control your device");
            setDescription("I have a range of controls on your device like controlling the WiFi, Data connectivity, Torch. Just let me know if you want me to turn on/off anything \n\n" +
                    "Turn on/off Wifi/Bluetooth/Data/GPS");
        }});

        commands.add(new Command() {{
            setTitle("Weather & News");
            setDescription("I will keep you informed about the Weather & News through out the day. If you want me to keep quiet, you can always change that in my settings \n\nHow is the weather in Newyork\nWhat is the latest news");
        }});

        commands.add(new Command() {{
            setTitle("Quick Access");
            setDescription("You can access Jarvis in an Instant buy swiping up from your home button or long pressing the hardware search key.\n\n" +
                    "When you access Jarvis this way, he opens in Instant Mode and starts listening immediately so you can get things done more quick");
        }});

        commands.add(new Command() {{
            setTitle("Voice notifications");
            setDescription("I will give you voice notifications on your Battery status, Incoming text & call and also on missed calls");
        }});

        commands.add(new Command() {{
            setTitle("CloudVoice");
            setDescription("Tap into the power of Jarvis's dynamic conversational engine from the Cloud. Get replies to general questions & get to know the funny side of Jarvis");
        }});

        commands.add(new Command() {{
            setTitle("Do internet searches");
            setDescription("I also can help you discover information on the web. Ask me general questions like\n\n" +
                    "Who is the President of India \n" +
                    "How long is the eiffel tower\n" +
                    "Search xxxx");
        }});

        commands.add(new Command() {{
            setTitle("Android Wear support (JARVIS WEAR)");
            setDescription("Using an Android Wear? Jarvis is compatible with both Square & Round display devices.\n\n" +
                    "On your wearable, say, Start Jarvis");
        }});

        commands.add(new Command() {{
            // The "*" and "(MARK 2)" / "(MARK 3)" markers are only title text as far as this class
            // goes; nothing here filters or groups entries by them.
            setTitle("Special Alarms (MARK 2)*");
            setDescription("Set special alarms on events like Wifi connection or disconnection / power connection or disconnection. This is specially useful when you want to take a nap during power cut ;)\n\n" +
                    "Ex. Set an Alarm when I connect / disconnect to the Wifi \n" +
                    "Wake me up when the power comes back / disconnects (device needs to be plugged in)");
        }});

        commands.add(new Command() {{
            setTitle("Emergency Light mode (MARK 2)*");
            setDescription("Make your phone your emergency light during night. Just plug it in & activate the mode, you phone will turn on the flash whenever power disconnects & vice-versa. \n\n" +
                    "Ex. Activate emergency light");
        }});

        commands.add(new Command() {{
            setTitle("People Reminder (MARK 2)");
            setDescription("Ever wanted to ask someone something when you talk, but forgot? People reminder helps you set reminders around people and reminds you when you get in call with them.\n\n" +
                    "When I call John remind me to tell him don't forget the car keys");
        }});

        commands.add(new Command() {{
            setTitle("Bluetooth connectivity (MARK 2)");
            setDescription("I have a good support for Bluetooth headsets, just enable it from the settings & connect your bluetooth device and that's it.");
        }});

        commands.add(new Command() {{
            setTitle("Themes (MARK 3)");
            setDescription("You can choose between multiple interactive cool themes for Jarvis.");
        }});

        commands.add(new Command() {{
            setTitle("Premium Jarvis Icon (MARK 3)");
            setDescription("When you upgrade to MARK III, you get a lot of cool features including a premium icon for your app.");
        }});

        commands.add(new Command() {{
            setTitle("Homescreen Wallpaper (MARK 3)");
            setDescription("Keeping your homescreen refreshed one big thing, I can help you with that by updating the wallpapers from my collection of IronMan images");
        }});

        // Set once, after every entry is added, so the list is complete when it is first drawn.
        listView.setAdapter(new CommandsListAdapter(this, commands));
    }

    @Override
    public void finish() {
        super.finish();
        // Must come after super.finish() to replace the default exit animation of this closing
        // activity.
        overridePendingTransition(0, R.anim.hide_from_top);
    }

    @Override
    protected void onStart() {
        // Runs before super.onStart. The null check keeps later restarts from registering the same
        // receiver again, because closure is never cleared.
        if (closure == null) {
            closure = new Receiver();
            registerReceiver(closure, new IntentFilter() {{
                addAction("com.telronex.call_done");
            }});
        }
        super.onStart();
    }


    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is no longer
        // registered, for example after Receiver.onReceive has already unregistered it. The empty
        // catch absorbs that so super.onDestroy still runs.
        try {
            if (closure != null) {
                unregisterReceiver(closure);
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (showingWeb) {
            showingWeb = false;
            // The hide animation starts on webBrowser in the same step that sets it GONE.
            findViewById(R.id.webBrowser).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_from_top));
            findViewById(R.id.webBrowser).setVisibility(View.GONE);
            findViewById(R.id.progress).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Inner class so that it can reach the activity's closure field and finish(). It ignores the
     * intent's contents: any matching broadcast unregisters it and then closes the screen.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(closure);
            finish();
        }
    }
}
