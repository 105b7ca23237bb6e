/*
 * Runs a screen that turns a spoken phrase (the "data" intent extra) or typed text into a reminder
 * tied to a phone contact, and lists saved reminders with call, edit and delete actions. Speech
 * text is parsed by PeopleReminderEngine on a worker thread, then processResult looks up matching
 * contacts and either shows a chooser list or opens the confirmation panel. showConfirmation,
 * showListPanel and resetPanel swap the confirmation panel, the shared list and the reminder tab,
 * and keep isPanelShowing, isUpdateInProcess and isCallingInProcess in step. Reminders are read
 * from DatabaseHandler off the UI thread, and counts reach the label through the application bus.
 * A broadcast receiver closes the screen when its action arrives.
 */
package com.telronex.jarvis.ui.reminder;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.telronex.jarvis.Application;
import com.telronex.jarvis.R;
import com.telronex.jarvis.adapters.ContactListAdapter;
import com.telronex.jarvis.adapters.ReminderListAdapter;
import com.telronex.jarvis.models.PeopleReminder;
import com.telronex.jarvis.models.Reminder;
import com.telronex.jarvis.models.UserContact;

import handlers.engine.PeopleReminderEngine;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import operations.device.audio.Audio;
import operations.device.contacts.ContactReader;
import operations.events.OnReminderCountChange;
import operations.sql.DatabaseHandler;

/**
 * The activity is its own listener for popup menu items, button clicks, the header touch and list
 * item clicks, and each handler switches on the view or item id.
 */
public class PeopleReminderActivity extends ActionBarActivity implements PopupMenu.OnMenuItemClickListener, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

    //region fields

    SharedPreferences sharedPref;

    /**
     * Request code used by the contact panel; a successful pick only sets the contact.
     */
    private final int PICK_CONTACT_REQUEST = 1;
    /**
     * Request code used by the view-all button; a successful pick also opens the confirmation
     * panel.
     */
    private final int PICK_CONTACT_REQUEST_EX = 2;
    /**
     * Raw text from the launching intent, or null when the screen was opened without it.
     */
    private String speechData = "";
    /**
     * Copy of the spoken text, put into the reminder field when the engine fails to parse it.
     */
    private String lastSpeechData = "";
    /**
     * Contact for the reminder being confirmed; btnConfirm refuses to save while this is null.
     */
    private UserContact selectedContact;
    private ReminderListAdapter reminderListAdapter;
    private ContactListAdapter contactsAdapter;
    /**
     * Reminder whose row was last tapped; every popup menu action works on it.
     */
    private Reminder selectedReminder;
    /**
     * Last parsed result, reused when a contact is picked later from the chooser or the contact
     * picker.
     */
    private PeopleReminder processedSpeechResult;
    /**
     * True while the confirmation panel or the list is expanded; onBackPressed then collapses it
     * instead of leaving, and resetPanel only animates a collapse when it is set.
     */
    private boolean isPanelShowing = false;
    /**
     * When set, btnConfirm overwrites selectedReminder instead of inserting a new reminder.
     * resetPanel clears it.
     */
    private boolean isUpdateInProcess = false;
    /**
     * When set, the next tap on a contact row dials it instead of choosing it for a reminder.
     */
    private boolean isCallingInProcess = false;
    /**
     * Created once in onStart and reused across restarts; unregistered in onDestroy.
     */
    private InternalMessageReceiver closure;
    //endregion

    //region ui fields
    private TextView lblStatus;
    private TextView lblReminderCount;
    private LinearLayout panelReminderTab;
    private LinearLayout panelSpeech;
    private LinearLayout panelConfirmation;
    private LinearLayout panelContactSelection;
    /**
     * One ListView shows either the reminder adapter or a contact adapter; onItemClick tells them
     * apart by the type of the tapped item.
     */
    private ListView reminderList;
    /**
     * Card whose height expand animates when panels open and close.
     */
    private RelativeLayout cardLayout;
    //endregion

    //region call backs

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in animation; finish plays the matching exit.
        overridePendingTransition(R.anim.up_from_bottom, 0);
        setContentView(R.layout.activity_people_reminder);

        // Registration lets onReminderCountChange receive the counts posted by
        // updateRemindersFromDB and updateRemindersCount.
        Application.getBus().register(this);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        lblStatus = (TextView) findViewById(R.id.lblStatus);
        lblReminderCount = (TextView) findViewById(R.id.lblReminderCount);
        panelReminderTab = (LinearLayout) findViewById(R.id.tabReminderHeader);
        panelSpeech = (LinearLayout) findViewById(R.id.speechProgress);
        panelConfirmation = (LinearLayout) findViewById(R.id.panelConfirmation);
        panelContactSelection = (LinearLayout) findViewById(R.id.panelContactSelection);
        cardLayout = (RelativeLayout) findViewById(R.id.wrapper);
        reminderList = (ListView) findViewById(R.id.lstContacts);

        // Any failure while hiding the action bar is ignored.
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        } catch (Exception ignored) {
        }

        panelReminderTab.setOnTouchListener(this);
        panelContactSelection.setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnType).setOnClickListener(this);
        findViewById(R.id.btnViewAll).setOnClickListener(this);

        // Loads reminders on a worker thread, which builds reminderListAdapter and posts the count
        // back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateRemindersFromDB(true);
            }
        }).start();
        reminderList.setOnItemClickListener(this);

        speechData = getIntent().getStringExtra("data");
        // Without spoken text the screen just waits for the user to type or pick.
        if (speechData != null) {
            lastSpeechData = speechData;
            lblStatus.setText(speechData);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Parsing runs off the UI thread; the result is handed back with runOnUiThread
                    // because processResult changes views.
                    processedSpeechResult = new PeopleReminderEngine().Process(speechData);

                    PeopleReminderActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            processResult(processedSpeechResult);
                        }
                    });

                }
            }).start();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Both request codes share the parsing below; only the view-all code goes on to
        // confirmation.
        if (reqCode == PICK_CONTACT_REQUEST || reqCode == PICK_CONTACT_REQUEST_EX) {
            if (resultCode == Activity.RESULT_OK) {
                List<String> numbers = new ArrayList<>();
                Uri contactData = data.getData();
                // Queries the returned contact URI for its display name, id and thumbnail.
                Cursor c = this.getContentResolver().query(contactData, null, null, null, null);
                if (c.moveToFirst()) {
                    String name, id, thumb, number;
                    int idx = c.getColumnIndex(ContactsContract.Contacts._ID);
                    // A missing display-name column ends the pick with an error status and closes
                    // the cursor first.
                    try {
                        name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                        id = c.getString(idx);
                    } catch (IllegalArgumentException ex) {
                        c.close();
                        setStatus("Unable to get contact details, please try again", R.color.theme_red_light);
                        return;
                    }
                    // On Honeycomb and later the thumbnail URI is kept; older releases store the
                    // contact id string instead, which setContactToUI hands to
                    // ContactReader.loadContactPhotoThumbnail.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        thumb = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                    } else {
                        thumb = c.getString(idx);
                    }

                    // Collects every phone number stored for that contact id, each normalized by
                    // ContactReader.
                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                    while (phones.moveToNext()) {
                        number = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        numbers.add(ContactReader.normalizeNumber(number));
                    }
                    phones.close();

                    // A contact with no numbers is refused and any earlier selectedContact stays
                    // in place.
                    if (numbers.size() > 0) {
                        setStatus(getString(R.string.contact_set), R.color.year);
                        // A null id string becomes a null contact id instead of failing in
                        // Integer.valueOf.
                        selectedContact = new UserContact(id != null ? Integer.valueOf(id) : null, name, numbers, thumb);
                        setContactToUI(selectedContact);

                        if (reqCode == PICK_CONTACT_REQUEST_EX) {
                            // Opens the confirmation panel with the last parsed result so the user
                            // can check the reminder text.
                            showConfirmation(processedSpeechResult);
                        }
                    } else {
                        setStatus(getString(R.string.no_contact_number), R.color.theme_red_light);
                    }
                } else {
                    setStatus("Unable to get contact details, please try again", R.color.theme_red_light);
                }
                c.close();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (closure == null) {
            closure = new InternalMessageReceiver();
        }
        try {
            // Filter with a single action; registration failures are ignored.
            IntentFilter filters = new IntentFilter() {
                {
                    addAction("com.telronex.call_done");
                }
            };
            registerReceiver(closure, filters);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        // Failures are ignored because the receiver may already have unregistered itself in
        // onReceive, and unregistering twice throws.
        try {
            if (closure != null) {
                unregisterReceiver(closure);
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Exit animation runs after the standard finish.
        overridePendingTransition(0, R.anim.hide_from_top);
    }

    @Subscribe
    public void onReminderCountChange(OnReminderCountChange event) {
        // The label shows the event's own toString text.
        lblReminderCount.setText(event.toString());
    }
    //endregion

    //region custom click events

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menuCall:
                // A single number is dialled at once; several numbers open a chooser built from
                // the reminder, and isCallingInProcess makes the next row tap dial.
                List<String> nums = selectedReminder.getPhoneNumbers();
                if (nums != null && nums.size() > 0) {
                    if (nums.size() == 1) {
                        ContactReader.placeCall(this, nums.get(0));
                    } else {
                        isCallingInProcess = true;
                        setStatus("Which number would you like to call?", -1);
                        showListPanel(new ContactListAdapter(getApplicationContext(), UserContact.convertToContactList(selectedReminder)));
                    }
                }
                break;
            case R.id.menuEdit:
                // Edit rebuilds a contact from the reminder and a PeopleReminder whose status is
                // true, so confirmation shows the existing text with this contact.
                selectedContact = new UserContact(selectedReminder.getID(), selectedReminder.getName(), selectedReminder.getPhoneNumbers(), selectedReminder.getThumbnail());
                setContactToUI(selectedContact);
                processedSpeechResult = new PeopleReminder() {
                    {
                        setWhat(selectedReminder.getReminder());
                        setWho(selectedReminder.getName());
                        setStatus(true);
                    }
                };
                showConfirmation(processedSpeechResult);
                // Set after showConfirmation, because showConfirmation calls resetPanel, which
                // clears the flag.
                isUpdateInProcess = true;
                break;
            case R.id.menuDelete:
                // Deletes from the database first, then drops the row from the adapter; any
                // failure is ignored.
                if (selectedReminder != null) {
                    try {
                        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                        db.deleteReminder(selectedReminder);
                        db.close();
                        if (reminderListAdapter != null) {
                            reminderListAdapter.remove(selectedReminder);
                            reminderListAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception ignored) {
                    }
                }
                break;
        }

        // Every menu item is reported as handled.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.panelContactSelection:
                // The panel's picker uses the plain request code, so a pick only sets the contact.
                ContactReader.pickContact(this, PICK_CONTACT_REQUEST);
                break;
            case R.id.btnCancel:
                // Cancel drops the parsed result, the chosen contact and any edit mode, then
                // collapses the panels.
                isUpdateInProcess = false;
                processedSpeechResult = null;
                selectedContact = null;
                resetPanel();
                setStatus(getString(R.string.description), -1);
                break;
            case R.id.btnConfirm:
                // Saving needs both a contact and non-blank reminder text.
                if (selectedContact != null) {

                    final String reminderText = ((EditText) PeopleReminderActivity.this.findViewById(R.id.confirmReminderText)).getText().toString();
                    if (reminderText.trim().length() > 0) {
                        // onPreExecute writes the reminder, doInBackground reloads the list, and
                        // onPostExecute clears the selection and shows the list with a success
                        // sound.
                        AsyncTask<Integer, Integer, Integer> task = new AsyncTask<Integer, Integer, Integer>() {
                            @Override
                            protected void onPreExecute() {
                                PeopleReminderActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // resetPanel clears isUpdateInProcess, so the flag is
                                        // saved and restored to let the branch below still tell an
                                        // edit from a new reminder.
                                        boolean isUpdating = isUpdateInProcess;
                                        resetPanel();
                                        isUpdateInProcess = isUpdating;
                                        setStatus("Please wait ...", -1);
                                    }
                                });
                                DatabaseHandler db = new DatabaseHandler(PeopleReminderActivity.this);
                                // An edit overwrites the selected reminder's text, name, thumbnail
                                // and numbers with the chosen contact; otherwise a new Reminder is
                                // inserted.
                                if (isUpdateInProcess) {
                                    selectedReminder.setReminder(reminderText);
                                    selectedReminder.setName(selectedContact.getName());
                                    selectedReminder.setThumb(selectedContact.getThumbnail());
                                    selectedReminder.setPhoneNumber(selectedContact.getNumbers());
                                    db.updateReminder(selectedReminder);
                                } else {
                                    Reminder r = new Reminder(selectedContact.getId(), selectedContact.getName(), selectedContact.getThumbnail(), selectedContact.getNumbers(), reminderText);
                                    db.addReminder(r);
                                }
                                db.close();
                            }

                            @Override
                            protected Integer doInBackground(Integer... integers) {
                                // Rebuilds the adapter so the list shown next includes the saved
                                // change.
                                updateRemindersFromDB(true);
                                return 0;
                            }

                            @Override
                            protected void onPostExecute(Integer integer) {
                                // Clearing both means the next reminder needs a fresh contact;
                                // setContactToUI(null) then shows the placeholder.
                                selectedReminder = null;
                                selectedContact = null;
                                PeopleReminderActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setContactToUI(selectedContact);
                                        showListPanel(reminderListAdapter);
                                        setStatus(getString(R.string.reminder_success), R.color.green);
                                        Audio.PlaySound(getApplicationContext(), R.raw.i_will_remind_you);

                                    }
                                });
                            }
                        };
                        // The parameters are not read by the task.
                        task.execute(0, 0, 0);
                    } else {
                        setStatus(getString(R.string.type_reminder), R.color.theme_red);
                        // Leaves the switch without clearing isUpdateInProcess, so an edit in
                        // progress stays an edit after the user adds text.
                        break;
                    }
                    // execute has already run onPreExecute on this thread, so the database branch
                    // has used the flag before it is cleared here.
                    isUpdateInProcess = false;
                } else {
                    setStatus(getString(R.string.select_contact_request), R.color.theme_red);
                }
                break;
            case R.id.btnViewAll:
                // The view-all picker uses the second request code, so a pick opens confirmation.
                ContactReader.pickContact(this, PICK_CONTACT_REQUEST_EX);
                break;
            case R.id.btnType:
                // A null result gives an empty confirmation form with the contact placeholder.
                showConfirmation(null);
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.tabReminderHeader:
                // On release the reminder list opens and the header gets a dark background; other
                // actions clear the background. Each event is reported as consumed.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    showListPanel(reminderListAdapter);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        panelReminderTab.setBackground(getResources().getDrawable(R.drawable.com_facebook_tooltip_black_background));
                    } else {
                        panelReminderTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.com_facebook_tooltip_black_background));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        panelReminderTab.setBackground(null);
                    } else {
                        panelReminderTab.setBackgroundDrawable(null);
                    }
                }
                break;
            default:
                return true;

        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Rows are UserContact objects while a contact or number chooser is shown, and Reminder
        // objects otherwise.
        if (reminderList.getItemAtPosition(position) instanceof UserContact) {
            // Captured before resetPanel, which clears isCallingInProcess.
            boolean placeCall = isCallingInProcess;
            selectedContact = (UserContact) reminderList.getItemAtPosition(position);
            // Collapses without animation but still refreshes the count.
            resetPanel(false);
            if (placeCall) {
                isCallingInProcess = false;
                // Dials the first number of the tapped entry.
                ContactReader.placeCall(this, selectedContact.getNumbers().get(0));
            } else {

                // A matching contact with no numbers is refused.
                if (selectedContact.getNumbers().size() == 0) {
                    setStatus(getString(R.string.no_contact_number), R.color.theme_red_light);
                    return;
                }
                setStatus(getString(R.string.contact_set), R.color.year);
                setContactToUI(selectedContact);
                // No expand animation, since resetPanel(false) skipped the collapse.
                showConfirmation(processedSpeechResult, false);
            }
        } else {
            // The popup is anchored on the tapped row; the choice reaches onMenuItemClick, which
            // acts on selectedReminder.
            selectedReminder = (Reminder) reminderList.getItemAtPosition(position);
            PopupMenu p = new PopupMenu(this, view);
            p.setOnMenuItemClickListener(this);
            p.inflate(R.menu.main_popup);
            p.show();
        }
    }

    @Override
    public void onBackPressed() {
        // With a panel open, Back reloads the reminders in the background and collapses instead of
        // leaving.
        if (isPanelShowing) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    updateRemindersFromDB(true);
                }
            }).start();
            resetPanel();
        } else {
            super.onBackPressed();
        }
    }

    //endregion

    //region internal functions

    private void processResult(PeopleReminder result, UserContact contact) {
        // Used when exactly one contact matched: a failed parse only reports it, while a good one
        // stores the result and confirms with that contact.
        if (!result.getStatus()) {
            setStatus(getString(R.string.didnt_understand), R.color.theme_red_light);
            return;
        } else {
            processedSpeechResult = result;
            if (contact != null) {
                selectedContact = contact;
                setContactToUI(selectedContact);
                showConfirmation(result);
            }
        }
    }

    private void processResult(final PeopleReminder result) {
        // A failed parse still opens confirmation, with the whole spoken text as the reminder and
        // no contact name.
        if (!result.getStatus()) {
            result.setWhat(lastSpeechData);
            result.setWho(null);
            showConfirmation(result);
            return;
        } else {
            processedSpeechResult = result;

            final List<UserContact> contacts = new ArrayList<>();
            // With no name recognised, confirmation opens only when there is reminder text;
            // otherwise only the status text changes.
            if (result.getWho() == null || result.getWho().trim().length() == 0) {
                if (result.getWhat() != null && !result.getWhat().equals("")) {
                    showConfirmation(result);
                }
                return;
            }
            // The contact search runs in the background; contacts is filled in doInBackground and
            // read in onPostExecute.
            AsyncTask<Integer, Integer, Integer> task = new AsyncTask<Integer, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Integer[] objects) {
                    PeopleReminderActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setStatus("Please wait ... ", R.color.theme_blue);
                        }
                    });
                    // A null search result leaves contacts empty, which leads to the no-match
                    // branch.
                    List<UserContact> tmp = ContactReader.fetchMatchingContacts(getApplicationContext(), result.getWho());
                    if (tmp != null) {
                        contacts.addAll(tmp);
                        return 1;
                    }
                    return 0;
                }

                @Override
                protected void onPostExecute(Integer status) {

                    PeopleReminderActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (contacts != null && contacts.size() > 0) {
                                // Several matches open a chooser titled with the spoken name, with
                                // view-all shown after resetPanel hides it; one match goes
                                // straight to confirmation; none opens confirmation asking for a
                                // contact.
                                if (contacts.size() > 1) {
                                    resetPanel();
                                    findViewById(R.id.btnViewAll).setVisibility(View.VISIBLE);
                                    setStatus("Which " + result.getWho() + "?", R.color.theme_darker);
                                    contactsAdapter = new ContactListAdapter(getApplicationContext(), contacts);
                                    showListPanel(contactsAdapter);
                                } else {
                                    processResult(result, contacts.get(0));
                                }
                            } else {
                                showConfirmation(result);
                                setStatus(getString(R.string.select_contact_request), R.color.theme_red);
                            }
                        }
                    });
                }
            };
            task.execute(0, 0, 0);
        }
    }

    /**
     * Called from worker threads, never on the UI thread.
     */
    private void updateRemindersFromDB(boolean recreateAdapter) {
        // A new adapter built here is not attached; showListPanel attaches it the next time the
        // list opens.
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());

        final List<Reminder> data = db.getAllReminders();

        if (recreateAdapter) {
            reminderListAdapter = new ReminderListAdapter(getApplicationContext(), data);
        }

        db.close();

        if (data != null) {
            // The count is posted on the main looper because the bus subscriber updates a view.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Application.getBus().post(new OnReminderCountChange(data.size(), recreateAdapter));
                }
            });
        }
    }

    /**
     * Reloads only the count on a worker thread, leaving the adapter untouched.
     */
    private void updateRemindersCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                final int count = db.getRemindersCount();
                db.close();
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Application.getBus().post(new OnReminderCountChange(count, false));
                    }
                });
            }
        }).start();
    }

    private void setStatus(String status, int color) {
        // A colour of -1 means the default look, normal weight in R.color.year. Any other colour
        // fades the bold text from black over 1000 ms on Honeycomb and later; older releases only
        // change the text.
        if (color != -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                final TextView textView = lblStatus;
                textView.setTextColor(Color.BLACK);
                textView.setTypeface(null, Typeface.BOLD);
                // The "textColor" property drives setTextColor, and ArgbEvaluator blends the
                // channels instead of counting through raw ints.
                ObjectAnimator animation = ObjectAnimator.ofInt(textView, "textColor", getResources().getColor(color));
                animation.setDuration(1000);
                animation.setEvaluator(new ArgbEvaluator());
                animation.setInterpolator(new DecelerateInterpolator(2f));
                // If the animator fails to start, the colour is set directly and a second failure
                // is ignored.
                try {
                    animation.start();
                } catch (Exception ignored) {
                    try {
                        textView.setTextColor(getResources().getColor(color));
                    } catch (Exception ignored1) {
                    }
                }
            }
        } else {
            lblStatus.setTypeface(null, Typeface.NORMAL);
            lblStatus.setTextColor(getResources().getColor(R.color.year));
        }
        lblStatus.setText(status);
    }

    private void setContactToUI(UserContact c) {
        ImageView img = (ImageView) findViewById(R.id.imgContact);
        TextView txt = (TextView) findViewById(R.id.lblContactName);

        // A null contact shows the placeholder icon and prompt; either way the contact panel is
        // made visible.
        if (c != null) {
            if (c.getThumbnail() == null) {
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_user));
            } else {
                // Newer releases load the thumbnail from its URI; older ones decode a bitmap, and
                // a null bitmap leaves the previous image.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    img.setImageURI(Uri.parse(c.getThumbnail()));
                } else {
                    Bitmap bmp = ContactReader.loadContactPhotoThumbnail(this.getApplicationContext(), c.getThumbnail());
                    if (bmp != null) {
                        img.setImageBitmap(bmp);
                    }
                }
            }
            txt.setText(c.getName());
        } else {
            img.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_user));
            txt.setText(getResources().getString(R.string.select_contact));
        }
        panelContactSelection.setVisibility(View.VISIBLE);
    }

    private void showListPanel(ArrayAdapter adapter) {
        // Hides the tab and expands the card from 300 to 500 dp; a null adapter keeps whatever
        // adapter the list already has.
        panelReminderTab.setVisibility(View.INVISIBLE);
        cardLayout.startAnimation(expand(cardLayout, 300, 500));
        reminderList.setVisibility(View.VISIBLE);
        if (adapter != null) {
            reminderList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        isPanelShowing = true;
    }

    private void resetPanel() {
        // Full reset with collapse animation and count refresh.
        resetPanel(true, true);
    }

    private void resetPanel(boolean animate) {
        // Reset with a chosen animation that still refreshes the count.
        resetPanel(animate, true);
    }

    private void resetPanel(boolean animate, boolean updateUI) {
        // Clears both mode flags, hides the confirmation panel, list and view-all button,
        // collapses from 500 to 300 dp when a panel was open, and restores the default status.
        isUpdateInProcess = false;
        isCallingInProcess = false;

        panelConfirmation.setVisibility(View.GONE);

        reminderList.setVisibility(View.GONE);
        if (isPanelShowing && animate) {
            cardLayout.startAnimation(expand(cardLayout, 500, 300));
        }
        findViewById(R.id.btnViewAll).setVisibility(View.GONE);

        if (updateUI) {
            updateRemindersCount();
        }

        panelReminderTab.setVisibility(View.VISIBLE);

        setStatus(getString(R.string.description), -1);
        isPanelShowing = false;
    }

    private void showConfirmation(PeopleReminder result) {
        showConfirmation(result, true);
    }

    private void showConfirmation(PeopleReminder result, boolean animate) {
        // Hides any list without animation or count refresh before the form is filled.
        resetPanel(false, false);

        // A result only fills the text and keeps the contact display; null clears both the text
        // and the contact display, though selectedContact itself stays set.
        if (result != null) {
            setStatus(getString(R.string.confirm_details), R.color.theme_darker);
        } else {
            setStatus(getString(R.string.create_reminder), R.color.theme_darker);
        }

        if (result != null) {
            ((EditText) findViewById(R.id.confirmReminderText)).setText(result.getWhat());
        } else {
            ((EditText) findViewById(R.id.confirmReminderText)).setText("");
            setContactToUI(null);
        }

        panelReminderTab.setVisibility(View.INVISIBLE);
        if (animate) {
            cardLayout.startAnimation(expand(cardLayout, 300, 500));
        }

        panelConfirmation.setVisibility(View.VISIBLE);
        isPanelShowing = true;
    }

    /**
     * Returns an animation that resizes v between from and to dp, flooring each frame at the
     * smaller end. For (300, 500) at density 2: 600 to 1000 px, and at time 0.3 the raw 300 px is
     * raised to 600. For (500, 300): target stays 1000, so time 0.5 gives 500, raised to 600.
     */
    public static Animation expand(final View v, int from, int to) {
        final boolean expand = from < to;
        // Force a measure pass on the view before resizing it
        try {
            // Calls onMeasure by reflection with an unspecified height and the parent's width as
            // the limit; any failure is printed and ignored.
            Method m = v.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
            m.setAccessible(true);
            m.invoke(v, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                    ((View) v.getParent()).getMeasuredWidth(), View.MeasureSpec.AT_MOST
            ));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dimensions use the system display metrics, not this activity's resources.
        Resources r = Resources.getSystem();
        final int initialHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, from, r.getDisplayMetrics()));
        final int targetHeight = Math.round(expand ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, to, r.getDisplayMetrics()) : initialHeight);
        if (expand) {
            v.getLayoutParams().height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, from, r.getDisplayMetrics()));
        } else {
            v.getLayoutParams().height = initialHeight;
        }
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int newHeight;
                if (expand) {
                    newHeight = (int) (targetHeight * interpolatedTime);
                    int shouldBe = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, from, r.getDisplayMetrics()));
                    if (newHeight < shouldBe) {
                        newHeight = shouldBe;
                    }
                } else {
                    newHeight = (int) (targetHeight * (1 - interpolatedTime));
                    int shouldBe = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, to, r.getDisplayMetrics()));
                    if (newHeight < shouldBe) {
                        newHeight = shouldBe;
                    }
                }
                v.getLayoutParams().height = newHeight;
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the framework the animation changes layout bounds, not just drawing.
                return true;
            }
        };
        // Lasts 500 ms whatever from and to are.
        a.setDuration(500);
        return a;
    }
    //endregion

    //region sub-classes

    class InternalMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters itself before finishing, so the unregister in onDestroy then fails and
            // is ignored.
            unregisterReceiver(closure);
            PeopleReminderActivity.this.finish();
        }
    }

    //endregion
}
