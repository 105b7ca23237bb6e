/*
 * Tests the notes commands: a note phrase opens a confirmation screen for a result, and the result
 * it returns decides whether the note is saved to the notes list and shown on the home-screen
 * widget. setUp creates one NotesWidget instance before MainActivity, so saved notes have a widget
 * view to update. The note() helper acts for the main activity: it takes the for-result intent,
 * builds the confirmation screen, drives it by back, dictation or waiting, and hands its result
 * back to main. The widget lists notes newest first, one per line, each starting with "- ".
 */
package handlers.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.MainActivity;
import com.telronex.jarvis.MainActivityTest;
import com.telronex.jarvis.R;
import com.telronex.jarvis.ui.NotesActivity;
import com.telronex.jarvis.ui.NotesConfirmationActivity;
import com.telronex.jarvis.ui.widget.NotesWidget;
import com.telronex.jarvis.ui.widget.WidgetHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.concurrent.TimeUnit;

import operations.speech.SpeechMetaDelegator;

@RunWith(RobolectricTestRunner.class)
public class NotesHandlerTest {

    private MainActivity main;
    private ShadowAppWidgetManager widgets;
    private int widget;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Application.getSettings(RuntimeEnvironment.getApplication()).edit().putBoolean("tutorial", true).commit();
        widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // The widget is created before any note is saved, so its view can be read back through
        // widgetText().
        widget = widgets.createWidget(NotesWidget.class, R.layout.widget_notes);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Says the words, runs the confirmation screen they open (dictating, or pressing back) and hands back its result. */
    private NotesConfirmationActivity note(String words, String dictated, boolean back) {
        MainActivityTest.say(main, words);
        // Pops the intent main started for a result; the confirmation screen is built from it.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        NotesConfirmationActivity confirm = Robolectric.buildActivity(NotesConfirmationActivity.class, started.intent).setup().get();
        if (back) {
            confirm.onBackPressed();
        } else {
            if (dictated != null) {
                // Advances the clock 1.5 s so the screen has set up its recogniser before the
                // dictated words are delivered to it.
                ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
                MainActivityTest.hear(ShadowSpeechRecognizer.getLatestSpeechRecognizer(), dictated);
            }
            // With no tap, six seconds pass; the screen is expected to have finished by then, and
            // in the first test that finish saves the note.
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        }
        // A finish hands the result over at once; a later setResult no longer counts.
        assertTrue(confirm.isFinishing());
        // The result is handed to main by hand, with the code and data the confirmation screen
        // set.
        shadowOf(main).receiveResult(started.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        ShadowLooper.idleMainLooper();
        return confirm;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String widgetText() {
        return ((TextView) widgets.getViewFor(widget).findViewById(R.id.lblNotes)).getText().toString();
    }

    @Test
    public void takeCancelDictateListDeleteAndWidget() {
        // The note word is matched regardless of case, and the text after it becomes the note.
        NotesConfirmationActivity confirm = note("Note buy milk", null, false);
        assertEquals("buy milk", text(confirm, R.id.lblStatus));
        assertEquals("Save now", text(confirm, R.id.btnAction));
        assertEquals("Noted ...", text(main, R.id.lblFeedback));
        assertEquals("- buy milk", widgetText());

        // Back cancels: the result is RESULT_CANCELED and the widget still shows only the first
        // note.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(note("note feed the cat", null, true)).getResultCode());
        assertEquals("- buy milk", widgetText());

        // No text after the note word: the screen asks, and the dictated text is saved.
        confirm = note("take a note", "call the plumber", false);
        assertEquals("call the plumber", text(confirm, R.id.lblStatus));
        assertEquals("- call the plumber\n- buy milk", widgetText());

        // The dictation's recogniser is now the one say() drives: back on a fresh main screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.say(main, "show my notes");
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(NotesActivity.class.getName(), shown.getComponent().getClassName());
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, shown).setup().get();
        ListView list = (ListView) notes.findViewById(R.id.lstNotes);
        // Items have to be populated before getChildAt can return rows; the newest note comes
        // first.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        assertEquals("call the plumber", ((TextView) list.getChildAt(0).findViewById(R.id.lblNote)).getText().toString());
        assertEquals("buy milk", ((TextView) list.getChildAt(1).findViewById(R.id.lblNote)).getText().toString());

        // Tap the newest and choose delete in its popup.
        shadowOf(list).performItemClick(0);
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(menu).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("- buy milk", widgetText());
        // A fresh NotesActivity still shows one note, so the delete was stored and not just
        // removed from the adapter.
        notes = Robolectric.buildActivity(NotesActivity.class, shown).setup().get();
        assertEquals(1, ((ListView) notes.findViewById(R.id.lstNotes)).getAdapter().getCount());

        // Tapping the widget panel opens the notes list.
        widgets.getViewFor(widget).findViewById(R.id.notesPanel).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotesActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void dictatedNoteConfirmedByTapIsSaved() {
        MainActivityTest.say(main, "take a note");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        NotesConfirmationActivity confirm = Robolectric.buildActivity(NotesConfirmationActivity.class, started.intent).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        MainActivityTest.hear(ShadowSpeechRecognizer.getLatestSpeechRecognizer(), "call the plumber");
        // Tapping the action button saves right away, without waiting for the timeout.
        confirm.findViewById(R.id.btnAction).performClick();
        shadowOf(main).receiveResult(started.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        // The widget is read without draining the looper, so it is updated while the result is
        // being delivered.
        assertEquals("- call the plumber", widgetText());
    }

    @Test
    public void noteFromOutsideAnActivityGoesThroughWidgetHelper() {
        // Speaking into an Application context, not an Activity, starts WidgetHelper, which asks
        // for the confirmation in its place.
        new SpeechMetaDelegator().DelegateEntry(RuntimeEnvironment.getApplication(), "note buy bread");
        Intent helper = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WidgetHelper activity = Robolectric.buildActivity(WidgetHelper.class, helper).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The text after the note word reaches the confirmation screen in the "payload" extra.
        assertEquals("buy bread", started.intent.getStringExtra("payload"));
        // RESULT_OK with no data is enough to save the payload.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("- buy bread", widgetText());
    }
}
