/*
 * Lists stored notes from NotesDatabaseHandler and lets the user delete one through a popup menu
 * on a tapped row. The item-click handler stores the tapped note in selected, and onMenuItemClick
 * acts on it later. Each open and each delete broadcasts an update to every placed NotesWidget. A
 * "com.telronex.call_done" broadcast closes the activity.
 */
package com.telronex.jarvis.ui;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.R;
import com.telronex.jarvis.adapters.NotesAdapter;
import com.telronex.jarvis.models.Notes;
import com.telronex.jarvis.ui.widget.NotesWidget;

import java.util.List;

import operations.sql.NotesDatabaseHandler;

public class NotesActivity extends ActionBarActivity implements PopupMenu.OnMenuItemClickListener {

    private ListView listView;
    private NotesDatabaseHandler dbHandler;
    private NotesAdapter adapter;
    Receiver closure;
    /**
     * The note behind the last tapped row; the menu callback receives only the menu item, so the
     * row's note has to be kept here.
     */
    private Notes selected = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.up_from_bottom, 0);
        setContentView(R.layout.activity_notes);
        try {
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();
        } catch (Exception e) {
        }
        listView = (ListView) findViewById(R.id.lstNotes);
        listView.setEmptyView(findViewById(R.id.listViewEmpty));
        dbHandler = new NotesDatabaseHandler(this);
        List<Notes> notes = dbHandler.getAllNotes();
        // sendWidgetUpdate runs on every open as well as after each delete.
        sendWidgetUpdate();
        adapter = new NotesAdapter(this, notes);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = adapter.getItem(position);
                // The popup is anchored to the tapped row's view and reports its choice back to
                // this activity's onMenuItemClick.
                final PopupMenu popupMenu = new PopupMenu(NotesActivity.this, view);
                popupMenu.setOnMenuItemClickListener(NotesActivity.this);
                popupMenu.inflate(R.menu.notes_popup);
                popupMenu.show();
            }
        });
        Application.getAds(this, View.GONE);
    }

    /**
     * Broadcasts APPWIDGET_UPDATE to NotesWidget with the ids of every placed instance of that
     * widget, so its update handling runs for all of them.
     */
    private void sendWidgetUpdate() {
        Intent intent = new Intent(this, NotesWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(new ComponentName(getApplication(), NotesWidget.class));

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.hide_from_top);
    }

    @Override
    protected void onStart() {
        // The null check allows one registration per activity instance across repeated starts.
        if (closure == null) {
            closure = new Receiver();
            registerReceiver(closure, new IntentFilter() {
                {
                    addAction("com.telronex.call_done");
                }
            });
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Receiver.onReceive may already have unregistered the receiver, in which case
        // unregisterReceiver throws; the try absorbs that.
        try {
            if (closure != null)
                unregisterReceiver(closure);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(closure);
            finish();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // A delete removes the note from the database first, then from the adapter, then refreshes
        // the widgets so all three stay in step. Other menu items fall through and still return
        // true.
        if (id == R.id.menuDelete) {
            if (selected != null) {
                dbHandler.deleteNotes(selected);
                adapter.remove(selected);
                adapter.notifyDataSetChanged();
                sendWidgetUpdate();
            }
        }
        return true;
    }
}
