package handlers.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.telronex.jarvis.R;
import com.telronex.jarvis.models.Notes;
import com.telronex.jarvis.models.SpeechMeta;
import com.telronex.jarvis.ui.NotesActivity;
import com.telronex.jarvis.ui.NotesConfirmationActivity;
import com.telronex.jarvis.ui.widget.NotesWidget;
import com.telronex.jarvis.ui.widget.WidgetHelper;

import java.text.DateFormat;
import java.util.Date;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;

import operations.speech.SpeechMetaDelegator;
import operations.sql.NotesDatabaseHandler;

/**
 * "show my notes" opens the notes list. "note ..." has the text confirmed (or dictated) by
 * NotesConfirmationActivity and saves it when that screen returns RESULT_OK.
 */
public class NotesHandler extends BaseHandler {

    private static final int NOTES_REQUEST = 10005;

    private String note;

    public NotesHandler(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
    }

    @Override
    public void Entry(SpeechMeta type, String data) {
        // The same test the delegator makes before its "note" branch.
        if (SpeechMetaDelegator.validateAvailability(data, "show", "note") && SpeechMetaDelegator.wordLen(data) <= 4) {
            setFeedback("Here are your notes ...", 1, R.raw.on_it);
            Intent notesIntent = new Intent(getContext(), NotesActivity.class);
            notesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(notesIntent);
            return;
        }

        // The text after the word "note" within the first three words: "take a note buy milk"
        // gives "buy milk", "take a note" gives "", which makes the confirmation screen ask.
        note = data.replaceFirst("^(\\S+ ){0,2}?note( |$)", "");

        Intent confirmation = new Intent(getContext(), NotesConfirmationActivity.class);
        confirmation.putExtra("payload", note);
        confirmation.putExtra("action", "Save now");
        try {
            ((Activity) getContext()).startActivityForResult(confirmation, NOTES_REQUEST);
        } catch (Exception ex) {
            //Not started from an activity, fall back to the widget helper
            getContext().startActivity(new Intent(getContext(), WidgetHelper.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("data", data));
        }
    }

    @Override
    public boolean onHandleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != NOTES_REQUEST) {
            return super.onHandleActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
            // The confirmed text, dictated or given, comes back as "payload".
            if (data != null && data.getStringExtra("payload") != null) {
                note = data.getStringExtra("payload");
            }
            String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date());
            new NotesDatabaseHandler(getContext()).addNotes(new Notes(0, note, date));
            setFeedback("Noted ...", 1, R.raw.done);
            setAction(HandlerAction.NOTES);
            NotesWidget.refresh(getContext());
        }
        return true;
    }
}
