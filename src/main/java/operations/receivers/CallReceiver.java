/*
 * Reacts to outgoing-call and phone-state broadcasts. The outgoing number, or a ringing incoming
 * number, is looked up among stored reminders, and a match is shown in ReminderDialog. The idle
 * state is sent on as a separate broadcast for other listeners.
 */
package operations.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.telronex.jarvis.models.Reminder;
import com.telronex.jarvis.ui.reminder.ReminderDialog;

import operations.sql.DatabaseHandler;

/**
 * Shows the people reminder for the other party when a call rings in or goes out, and broadcasts
 * "com.telronex.call_done" when the call ends.
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Outgoing calls carry their number directly and return early, so the code below only
        // handles phone-state broadcasts.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            showReminder(context, intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            showReminder(context, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            context.sendBroadcast(new Intent("com.telronex.call_done"));
        }
    }

    private void showReminder(Context context, String number) {
        // The number may be withheld.
        if (number == null) {
            return;
        }
        DatabaseHandler db = new DatabaseHandler(context);
        Reminder reminder = db.getReminderByNumber(number);
        // The database is closed right after the lookup, before any activity is started.
        db.close();
        if (reminder != null) {
            Intent dialog = new Intent(context, ReminderDialog.class);
            dialog.putExtra("msg", reminder.getReminder());
            dialog.putExtra("id", (int) reminder.getID());
            // NO_HISTORY drops the dialog from the back stack once the user leaves it, CLEAR_TOP
            // brings an existing instance forward, and NEW_TASK is required to start from a
            // receiver.
            dialog.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialog);
        }
    }
}
