/*
 * Places a phone call to a spoken contact through a two-step activity flow. Entry strips filler
 * words, cuts out the contact name and starts a contact picker for a result.
 * onHandleActivityResult then either calls the picked number directly or first asks for
 * confirmation in a second activity. The number field carries the picked number from the picker
 * result to the confirmation result, and the name field feeds the not-found message.
 */
package handlers.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.telronex.jarvis.R;
import com.telronex.jarvis.models.SpeechMeta;
import com.telronex.jarvis.ui.ConfirmationActivity;
import com.telronex.jarvis.ui.ContactReducerActivity;
import com.telronex.jarvis.ui.widget.WidgetHelper;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;

import operations.device.contacts.ContactReader;
import operations.utils.Log;

public class CallHandler extends BaseHandler {

    /**
     * Request codes tie each result back to the step that started it; any other code goes to the
     * base class.
     */
    private static final int CONTACT_REDUCER_REQUEST = 10003;
    private static final int CONFIRM_REQUEST = 10013;

    private String name;
    private String number;

    public CallHandler(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
    }

    @Override
    public void Entry(SpeechMeta type, String data) {

        if (type == SpeechMeta.CALL) {
            // Example: "call to mom" loses " to " and becomes "call mom", and the text after "call
            // " gives "mom".
            name = parser(parseOutTokens(data));

            Intent caller = new Intent(this.getContext(), ContactReducerActivity.class);
            caller.putExtra("data", name);
            caller.putExtra("payload", " ... " + data + " ...");

            try {
                ((Activity) this.getContext()).startActivityForResult(caller, CONTACT_REDUCER_REQUEST);
            } catch (Exception e) {
                // Context is not an Activity; fall back to the widget helper
                trySecondaryMethod(data);
                setFeedback("Please confirm", 0, 0);
            }
        }
    }

    private void trySecondaryMethod(String data) {
        Intent secondaryIntent = new Intent(getContext(), WidgetHelper.class);
        secondaryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        secondaryIntent.putExtra("data", data);
        getContext().startActivity(secondaryIntent);
    }

    @Override
    public boolean onHandleActivityResult(int requestCode, int resultCode, Intent data) {

        boolean handled;
        if (requestCode == CONTACT_REDUCER_REQUEST) {
            if (resultCode == Activity.RESULT_CANCELED) {
                setFeedback("I couldn't find the contact \"" + name + "\"", -1, R.raw.didnt_find);

            } else if (resultCode == Activity.RESULT_OK) {
                // Kept in the field because the confirmation result arrives later and calls this
                // same number.
                number = data.getStringExtra("data");

                // This local name shadows the field and holds the contact name sent back by the
                // picker; it is used only in the confirmation title.
                String name = data.getStringExtra("name");

                if (data.getBooleanExtra("confirm_required", false)) {
                    setFeedback("Please confirm", 0, R.raw.please_confirm);

                    Intent confirmation = new Intent(this.getContext(), ConfirmationActivity.class);
                    confirmation.putExtra("title", "Call " + name);
                    confirmation.putExtra("sub", number);
                    confirmation.putExtra("payload", "Press back if you want to cancel");
                    confirmation.putExtra("action", "Call now");
                    ((Activity) this.getContext()).startActivityForResult(confirmation, CONFIRM_REQUEST);
                } else {
                    setFeedback("Connecting the call ... ", 1, R.raw.call_connecting);

                    ContactReader.placeCallEx((Activity) this.getContext(), number);
                }
            }
            handled = true;
        } else if (requestCode == CONFIRM_REQUEST) {

            // A cancelled confirmation gets no feedback, because the call is placed only on
            // RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                setFeedback("Connecting the call ... ", 1, R.raw.call_connecting);

                ContactReader.placeCallEx((Activity) this.getContext(), number);
            }
            handled = true;
        } else {
            handled = super.onHandleActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }

    private String parser(String data) {
        String stringStartingFrom = getStringStartingFrom(getStringStartingFrom(data, "call"), "connect");
        Log.v("CALL", stringStartingFrom);
        return stringStartingFrom.trim();
    }

    private String parseOutTokens(String data) {
        // Each filler word is padded with spaces, so only a whole word between spaces is removed,
        // and only its first occurrence. For example, "connect me with alex" becomes "connect
        // alex".
        return data.replaceFirst(" to ", " ").replaceFirst(" me ", " ").replaceFirst(" a ", " ").replaceFirst(" an ", " ").replaceFirst(" with ", " ");
    }

    /**
     * Returns the text after the token and the single character that follows it. When the token
     * ends the string, substring throws, the exception is swallowed and the input comes back
     * unchanged, so "call" stays "call".
     */
    private String getStringStartingFrom(String data, String startToken) {
        if (data.contains(startToken)) {

            try {
                data = data.substring(data.indexOf(startToken) + startToken.length() + 1);
            } catch (Exception e) {
            }
        }
        return data;
    }
}
