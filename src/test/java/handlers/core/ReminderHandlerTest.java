/*
 * Checks alarm commands: a relative time schedules an AlarmManager alarm whose firing opens the
 * wake-up screen and posts a notification, clock phrases are turned into a time by
 * ReminderHandler.wakeTime against a "now" it is given, and the power-connected alarm needs
 * "mark2" and clears itself after firing once. said() speaks and returns the feedback label's
 * text.
 */
package handlers.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.telronex.jarvis.MainActivity;
import com.telronex.jarvis.MainActivityTest;
import com.telronex.jarvis.R;
import com.telronex.jarvis.ui.reminder.WakeupReminderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReminderHandlerTest {

    private Application app;
    private MainActivity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        app = RuntimeEnvironment.getApplication();
        com.telronex.jarvis.Application.getSettings(app).edit().putBoolean("tutorial", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private String said(String words) {
        // Speech goes through the shared say helper, so the reply read from the label is the one
        // this phrase produced.
        MainActivityTest.say(activity, words);
        return ((TextView) activity.findViewById(R.id.lblFeedback)).getText().toString();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    private String nextOpened() {
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Returns null when nothing was started, so tests can assert that no screen opened.
        return opened == null ? null : opened.getComponent().getClassName();
    }

    @Test
    public void wakeMeUpIn20MinutesSetsAlarmThatOpensWakeup() {
        // The handler reads the clock somewhere between these two readings, so the alarm must fall
        // 20 minutes after a time inside that window.
        long before = System.currentTimeMillis();
        String feedback = said("Wake me up in 20 minutes");
        long after = System.currentTimeMillis();

        assertTrue(feedback, feedback.startsWith("Alarm set for "));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long ahead = TimeUnit.MINUTES.toMillis(20);
        assertTrue(alarm.getTriggerAtMs() >= before + ahead && alarm.getTriggerAtMs() <= after + ahead);

        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        assertEquals(WakeupReminderActivity.class.getName(), nextOpened());
        // Firing the alarm posts exactly one notification along with opening the screen.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void clockTimesTakeTheNextOccurrence() {
        // With now at 10:00, a time already passed moves to the next day: "8 o'clock" gives 08:00
        // tomorrow, while 10:30 stays today.
        Calendar now = new GregorianCalendar(2026, Calendar.MARCH, 10, 10, 0);
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 11, 8, 0), ReminderHandler.wakeTime("wake me up at 8 o'clock", now));
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 10, 10, 30), ReminderHandler.wakeTime("set an alarm at 10:30", now));
        // A time equal to now counts as passed, so 10:00 goes to the next day.
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 11, 10, 0), ReminderHandler.wakeTime("set an alarm at 10:00", now));
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 10, 18, 0), ReminderHandler.wakeTime("wake me up at 6 pm", now));
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 11, 6, 0), ReminderHandler.wakeTime("wake me up at 6 a.m.", now));
        // 12 am is midnight: 00:15, which has passed, so the next day.
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 11, 0, 15), ReminderHandler.wakeTime("wake me up at 12:15 am", now));
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 10, 12, 0), ReminderHandler.wakeTime("set an alarm in 2 hours", now));
        // Out-of-range times give null: hour 25, and 13 with a pm suffix.
        assertNull(ReminderHandler.wakeTime("wake me up at 25:00", now));
        assertNull(ReminderHandler.wakeTime("wake me up at 13 pm", now));

        String feedback = said("wake me up later");
        // A phrase with no time replies with one of two failure messages and schedules nothing.
        assertTrue(feedback, feedback.contains("Didn't happen") || feedback.contains("Can't do that"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void powerAlarmNeedsMark2AndFiresOnce() {
        // Without "mark2" the command only asks for an upgrade, and plugging in opens nothing.
        assertEquals("Upgrade to MARK II", said("wake me up when the power comes back"));
        broadcast(Intent.ACTION_POWER_CONNECTED);
        assertNull(nextOpened());

        com.telronex.jarvis.Application.getSettings(app).edit().putBoolean("mark2", true).commit();
        assertEquals("Alarm set for when the power connects", said("wake me up when the power comes back"));
        // Unplugging does not fire the alarm; only a connect does.
        broadcast(Intent.ACTION_POWER_DISCONNECTED);
        assertNull(nextOpened());
        broadcast(Intent.ACTION_POWER_CONNECTED);
        assertEquals(WakeupReminderActivity.class.getName(), nextOpened());
        // The default is true, so reading false shows the stored flag was cleared when the alarm
        // fired.
        assertFalse(com.telronex.jarvis.Application.getSettings(app).getBoolean("alarm_power_connected", true));
        broadcast(Intent.ACTION_POWER_CONNECTED);
        // Because the flag is cleared, a second connect opens nothing.
        assertNull(nextOpened());
    }
}
