/*
 * Tests reminders tied to people. A spoken command opens PeopleReminderActivity, which finds the
 * contact and saves through DatabaseHandler. PeopleReminderEngine pulls the person and the task
 * from either word order. The list screen calls, edits and deletes reminders, and CallReceiver
 * shows a ReminderDialog on an incoming call and deletes the reminder when the call ends. saved()
 * rereads the database for each assertion, and waitFor() polls a condition while pumping the main
 * looper because the screen works on other threads.
 */
package com.telronex.jarvis.ui.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telronex.jarvis.MainActivity;
import com.telronex.jarvis.MainActivityTest;
import com.telronex.jarvis.R;
import com.telronex.jarvis.models.PeopleReminder;
import com.telronex.jarvis.models.Reminder;

import handlers.engine.PeopleReminderEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import operations.device.contacts.ContactReader;
import operations.receivers.CallReceiver;
import operations.sql.DatabaseHandler;
import testing.FakeProviders;

@RunWith(RobolectricTestRunner.class)
public class PeopleReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** The screen's work runs on worker threads: idle the main looper until done holds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 polls 25 ms apart, about five seconds; the final assert fails the test if
        // the condition never held instead of letting it hang.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private List<Reminder> saved() {
        return new DatabaseHandler(app).getAllReminders();
    }

    @Test
    public void spokenReminderIsSavedForTheContact() throws Exception {
        // Numbers are given with spaces; the saved reminder holds them without, so "+1 555 0100"
        // is stored as "+15550100".
        FakeProviders.contacts(new String[]{"John Smith", "+1 555 0100"}, new String[]{"Mary Jones", "555 0200"});
        com.telronex.jarvis.Application.getSettings(app).edit().putBoolean("tutorial", true).putBoolean("mark2", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        MainActivityTest.say(main, "When I call John remind me to return his book");
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The data extra carries the whole utterance lower-cased, which the reminder screen parses
        // itself.
        assertEquals("when i call john remind me to return his book", opened.getStringExtra("data"));

        PeopleReminderActivity screen = Robolectric.buildActivity(PeopleReminderActivity.class, opened).setup().get();
        waitFor(() -> ((TextView) screen.findViewById(R.id.lblContactName)).getText().toString().equals("John Smith"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.panelConfirmation).getVisibility());
        assertEquals("return his book", ((EditText) screen.findViewById(R.id.confirmReminderText)).getText().toString());

        // Confirming saves the reminder and switches the screen to the list, which is the signal
        // waited for before reading the database.
        screen.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> screen.findViewById(R.id.lstContacts).getVisibility() == View.VISIBLE);
        Reminder r = saved().get(0);
        assertEquals("John Smith", r.getName());
        assertEquals(Arrays.asList("+15550100"), r.getPhoneNumbers());
        assertEquals("return his book", r.getReminder());
    }

    @Test
    public void contactWithoutPhotoHasNoThumbnail() {
        // A contact with no photo still yields a thumbnail reference, but loading it returns null.
        FakeProviders.contacts(new String[]{"John Smith", "555 0100"});
        String photo = ContactReader.fetchMatchingContacts(app, "John").get(0).getThumbnail();
        assertNull(ContactReader.loadContactPhotoThumbnail(app, photo));
    }

    @Test
    public void engineParsesBothOrders() {
        PeopleReminderEngine engine = new PeopleReminderEngine();
        // Each row holds a sentence, the expected person and the expected task; null means that
        // part is absent while status is still true, and "ask john about his trip" keeps the verb
        // but drops the name.
        String[][] cases = {
                {"when i call john smith, remind me to return his book", "john smith", "return his book"},
                {"remind me about the party when i talk to mary", "mary", "the party"},
                {"ask john about his trip when i call", "john", "ask about his trip"},
                {"remind me to buy milk when i speak", null, "buy milk"},
                {"when i speak with mary remind me", "mary", null},
        };
        for (String[] c : cases) {
            PeopleReminder r = engine.Process(c[0]);
            assertTrue(c[0], r.getStatus());
            assertEquals(c[0], c[1], r.getWho());
            assertEquals(c[0], c[2], r.getWhat());
        }
        // A sentence with no "when i ..." clause gives a false status.
        assertFalse(engine.Process("remind me to call john").getStatus());
    }

    @Test
    public void listEditDeleteAndCount() throws Exception {
        DatabaseHandler db = new DatabaseHandler(app);
        // The second reminder has two numbers, which the list must show as one row.
        db.addReminder(new Reminder(1, "John Smith", null, Arrays.asList("+15550100"), "return his book"));
        db.addReminder(new Reminder(2, "Mary Jones", null, Arrays.asList("5550200", "5550300"), "the party"));
        PeopleReminderActivity screen = Robolectric.buildActivity(PeopleReminderActivity.class).setup().get();
        TextView count = (TextView) screen.findViewById(R.id.lblReminderCount);
        // The count label reads "N reminders" with no singular form, so one reminder shows "1
        // reminders".
        waitFor(() -> count.getText().toString().equals("2 reminders"));

        View header = screen.findViewById(R.id.tabReminderHeader);
        // An ACTION_UP touch on the header tab switches to the list of both stored reminders.
        screen.onTouch(header, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ListView list = (ListView) screen.findViewById(R.id.lstContacts);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("return his book", ((TextView) row.findViewById(R.id.lblReminder)).getText().toString());

        // Clicking a row selects it, so the menu items act on that row; Call dials its first
        // number.
        list.performItemClick(row, 0, 0);
        screen.onMenuItemClick(new RoboMenuItem(R.id.menuCall));
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550100", dial.getDataString());

        // Edit reuses the confirmation panel; confirming updates row 0 in place, so the count
        // stays 2.
        screen.onMenuItemClick(new RoboMenuItem(R.id.menuEdit));
        ((EditText) screen.findViewById(R.id.confirmReminderText)).setText("lend him a pen");
        screen.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        assertEquals("lend him a pen", saved().get(0).getReminder());
        assertEquals(2, saved().size());

        // Deleting row 1 takes Mary out of both the adapter and the database at once, without
        // waiting on the looper.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        screen.onMenuItemClick(new RoboMenuItem(R.id.menuDelete));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("John Smith", saved().get(0).getName());
        // Going back refreshes the counter, which then shows the single reminder left.
        screen.onBackPressed();
        waitFor(() -> count.getText().toString().equals("1 reminders"));
    }

    @Test
    public void callShowsReminderAndEndOfCallDeletesIt() throws Exception {
        // The incoming number "+1 (555) 0100" matches the stored "+15550100" once its spaces and
        // brackets are stripped.
        new DatabaseHandler(app).addReminder(new Reminder(1, "John Smith", null, Arrays.asList("+15550100", "5550101"), "return his book"));

        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+1 (555) 0100");
        new CallReceiver().onReceive(app, ringing);
        ShadowLooper.idleMainLooper();
        // The receiver starts the dialog through the application context, so it appears in the
        // application's started activities.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ReminderDialog.class.getName(), shown.getComponent().getClassName());

        ReminderDialog dialog = Robolectric.buildActivity(ReminderDialog.class, shown).setup().get();
        // The dialog shows the reminder with its first letter capitalised.
        assertEquals("Return his book", ((TextView) dialog.findViewById(R.id.lblReminder)).getText().toString());

        Intent idle = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        idle.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
        // The idle state finishes the open dialog, starts no further screen and deletes the
        // reminder just shown.
        new CallReceiver().onReceive(app, idle);
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, saved().size());
    }
}
