/*
 * Plays a spoken greeting, with a matching line of text, when the assistant is opened or closed.
 * The part of day decides which list of sound resource names is used. Per-part markers stored in
 * preferences make each time-of-day greeting play once before later entries fall back to generic
 * taunts. The "male" setting is passed, negated, to each random pick along with the list.
 */
package handlers.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.models.SpeechMeta;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;

import operations.utils.DailySession;
import operations.utils.RandomEngine;
import operations.utils.ResourceFetch;

public class TauntHandler extends BaseHandler {

    /**
     * Entries in the raw arrays are resource names turned into ids by ResourceFetch.r; the text
     * arrays hold the line shown with the sound.
     */
    private String[] taunt = {"jarvis_at_service", "what_can_i_do", "what_can_i_help", "how_can_i_help", "hello_sir"};
    private String[] tauntText = {"Hey, you are back!", "What can I do for you?"};

    private String[] morningRaw = {"goodmorning"};
    private String[] exmorningRaw = {"seize_sir", "goodday_sir"};
    private String[] morningText = {"Good Morning!"};

    private String[] afternoonRaw = {"goodafternoon"};
    private String[] afternoonText = {"Good Afternoon!"};

    private String[] eveningRaw = {"goodevening", "hope_good_day"};
    private String[] exeveningRaw = {"hope_good_day"};
    private String[] eveningText = {"Good evening!", "Welcome back!"};

    private String[] nightRaw = {"hope_good_day", "hello_sir", "i_need_sleep_sir"};
    private String[] exnightRaw = {"goodrest_sir", "goodnight_sir", "sleep_tight_sir"};
    /**
     * A single empty string, so a night greeting shows no text.
     */
    private String[] nightText = {""};

    private String[] midnightRaw = {"what_keeps_awake", "sleeping_this_time_sir", "i_need_sleep_sir", "something_troubling_sir"};
    private String[] midnightText = {"You are still awake :(", "I need to sleep now ..."};

    /**
     * Holds the "male" setting and the "ent" and "ext" markers of the last greeted part of day.
     */
    SharedPreferences pref;

    public TauntHandler(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
        pref = Application.getSettings(mContext);
    }

    @Override
    public void Entry(SpeechMeta type, String data) {
        int partOfDay = DailySession.whichPartOfDay();
        //Male = 1
        boolean gender = (Integer.parseInt(pref.getString("male", "1")) == 1);

        if (type == SpeechMeta.TAUNT_ENTRY) {
            // The time-of-day greeting plays only when the current part of day is later than the
            // one stored under "ent"; otherwise a generic taunt is used. Because partOfDay is stored
            // first, a second entry in the same part falls through to the else branch.
            if (partOfDay > pref.getInt("ent", 0)) {
                // Example: with "ent" at 1 and partOfDay 3, the evening greeting plays and 3 is
                // stored. commit writes synchronously, so the marker is saved before the feedback
                // is set.
                pref.edit().putInt("ent", partOfDay).commit();

                // Parts 0 and 1 share the morning lists; a part outside 0 to 5 stores the marker
                // but gives no feedback.
                switch (partOfDay) {
                    case 0:
                    case 1:
                        setFeedback(RandomEngine.getRandom(morningText, 0), 1, ResourceFetch.r(getContext(), RandomEngine.getRandom(morningRaw, !gender, 3)));
                        break;

                    case 2:
                        setFeedback(RandomEngine.getRandom(afternoonText, 0), 1, ResourceFetch.r(getContext(), RandomEngine.getRandom(afternoonRaw, !gender, 3)));
                        break;
                    case 3:
                        setFeedback(RandomEngine.getRandom(eveningText, 0), 1, ResourceFetch.r(getContext(), RandomEngine.getRandom(eveningRaw, !gender, 3)));
                        break;
                    case 4:
                        setFeedback(RandomEngine.getRandom(nightText, 0), 1, ResourceFetch.r(getContext(), RandomEngine.getRandom(nightRaw, !gender, 3)));
                        break;
                    case 5:
                        setFeedback(RandomEngine.getRandom(midnightText, 0), 1, ResourceFetch.r(getContext(), RandomEngine.getRandom(midnightRaw, !gender, 3)));
                        break;
                }
            } else {
                setFeedback(RandomEngine.getRandom(tauntText, 0), 1, ResourceFetch.r(getContext(), RandomEngine.getRandom(taunt, !gender, 3)));
            }
        } else if(type == SpeechMeta.TAUNT_EXIT) {
            // Exit uses its own "ext" marker, so entry and exit greetings advance independently;
            // nothing in this class lowers either marker.
            if (partOfDay > pref.getInt("ext", 0)) {
                pref.edit().putInt("ext", partOfDay).commit();

                // There is no case 2, so an afternoon exit records the part silently. An exit that
                // does not move to a later part plays nothing, unlike entry's generic fallback.
                switch (partOfDay) {
                    case 0:
                    case 1:
                        setFeedback("", 1, ResourceFetch.r(getContext(), RandomEngine.getRandom(exmorningRaw, !gender, 3)));
                        break;
                    case 3:
                        setFeedback("", 1, ResourceFetch.r(getContext(), RandomEngine.getRandom(exeveningRaw, !gender, 3)));
                        break;
                    case 4:
                    case 5:
                        setFeedback("", 1, ResourceFetch.r(getContext(), RandomEngine.getRandom(exnightRaw, !gender, 3)));
                        break;
                }
            }
        }
    }
}
