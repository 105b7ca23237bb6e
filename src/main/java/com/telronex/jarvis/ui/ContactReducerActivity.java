/*
 * Narrows a spoken name to a single phone number. onCreate looks up contacts matching the "data"
 * extra through ContactReader. A single contact with a single number is returned at once.
 * Otherwise a list shows either the contacts or one contact's numbers, and the user picks a row by
 * tapping or by saying an ordinal from one to seven. The result carries "name", "data" (the
 * number) and "confirm_required". A missing query or no matches ends with RESULT_CANCELED.
 * isDetailedList and drilledList track whether the per-number list is showing.
 */
package com.telronex.jarvis.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.R;
import com.telronex.jarvis.adapters.ContactListAdapter;
import com.telronex.jarvis.models.SpeechEventResult;
import com.telronex.jarvis.models.UserContact;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import operations.device.audio.Audio;
import operations.device.contacts.ContactReader;
import operations.events.SpeechEventOccurred;
import operations.speech.ISpeechData;
import operations.speech.RecognitionEngine;
import operations.utils.Log;
import operations.utils.ResourceFetch;

public class ContactReducerActivity extends ActionBarActivity implements AdapterView.OnItemClickListener, ISpeechData {
    private ListView contactList;
    private RelativeLayout cardLayout;
    private List<UserContact> userList;
    /**
     * One UserContact per number of the chosen contact, each with a one-item numbers list. A later
     * onItemClick on any of these rows therefore always takes the single-number branch and returns
     * a result.
     */
    private List<UserContact> drilledList;
    private UserContact selectedContact;
    private RecognitionEngine engine;
    private InternalMessageReceiver closure;
    /**
     * True while drilledList is on screen; Back then goes back to the full userList instead of
     * leaving.
     */
    private boolean isDetailedList = false;
    /**
     * Sent as "confirm_required". It becomes true only when the query matched exactly one contact
     * with exactly one number, that is, when the user made no choice on this screen.
     */
    private boolean confirm = false;
    /**
     * Failed listens so far; two retries are allowed, so the third failure in a row finishes the
     * screen.
     */
    private int retry = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.up_from_bottom, 0);
        setContentView(R.layout.activity_contact_reducer);
        cardLayout = (RelativeLayout) findViewById(R.id.wrapper);
        contactList = (ListView) findViewById(R.id.lstContacts);

        // "data" is the name to search for; "payload" is optional text that, when non-empty, is
        // shown in lblStatus above the list.
        String query = getIntent().getStringExtra("data");
        String additionalQuery = getIntent().getStringExtra("payload");

        if (query != null && !query.equals("")) {
            engine = new RecognitionEngine(this, this);
            userList = ContactReader.fetchMatchingContacts(this, query);
            if (userList != null && userList.size() != 0) {
                if (additionalQuery != null && !additionalQuery.equals("")) {
                    findViewById(R.id.lblStatus).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.lblStatus)).setText(additionalQuery);
                }

                // The three cases by match shape: one contact with one number returns immediately;
                // one contact with, say, two numbers goes straight to a two-row number list; two
                // or more contacts show the contact list first.
                if (userList.size() == 1 && userList.get(0).getNumbers().size() == 1) { // Only a single contact exists
                    confirm = true;
                    sendResult(RESULT_OK, userList.get(0).getName(),userList.get(0).getNumbers().get(0));
                } else if (userList.size() == 1 && userList.get(0).getNumbers().size() > 1) { //Single contact, multiple numbers
                    // The prompt's sound name is gendered by the "male" setting: any parsed value
                    // other than 1 selects the other variant.
                    Audio.PlaySound(this, ResourceFetch.r(this, Audio.Genderize("which_contact_sir", Integer.parseInt(Application.getSettings(this).getString("male", "1")) != 1)));
                    showDrilledList(userList.get(0));
                    // Reset after showDrilledList set it true. Back from this number list
                    // therefore leaves the screen instead of redrawing the one-contact userList.
                    isDetailedList = false;
                } else {              // Multiple contacts
                    Audio.PlaySound(this, ResourceFetch.r(this, Audio.Genderize("which_contact_sir", Integer.parseInt(Application.getSettings(this).getString("male", "1")) != 1)));
                    showListPanel(new ContactListAdapter(this, userList));
                }

                contactList.setOnItemClickListener(this);

                // The first listen starts 1.8 s after setup. The null check skips it if onDestroy
                // has already cleared engine.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (engine != null)
                            engine.getSpeech();
                    }
                }, 1800);
            } else {
                // The query matched no contacts.
                sendResult(RESULT_CANCELED, null,null);
            }
        } else {
            sendResult(RESULT_CANCELED, null,null);
        }
    }

    @Override
    public void OnSpeechEvent(SpeechEventOccurred event) {
        if (event.getStatus() == SpeechEventResult.SUCCESS) {
            // The recognised text must equal one of these forms exactly, because a String switch
            // compares with equals. Each form maps to a zero-based row, for example "third" to
            // position 2. Any other text, such as "eighth" or "Third", matches no case: nothing is
            // selected and no new listen is started.
            switch (event.getData()) {
                case "1":
                case "one":
                case "first":
                    onItemClick(contactList, null, 0, 0); break;
                case "2":
                case "two":
                case "second":
                    onItemClick(contactList, null, 1, 0); break;
                case "3":
                case "three":
                case "third":
                    onItemClick(contactList, null, 2, 0); break;
                case "4":
                case "four":
                case "fourth":
                    onItemClick(contactList, null, 3, 0); break;
                case "5":
                case "five":
                case "fifth":
                    onItemClick(contactList, null, 4, 0); break;
                case "6":
                case "six":
                case "sixth":
                    onItemClick(contactList, null, 5, 0); break;
                case "7":
                case "seven":
                case "seventh":
                    onItemClick(contactList, null, 6, 0); break;
            }
        } else if (event.getStatus() == SpeechEventResult.FAILED || event.getStatus() == SpeechEventResult.ERROR) {
            // Same retry rule as the count on retry: listen again while fewer than two retries
            // have run, otherwise finish.
            if (retry >= 2)
                finish();
            else {
                retry++;
                engine.getSpeech();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!engine.onActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // expand sets the card height to 300 dp and makes the card visible; the animation grows it to
        // 500 dp.
        cardLayout.startAnimation(expand(cardLayout, 300, 500));
        if (closure == null)
            closure = new InternalMessageReceiver();
        try {
            // Registration failures are ignored; the receiver object is created once and reused
            // across restarts.
            registerReceiver(closure, new IntentFilter() {{
                addAction("com.telronex.call_done");
            }});
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroy() {

        try {
            if (closure != null)
                unregisterReceiver(closure);
        } catch (Exception ex) {
        }
        if (engine != null)
            engine.onDestroy();
        // Nulled so the delayed listens scheduled in onCreate and onItemClick do nothing after
        // destruction.
        engine = null;
        try {
            Application.getBus().unregister(this);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.hide_from_top);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            Application.getBus().unregister(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Ignores positions that do not hold a UserContact, such as a spoken position past the
        // end of the list.
        if (position < contactList.getCount() && contactList.getItemAtPosition(position) instanceof UserContact) {
            selectedContact = (UserContact) contactList.getItemAtPosition(position);
            // One number returns immediately. Otherwise the number list replaces the contact list
            // and a new listen starts after 0.6 s, so the user can speak an ordinal for the
            // number.
            if (selectedContact.getNumbers().size() == 1) //Has only a single number
            {
                sendResult(RESULT_OK, selectedContact.getName(), selectedContact.getNumbers().get(0));
            } else {
                showDrilledList(selectedContact);
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (engine != null)
                            engine.getSpeech();
                    }
                }, 600);
            }
        }
    }

    /**
     * The parameter shadows the field of the same name, so the rows are built from the contact
     * passed in. Setting isDetailedList here is what lets Back return to userList.
     */
    private void showDrilledList(UserContact selectedContact) {
        isDetailedList = true;
        drilledList = new ArrayList<>();

        for (final String num : selectedContact.getNumbers()) {
            drilledList.add(new UserContact(
                    selectedContact.getId(),
                    selectedContact.getName(),
                    new ArrayList<String>() {{
                        add(num);
                    }},
                    selectedContact.getThumbnail()
            ));
        }
        showListPanel(new ContactListAdapter(this, drilledList));
    }

    /**
     * Only RESULT_OK attaches the extras; any other code is set with no intent data, so the caller
     * sees null data. The screen finishes in every case.
     */
    private void sendResult(int code, String to, String number) {
        Log.v("Result", "Sending " + code);
        Intent res = new Intent();
        res.putExtra("name", to);
        res.putExtra("data", number);
        res.putExtra("confirm_required",confirm);
        if(code==RESULT_OK)
            setResult(code, res);
        else
            setResult(code);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (isDetailedList) {
            isDetailedList = false;
            showListPanel(new ContactListAdapter(this, userList));
        } else {
            // Leaving from the top-level list reports RESULT_FIRST_USER, which differs from the
            // RESULT_CANCELED sent when nothing matched.
            sendResult(RESULT_FIRST_USER, null, null);
            super.onBackPressed();
        }
    }

    private void showListPanel(ArrayAdapter adapter) {
        contactList.setVisibility(View.VISIBLE);
        // A null adapter leaves the current adapter in place and only makes the list visible.
        if (adapter != null) {
            contactList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a height animation between from and to, both in dp. Example at density 2 with from
     * 300 and to 500: the view is set to 600 px and targetHeight is 1000 px. At interpolatedTime
     * 0.8 the height is 800 px; below 0.6 it is held at 600 px.
     */
    public static Animation expand(final View v, int from, int to) {
        // from < to grows the view; any other pair shrinks it. Shrink example at density 2 with
        // from 500 and to 300: the height starts at 1000 px and targetHeight is 1000. At
        // interpolatedTime 0.3 the height is 700 px, and from 0.4 on it is held at the 600 px
        // floor.
        boolean expand = from < to;
        try {
            // onMeasure is protected, so reflection is used to call it with an unspecified height
            // and a width capped at the parent's measured width. getDeclaredMethod searches only
            // v's own class; if that class does not declare onMeasure, the exception is printed
            // and the animation is still built.
            Method m = v.getClass().getDeclaredMethod("onMeasure",
                    int.class, int.class);
            m.setAccessible(true);
            m.invoke(v,
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(
                            ((View) v.getParent()).getMeasuredWidth(),
                            View.MeasureSpec.AT_MOST));
        } catch (Exception e) {
            e.printStackTrace();
        }

        final int targetHeight;

        // The dp to px conversions all use the system-wide display metrics from
        // Resources.getSystem(), not the activity's resources.
        final Resources resources = Resources.getSystem();
        float fromPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                from, resources.getDisplayMetrics());

        if (expand)
            targetHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    to, resources.getDisplayMetrics()));
        else
            targetHeight = Math.round(fromPx);

        // Both branches set the starting height to from converted to px, because when shrinking
        // targetHeight is itself the rounded from.
        if (expand)
            v.getLayoutParams().height = Math.round(TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            from, resources.getDisplayMetrics()));
        else
            v.getLayoutParams().height = targetHeight;

        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int newHeight;
                if (expand) {
                    newHeight = (int) (targetHeight * interpolatedTime);
                    int shouldBe = Math.round(TypedValue
                            .applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, from,
                                    resources.getDisplayMetrics()));
                    if (newHeight < shouldBe)
                        newHeight = shouldBe;
                } else {
                    // Shrinking scales from targetHeight down toward 0 and is clamped so the
                    // height never goes below to in px.
                    newHeight = (int) (targetHeight * (1 - interpolatedTime));
                    int shouldBe = Math.round(TypedValue
                            .applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, to,
                                    resources.getDisplayMetrics()));
                    if (newHeight < shouldBe)
                        newHeight = shouldBe;
                }
                v.getLayoutParams().height = newHeight;
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // 500 ms; the height is recomputed on each frame through applyTransformation.
        a.setDuration(500);
        return a;
    }

    class InternalMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // closure is not cleared here. The second unregister attempted in onDestroy then
            // throws, and its catch absorbs the exception.
            unregisterReceiver(closure);
            finish();
        }
    }
}
