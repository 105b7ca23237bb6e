/*
 * Entry reports feedback and the PEOPLE_REMINDER action first, then starts PeopleReminderActivity
 * with the untouched phrase in the "data" extra. No parsing happens here, so any phrase routed to
 * this handler reaches that screen as spoken.
 */
package handlers.core;

import android.content.Context;
import android.content.Intent;

import com.telronex.jarvis.models.SpeechMeta;
import com.telronex.jarvis.ui.reminder.PeopleReminderActivity;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;

/**
 * Hands the spoken reminder to PeopleReminderActivity, which parses it, resolves the contact and
 * asks for confirmation.
 */
public class PeopleReminderHandler extends BaseHandler {

    public PeopleReminderHandler(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
    }

    @Override
    public void Entry(SpeechMeta type, String data) {
        setFeedback("Setting up a reminder ...", 0, 0);
        setAction(HandlerAction.PEOPLE_REMINDER);

        Intent reminderIntent = new Intent(getContext(), PeopleReminderActivity.class);
        reminderIntent.putExtra("data", data);
        // NEW_TASK is needed because the handler's Context need not be an Activity, and starting
        // an activity from a non-activity context requires it.
        reminderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(reminderIntent);
    }
}
