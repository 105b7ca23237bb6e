/*
 * Handles spoken requests to send a text message in three steps chained through activity results.
 * Entry cuts the command phrase from the speech, takes its first word as the contact name and asks
 * a contact-picking activity to resolve it (request 10004). That result carries a number and a
 * name, which are cut from the text before a confirmation screen opens (request 10014), and
 * approving that screen sends the SMS. The fields carry the parsed text, name and number between
 * these calls, so one instance must see them in this order.
 */
package handlers.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.telronex.jarvis.R;
import com.telronex.jarvis.models.SpeechMeta;
import com.telronex.jarvis.ui.ConfirmationActivity;
import com.telronex.jarvis.ui.ContactReducerActivity;
import com.telronex.jarvis.ui.widget.WidgetHelper;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;

import operations.utils.Log;

public class SMSHandler extends BaseHandler {

    /**
     * number is set only by a successful 10004 result and read when 10014 succeeds; processedText
     * starts as the parsed speech, is cut down to the message body, and may be replaced by the
     * confirmed payload; suspectedName is the first word of the parsed speech.
     */
    private String number, processedText, suspectedName;

    public SMSHandler(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
    }

    @Override
    public void Entry(SpeechMeta type, String data) {
        //Setting up user payload
        processedText = parser(data);
        // Example: "tell john that i'm late" parses to "john that i'm late", so the name guess is
        // "john" and the message guess is " that i'm late".
        suspectedName = processedText.split(" ")[0];

        String suspectedMessage = processedText.replaceFirst(suspectedName, "");
        Log.v("SMS", suspectedName + ";" + suspectedMessage);
        switch (type) {
            case SEND_SMS:
                Intent texter = new Intent(getContext(), ContactReducerActivity.class);

                texter.putExtra("data", suspectedName);
                texter.putExtra("payload", " ... " + suspectedMessage);

                // Casting the context to Activity throws when the handler was built with a
                // non-activity context, and the catch then opens the widget helper with the raw,
                // unparsed speech instead of the picker.
                try {
                    ((Activity) getContext()).startActivityForResult(texter, 10004);
                }catch(Exception ex){
                    //Not started from an activity, fall back to the widget helper
                    trySecondaryMethod(data);
                    setFeedback("Please confirm", 0, 0);
                }
                break;
            default:
                break;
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
        boolean handled = false;
        // A canceled picker result is reported as a missing contact; any code other than RESULT_OK
        // or RESULT_CANCELED does nothing but still counts as handled.
        if (requestCode == 10004) {
            handled = true;

            if (resultCode == Activity.RESULT_CANCELED) {
                setFeedback("I couldn't find the contact \"" + suspectedName + "\"", -1, R.raw.didnt_find);
            } else if (resultCode == Activity.RESULT_OK) {
                number = data.getStringExtra("data");
                String name = data.getStringExtra("name");

                //Ask for payload
                processedText = processedText.replace(name.toLowerCase(), "");
                // The resolved name in lower case and the guessed first word are both cut out
                // before a leading "that " or "to " is stripped, so "john that i'm late" with name
                // "John" leaves "i'm late".
                processedText = parseOutTokens(processedText.replaceFirst(suspectedName, ""));

                // An empty body still opens the confirmation screen; only the spoken prompt
                // differs.
                if (!processedText.trim().equals("")) {
                    setFeedback("Please confirm", 0, R.raw.please_confirm);
                } else {
                    setFeedback("What's the message?", 0, R.raw.whats_message);
                }

                Intent confirmation = new Intent(getContext(), ConfirmationActivity.class);
                confirmation.putExtra("title", "Text " + name);
                confirmation.putExtra("sub", number);
                confirmation.putExtra("payload", processedText);
                confirmation.putExtra("action", "Send now");
                ((Activity) getContext()).startActivityForResult(confirmation, 10014);
            }
        } else if (requestCode == 10014) {
            handled = true;

            if (resultCode == Activity.RESULT_OK) {
                setFeedback("Sending the text ... ", 1, R.raw.done_sent);

                // The confirmation screen may return an edited text under "payload"; without one,
                // the body parsed earlier is sent to the number kept from the 10004 result.
                if(data != null){
                    processedText = (data.getStringExtra("payload") == null) ? processedText : data.getStringExtra("payload");
                }

                sendSms(number, processedText);
                setAction(HandlerAction.SMS);
            }
        } else {
            // Any other request code is left to the base handler.
            handled = super.onHandleActivityResult(requestCode, resultCode, data);
        }

        return handled;
    }

    /**
     * Strips one leading "that " and then one leading "to ", in that order, so "that to x" becomes
     * "x" but "to that x" becomes "that x".
     */
    private String parseOutTokens(String data) {
        data = data.trim();
        if (data.startsWith("that "))
            data = data.replaceFirst("that ", "");

        if (data.startsWith("to "))
            data = data.replaceFirst("to ", "");

        return data;
    }


    /**
     * No sent or delivery intents are passed, so success is never reported back; a failure to hand
     * the text over gives the generic failure feedback. A text longer than one SMS goes in parts.
     */
    private void sendSms(String to, String message) {
        try {
            SmsManager sm = SmsManager.getDefault();
            // calculateLength returns the number of messages needed in its first element; false
            // means the text is not forced into the 7-bit alphabet.
            if (SmsMessage.calculateLength(message, false)[0] > 1)
                sm.sendMultipartTextMessage(to, null, sm.divideMessage(message), null, null);
            else
                sm.sendTextMessage(to, null, message, null, null);
        } catch (Exception e) {
            Log.e("SMS", e.getMessage());
            setGenericFailedFeedback();
        }
    }

    /**
     * Removes the command phrase so the text starts with the recipient. The first matching prefix
     * decides, which is why the "send text" and "send message" forms are checked before the bare
     * "send". When the chosen token is absent, the text comes back trimmed but otherwise
     * unchanged.
     */
    private String parser(String data) {

        // The "text to" token is chosen only when the first "text" is followed by " to": "send a
        // text to john hi" gives "john hi", and "text john hi" uses "text" and also gives "john
        // hi".
        if (data.startsWith("send text") || data.startsWith("send a text") || data.startsWith("text ")) {
            //Send a text to X saying "Can't come today"
            data = getStringStartingFrom(data, data.indexOf("text to") == data.indexOf("text") ? "text to" : "text");

        } else if (data.startsWith("inform")) {
            //Inform X that<saying> Can't come today
            data = getStringStartingFrom(data, data.split(" ")[0]); //Gets the word the user says

        } else if (data.startsWith("ask ")) {
            //Ask X if<about> will be available today
            data = getStringStartingFrom(data, "ask");

        } else if (data.startsWith("tell ")) {
            //Tell X if<about> will be available today
            data = getStringStartingFrom(data, "tell");

        } else if (data.startsWith("send message") || data.startsWith("send a message") || data.startsWith("message ")) {
            //Message X saying "Can't come today"
            data = getStringStartingFrom(data, data.indexOf("message to") == data.indexOf("message") ? "message to" : "message");

        } else if (data.startsWith("send") || data.startsWith("sms ")) {
            //SMS X saying "Can't come today"
            data = getStringStartingFrom(data, data.indexOf("sms to") == data.indexOf("sms") ? "sms to" : "sms");
        }

        Log.v("SMS", data);
        return data.trim();
    }

    /**
     * Cuts everything up to the end of the first occurrence of the token, plus one more character.
     * When the token ends the text, the index runs past the end and the caught exception leaves
     * the text as it was: "send a text" with token "text" stays "send a text".
     */
    private String getStringStartingFrom(String data, String startToken) {
        if (data.contains(startToken)) {
            try {
                //+1 to skip the space after the token
                data = data.substring(data.indexOf(startToken) + startToken.length() + 1);
            } catch (Exception ignored) {
            }
        }
        return data;
    }
}
