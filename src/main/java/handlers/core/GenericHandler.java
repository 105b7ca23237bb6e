/*
 * Handles general utterances through a chain of keyword tests, tried in order with the first match
 * winning. The branches open pages and screens, report the battery, store how the user wants to be
 * addressed, play time-of-day greetings or quit the process. The stored "male" setting is read on
 * every call to vary the good-night reply, and the addressing branch writes it. Text that matches
 * nothing goes to RemoteHandler, then to SearchHandler for question-like prefixes, and otherwise
 * to a random "didn't understand" sound.
 */
package handlers.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.MainActivity;
import com.telronex.jarvis.R;
import com.telronex.jarvis.SettingsActivity;
import com.telronex.jarvis.models.SpeechMeta;
import com.telronex.jarvis.ui.CommandsActivity;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;

import operations.device.audio.Audio;
import operations.device.battery.BatterStats;
import operations.receivers.AlarmWake;
import operations.speech.SpeechMetaDelegator;
import operations.utils.DailySession;
import operations.utils.Helper;
import operations.utils.MarkSuit;
import operations.utils.RandomEngine;
import operations.utils.ResourceFetch;

public class GenericHandler extends BaseHandler {

    /**
     * Raw sound resource names, resolved through ResourceFetch.r; one is picked at random for the
     * final "didn't understand" reply.
     */
    private final String[] nothing = new String[]{"not_sure", "everbody_stand_down", "intentions_hostile", "didnt_understand", "dint_get_that"};
    /**
     * Replies played when a greeting is said outside the part of the day it fits.
     */
    private final String[] timing = new String[]{"not_right", "not_time", "sure_timing"};

    public GenericHandler(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
    }

    @Override
    public void Entry(SpeechMeta type, String data) {

        // The addressing branch below stores the setting as the string "1" or "0", and it defaults
        // to "1"; a non-numeric value would make parseInt throw.
        boolean gender = Integer.parseInt(Application.getSettings(getContext()).getString("male", "1")) == 1;

        // Branches are tested in order, so text that passes both the help check and the later
        // what/i/say check always reaches the help branch. Likewise, "power status" reaches the
        // battery branch before the plain status branch.
        if (SpeechMetaDelegator.validateAvailabilitySequence(data, new String[]{"share", "like"}, new String[]{"facebook", "fb"})) {
            Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/voice-assistant-page"));
            fbIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(fbIntent);

        } else if (SpeechMetaDelegator.validateAvailabilitySequence(data, new String[]{"app"}, new String[]{"rate"}) || SpeechMetaDelegator.validateAvailabilitySequence(data, new String[]{"rate"}, new String[]{"app"})) {
            Helper.getRating(getContext());

        } else if (SpeechMetaDelegator.validateAvailability(data, "what", "can", "i", "say") || SpeechMetaDelegator.validateAvailability(data, "help", "me")) {

            setFeedback("Here is a comprehensive list", 0, R.raw.help_you);

            Helper.showCommands(getContext());

        } else if (data.startsWith("upgrade")) {
            // Only a pro install that is not the ad-based pro counts as upgraded. All others get
            // MainActivity with the UPGRADE action; a failed start is ignored, and the upgrading
            // feedback still plays.
            if (MarkSuit.isPro(getContext()) && (!MarkSuit.isAdBasedPro(getContext()))) {
                setFeedback("You are already upgraded!", 1, 0);
            } else {
                Intent upgradeIntent = new Intent(getContext(), MainActivity.class);
                upgradeIntent.setAction("com.telronex.jarvis.UPGRADE");
                upgradeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    getContext().startActivity(upgradeIntent);
                } catch (Exception e) {
                }

                setFeedback("Upgrading ...", 0, R.raw.you_made_my_day);
            }
        } else if (SpeechMetaDelegator.validateAvailability(data, "update", "wallpaper")) {
            // Non-pro installs get an upgrade prompt instead of a new wallpaper.
            if (MarkSuit.isPro(getContext())) {
                AlarmWake.updateWallpaper(getContext());

                setGenericSuccessFeedback("Getting a new wallpaper ...");

                setAction(HandlerAction.WALLPAPER);
            } else {
                setFeedback("Please upgrade to MARK III", -1, R.raw.upgrade_1);
            }
        } else if (SpeechMetaDelegator.validateAvailability(data, "what", "i", "say")) {

            Intent commandsIntent = new Intent(getContext(), CommandsActivity.class);
            commandsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(commandsIntent);

        } else if (data.contains("my ") && (data.contains("location") || data.contains("address"))) {
            // A bare geo: URI with no coordinates is handed to whatever map viewer accepts it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } else if (data.contains("battery") || (data.contains("power") && (data.contains("level") || data.contains("status")))) {

            BatterStats stats = new BatterStats(getContext());

            setFeedback("Power levels are at " + stats.getBatteryLevel() + "%", 1, stats.isCharging() ? R.raw.charge_up : R.raw.on_it);
        } else if (data.contains("powerdown") || data.contains("power down") || data.contains("shutdown") || data.contains("shut down")) {
            // System.exit ends the whole process right after the success feedback is set.
            setGenericSuccessFeedback();
            System.exit(0);
        } else if ((data.contains("good night")) || (data.contains("m") && data.contains("sleep"))) {
            // Greetings only fit their part of the day, otherwise a "wrong timing" reply is played
            if (DailySession.whichPartOfDay() == 4 || DailySession.whichPartOfDay() == 5) {
                // The random pick receives the inverted gender flag, so the stored setting affects
                // which good-night line plays.
                Audio.PlaySound(getContext(), ResourceFetch.r(getContext(), RandomEngine.getRandom(new String[]{"goodnight_sir", "goodrest_sir", "sleep_tight_sir"}, !gender, 9)));
            } else {
                Audio.PlaySound(getContext(), ResourceFetch.r(getContext(), RandomEngine.getRandom(timing, 9)));
            }
        } else if (data.contains("good morning")) {
            if (DailySession.whichPartOfDay() == 0 || DailySession.whichPartOfDay() == 1) {
                Audio.PlaySound(getContext(), ResourceFetch.r(getContext(), RandomEngine.getRandom(new String[]{"goodmorning"}, 9)));
            } else {
                Audio.PlaySound(getContext(), ResourceFetch.r(getContext(), RandomEngine.getRandom(timing, 9)));
            }
        } else if (data.contains("good evening")) {
            if (DailySession.whichPartOfDay() == 3) {
                Audio.PlaySound(getContext(), ResourceFetch.r(getContext(), RandomEngine.getRandom(new String[]{"goodevening", "hope_good_day"}, 9)));
            } else {
                Audio.PlaySound(getContext(), ResourceFetch.r(getContext(), RandomEngine.getRandom(timing, 9)));
            }
        } else if (data.contains("good afternoon")) {
            if (DailySession.whichPartOfDay() == 2) {
                Audio.PlaySound(getContext(), ResourceFetch.r(getContext(), RandomEngine.getRandom(new String[]{"goodafternoon", "hope_good_day"}, 9)));
            } else {
                Audio.PlaySound(getContext(), ResourceFetch.r(getContext(), RandomEngine.getRandom(timing, 9)));
            }
        } else if ((data.startsWith("address") || data.startsWith("call")) || data.contains("i am") || data.contains("i'm")) {


            boolean male;
            // Female words are tested before male ones. When neither set appears, the method
            // returns with no feedback and nothing saved.
            if (SpeechMetaDelegator.validateLeastAvailability(data, "mam", "female", "girl", "woman", "women")) {
                male = false;
            } else if (SpeechMetaDelegator.validateLeastAvailability(data, "man", "guy", "male", "boy", "sir")) {
                male = true;
            } else {
                return;
            }

            // commit writes synchronously, so the next Entry call reads the new value at its first
            // line.
            Application.getSettings(getContext()).edit().putString("male", male ? "1" : "0").commit();


            setFeedback("Alright, I will call you \"" + (male ? "Sir" : "Mam") + "\" now on ...", 1, R.raw.done);
        } else if (SpeechMetaDelegator.validateLeastAvailability(data, "open", "start") && data.contains("settings")) {
            Intent settingsIntent = new Intent(getContext(), SettingsActivity.class);
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(settingsIntent);
        } else if (data.contains("status")) {
            // Both easter-egg replies set the EASTER action after starting their sound.
            Audio.PlaySound(getContext(), R.raw.indeed_upload);
            setAction(HandlerAction.EASTER);
        } else if (data.contains("entertain me")) {
            Audio.PlaySound(getContext(), R.raw.jarvis_perform);
            setAction(HandlerAction.EASTER);
        } else {
            // The remote handler shares this handler's context and listener; a false result from
            // TryRemote means it did not handle the text.
            RemoteHandler remoteHandler = new RemoteHandler(this.getContext(), this.getListener());

            if (!remoteHandler.TryRemote(data)) {
                // Only text starting with one of these words becomes a search, for example "how
                // tall is everest". A search handler is built on the spot and given the SEARCH
                // type.
                if ((data.startsWith("search ")) || (data.startsWith("convert")) || (data.startsWith("how")) || (data.startsWith("what")) || (data.startsWith("where")) || (data.startsWith("who")) || (data.startsWith("define"))) {

                    SearchHandler searchHandler = new SearchHandler(this.getContext(), this.getListener());
                    searchHandler.Entry(SpeechMeta.SEARCH, data);
                } else {
                    // The random pick comes from the nothing array and is resolved to a raw
                    // resource by name.
                    setFeedback("Sorry, I didn't understand what you said", -1, ResourceFetch.r(this.getContext(), RandomEngine.getRandom(nothing, 1)));
                }
            }
        }
    }
}
