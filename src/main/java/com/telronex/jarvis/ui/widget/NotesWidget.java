/*
 * Fills the home-screen notes widget with up to SHOWN notes from NotesDatabaseHandler, in the
 * order getAllNotes returns them, and makes a tap open NotesActivity. The system calls onUpdate,
 * and refresh calls it directly for every placed instance.
 */
package com.telronex.jarvis.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.telronex.jarvis.R;
import com.telronex.jarvis.models.Notes;
import com.telronex.jarvis.ui.NotesActivity;

import java.util.List;

import operations.sql.NotesDatabaseHandler;

/**
 * Home-screen widget with the latest notes, newest on top. A tap opens NotesActivity.
 */
public class NotesWidget extends AppWidgetProvider {

    /**
     * Maximum number of notes rendered; with five notes stored, only the first three returned by
     * the handler appear.
     */
    private static final int SHOWN = 3;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        List<Notes> notes = new NotesDatabaseHandler(context).getAllNotes();
        StringBuilder latest = new StringBuilder();
        // Stops at the end of the list or after SHOWN notes, whichever comes first; each note gets
        // a "- " prefix and a newline.
        for (int i = 0; i < notes.size() && i < SHOWN; i++) {
            latest.append("- ").append(notes.get(i).getNote()).append("\n");
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_notes);
        // trim drops the final newline left by the loop; with no notes at all, a fixed message is
        // shown instead of an empty label.
        views.setTextViewText(R.id.lblNotes, notes.isEmpty() ? "No notes yet" : latest.toString().trim());
        Intent intent = new Intent(context, NotesActivity.class);
        // Request code 0 and no flags, so every instance shares one PendingIntent that opens the
        // notes screen.
        views.setOnClickPendingIntent(R.id.notesPanel, PendingIntent.getActivity(context, 0, intent, 0));
        // All ids receive the same views, so every placed widget shows identical content.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * Redraws every placed instance, as after a note is saved.
     */
    public static void refresh(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A throwaway provider instance is enough because onUpdate keeps no state; when no widget
        // is placed, the id array is empty.
        new NotesWidget().onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, NotesWidget.class)));
    }
}
