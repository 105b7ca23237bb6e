/*
 * Shows the activity_wakeup_reminder layout and nothing else; it holds no state and has no
 * behavior of its own.
 */
package com.telronex.jarvis.ui.reminder;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.telronex.jarvis.R;

public class WakeupReminderActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wakeup_reminder);
    }
}
