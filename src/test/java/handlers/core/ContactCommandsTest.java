/*
 * Tests voice commands that reach contacts: texts, calls, picking a contact and number by speech
 * or tap, unknown names and the quick-activation widget. The helpers replay the activity-result
 * flow by hand. ask() speaks on a new main screen and opens the picker, open() builds what a
 * caller started for a result and advances the looper, and back() delivers that screen's result to
 * its caller. A text therefore takes a picker step and then a confirmation step, each handed back
 * with back(), and hear() feeds words to the newest speech recognizer.
 */
package handlers.core;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.MainActivity;
import com.telronex.jarvis.MainActivityTest;
import com.telronex.jarvis.R;
import com.telronex.jarvis.ui.ContactReducerActivity;
import com.telronex.jarvis.ui.widget.NotesWidget;
import com.telronex.jarvis.ui.widget.QuickActivation;
import com.telronex.jarvis.ui.widget.WidgetHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;


import operations.device.BackgroundListenerService;
import testing.FakeProviders;

@RunWith(RobolectricTestRunner.class)
public class ContactCommandsTest {
    /**
     * The number as the contact stores it; calls and texts go to "+15550100", with the spaces
     * removed.
     */
    private static final String[] JOHN = {"John Smith", "+1 555 0100"};
    private MainActivity main;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Application.getSettings(RuntimeEnvironment.getApplication()).edit().putBoolean("tutorial", true).commit();
    }

    /** Says the words on the main screen over these contacts; returns the picker it opens. */
    private Activity ask(String words, long ms, String[]... contacts) throws Exception {
        FakeProviders.contacts(contacts);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.say(main, words);
        return open(main, ms);
    }

    /** Opens the screen the caller started for a result and lets it run for ms. */
    private static Activity open(Activity caller, long ms) throws Exception {
        // Peeks rather than pops, so back() can later take the same entry with
        // getNextStartedActivityForResult; open() must come before back() for each screen.
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper(ms, MILLISECONDS);
        return screen;
    }

    /** Hands the screen's result back to the caller that opened it. */
    private static void back(Activity screen, Activity caller) {
        ShadowActivity.IntentForResult opened = shadowOf(caller).getNextStartedActivityForResult();
        // receiveResult finds the request code that went with this intent and calls the caller's
        // onActivityResult with the screen's result.
        shadowOf(caller).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Feeds the words to whichever recognizer was created last, then advances the looper by then
     * milliseconds.
     */
    private static void hear(String words, long then) {
        MainActivityTest.hear(ShadowSpeechRecognizer.getLatestSpeechRecognizer(), words);
        ShadowLooper.idleMainLooper(then, MILLISECONDS);
    }

    private String feedback() {
        return ((TextView) main.findViewById(R.id.lblFeedback)).getText().toString();
    }

    private static ShadowSmsManager.TextSmsParams sent() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void textIsConfirmedThenSent() throws Exception {
        // With a single match the picker returns at once; the confirmation then runs for 5000 ms,
        // and its result sends the lower-cased message.
        back(ask("Text John I'll be late", 0, JOHN), main);
        Activity confirm = open(main, 5000);
        assertEquals("Text John Smith", ((TextView) confirm.findViewById(R.id.lblToText)).getText().toString());
        back(confirm, main);
        assertEquals("+15550100", sent().getDestinationAddress());
        assertEquals("i'll be late", sent().getText());
        assertEquals("Sending the text ... ", feedback());
    }

    /** Says the words over John and lets the confirmation run out. */
    private void textJohn(String words) throws Exception {
        // Zero milliseconds for the picker is enough with one match; the 5000 ms on the
        // confirmation is what lets it run out.
        back(ask(words, 0, JOHN), main);
        back(open(main, 5000), main);
    }

    @Test
    public void sendAMessageOrATextThatSaysTextReachesJohn() throws Exception {
        textJohn("Send a message to John see you soon");
        assertEquals("see you soon", sent().getText());
        textJohn("Text to John I'll text you later");
        assertEquals("i'll text you later", sent().getText());
    }

    @Test
    public void longTextIsSentInParts() throws Exception {
        FakeProviders.smsService();
        // Six copies of the 31-character phrase, trimmed, give 185 characters; joined, the parts
        // must rebuild the text exactly.
        String words = "see you at the station at nine ".repeat(6).trim();
        textJohn("Text John " + words);
        assertEquals(words, String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void callOfTheOnlyMatchIsConfirmedByTap() throws Exception {
        // One match again, but a call's confirmation waits for a tap on btnAction instead of
        // running out.
        back(ask("Call John", 0, JOHN), main);
        Activity confirm = open(main, 0);
        confirm.findViewById(R.id.btnAction).performClick();
        back(confirm, main);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550100", call.getDataString());
    }

    @Test
    public void secondContactAndNumberPickedBySpeech() throws Exception {
        // Two contacts match: 1800 ms lets the picker start listening, "two" picks Johnny and
        // leaves his two numbers listed, and "second" picks 555-0102, dialled with its dashes
        // removed.
        Activity picker = ask("connect me with John", 1800, JOHN, new String[]{"Johnny", "555-0101", "555-0102"});
        hear("two", 600);
        ListView rows = (ListView) picker.findViewById(R.id.lstContacts);
        assertEquals(2, rows.getAdapter().getCount());
        hear("second", 0);
        back(picker, main);
        assertEquals("tel:5550102", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("Connecting the call ... ", feedback());
    }

    @Test
    public void pastTheEndIgnoredThenNumberTappedAtOnce() throws Exception {
        FakeProviders.contacts(JOHN, new String[]{"Johnny", "555-0101", "555-0102"});
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.say(main, "call John");
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        // The controller is kept so the picker can be destroyed later. With two rows, "third"
        // points past the end and is ignored; the first tap on row 1 picks Johnny and the second
        // his number 555-0102.
        ActivityController<ContactReducerActivity> picker = Robolectric.buildActivity(ContactReducerActivity.class, intent).setup();
        ShadowLooper.idleMainLooper(1800, MILLISECONDS);
        hear("third", 0);
        ListView rows = (ListView) picker.get().findViewById(R.id.lstContacts);
        shadowOf(rows).performItemClick(1);
        shadowOf(rows).performItemClick(1);
        // The picker is destroyed and the looper run for 600 ms before its result is passed back,
        // and the call still goes to 5550102.
        picker.destroy();
        ShadowLooper.idleMainLooper(600, MILLISECONDS);
        back(picker.get(), main);
        assertEquals("tel:5550102", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void dictatedTextConfirmedByTapIsSent() throws Exception {
        back(ask("send a text to John", 0, JOHN), main);
        // 1500 ms lets the confirmation start dictation, so the words heard next become the
        // message.
        Activity confirm = open(main, 1500);
        hear("see you soon", 0);
        confirm.findViewById(R.id.btnAction).performClick();
        back(confirm, main);
        assertEquals("see you soon", sent().getText());
    }

    @Test
    public void unknownNameIsReported() throws Exception {
        back(ask("tell mom I'll be late", 0, JOHN), main);
        // When no contact matches, the name after the verb is quoted back in the feedback.
        assertEquals("I couldn't find the contact \"mom\"", feedback());
    }

    @Test
    public void widgetTapListensAndTextGoesThroughTheHelper() throws Exception {
        FakeProviders.contacts(JOHN);
        android.app.Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Robolectric hands an explicit broadcast to every receiver of its action; on a device
        // only QuickActivation gets the service's update, so the notes widget is left out.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // Only receivers that are NotesWidget instances are removed; the quick-activation
            // receiver stays registered.
            if (receiver.broadcastReceiver instanceof NotesWidget) {
                app.unregisterReceiver(receiver.broadcastReceiver);
            }
        }
        // Tapping the widget's panel starts BackgroundListenerService, which the test must build
        // and start itself.
        int id = widgets.createWidget(QuickActivation.class, R.layout.widget_quick_activation);
        widgets.getViewFor(id).findViewById(R.id.clickablePanel).performClick();
        ShadowLooper.idleMainLooper();
        Robolectric.buildService(BackgroundListenerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        TextView answer = (TextView) widgets.getViewFor(id).findViewById(R.id.quickAccessText);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnReadyForSpeech(new Bundle());
        ShadowLooper.idleMainLooper();
        assertEquals("Listening ...", answer.getText().toString());
        hear("Text John I'll be late", 0);
        assertEquals("Please confirm", answer.getText().toString());

        // WidgetHelper plays the main screen's part: it stays open after the picker's result and
        // finishes once the confirmation runs out and the text is sent.
        Activity helper = Robolectric.buildActivity(WidgetHelper.class, shadowOf(app).getNextStartedActivity()).setup().get();
        back(open(helper, 0), helper);
        assertFalse(helper.isFinishing());
        back(open(helper, 5000), helper);
        assertEquals("i'll be late", sent().getText());
        assertTrue(helper.isFinishing());
    }
}
