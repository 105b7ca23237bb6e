/*
 * Shows a reminder message in a full-width panel and keeps relaunching itself until it is
 * dismissed. onCreate places the panel using the display_position setting, makes the window
 * untouchable and visible over the lock screen, and registers a receiver for the done broadcast.
 * Every way out, including a pause, goes through finish. finish unregisters the receiver and
 * starts a fresh copy with the same msg, uri and id extras unless letItGo was set. Back and the
 * broadcast set letItGo and call flagRead first, which deletes the stored reminder when
 * auto_delete allows it.
 */
package com.telronex.jarvis.ui.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telronex.jarvis.R;

import operations.device.PhoneLock;
import operations.sql.DatabaseHandler;
import operations.utils.Log;

/**
 * Activity that keeps reappearing until the reminder is dismissed, either with Back or by a
 * "com.telronex.call_done" broadcast.
 */
public class ReminderDialog extends ActionBarActivity {
    /**
     * Stays false until Back or the done broadcast arrives; while it is false, finish relaunches
     * the activity.
     */
    private boolean letItGo = false;
    Receiver closure = new Receiver();
    SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reminder);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The setting is stored as a string. The default "2" centers the panel vertically, while 0
        // or any value outside 0 to 3 leaves gravity unset.
        switch (Integer.parseInt(sharedPref.getString("display_position", "2"))) {
            case 0:
                break;
            case 1:
                lp.gravity = Gravity.TOP;
                break;
            case 2:
                lp.gravity = Gravity.CENTER_VERTICAL;
                break;
            case 3:
                lp.gravity = Gravity.BOTTOM;
                break;
        }
        findViewById(R.id.panelReminder).setLayoutParams(lp);
        overridePendingTransition(0,0);
        try {
            if(getSupportActionBar() != null)
                getSupportActionBar().hide();
        } catch (Exception ex) {
            //ignore
        }
        // FLAG_NOT_TOUCHABLE lets touches pass through the window, so only Back or the broadcast
        // can dismiss the reminder.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        );

        if(closure == null)
            closure = new Receiver();

        this.registerReceiver(closure, new IntentFilter() {
            {
                addAction("com.telronex.call_done");
            }
        });
        String msg = getIntent().getStringExtra("msg");
        if (msg == null) {
            msg = "Sample Reminder";
        }
        ((TextView) findViewById(R.id.lblReminder)).setText(String.valueOf(msg.charAt(0)).toUpperCase() + msg.substring(1, msg.length()));
        Log.v("REMINDER", "Showing...");
    }

    @Override
    public void onBackPressed() {
        letItGo = true;
        flagRead();
        finish();
    }

    @Override
    protected void onResume() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
            new PhoneLock(ReminderDialog.this).UnLock();
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.v("REMINDER", "Pausing...");
        overridePendingTransition(0, 0);
        super.onPause();
        // Leaving the screen finishes it, and finish then relaunches it unless it was dismissed.
        finish();
    }

    @Override
    public void finish() {
        super.finish();

        // The receiver may already be unregistered, for instance by Receiver.onReceive, so the
        // failure is swallowed.
        try {
            this.unregisterReceiver(this.closure);
        } catch (Exception ex) {
        }

        if (!letItGo) {
            Log.v("REMINDER", "Restarting...");
            Intent myIntent = new Intent(this, ReminderDialog.class);
            myIntent.putExtra("msg", getIntent().getStringExtra("msg"));
            myIntent.putExtra("uri", getIntent().getStringExtra("uri"));
            // An absent id is passed on as 0, which flagRead treats as having no stored entry.
            myIntent.putExtra("id", getIntent().getIntExtra("id", 0));

            myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myIntent);
        }
    }

    public void flagRead() {
        // Id 0, the default when the extra is absent, skips deletion; auto_delete defaults to
        // true, so deletion happens unless it is turned off.
        String id = Integer.toString(getIntent().getIntExtra("id", 0));
        if (!"0".equals(id)){
            if(sharedPref.getBoolean("auto_delete", true)) {
                Log.v("REMINDER", "Removing entry from DB...");
                DatabaseHandler dbh = new DatabaseHandler(getApplicationContext());
                dbh.deleteReminder(id);
            }
        }
    }

    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("REMINDER", "Terminate received...");
            letItGo = true;
            unregisterReceiver(closure);
            flagRead();
            finish();
        }
    }
}
