package operations.speech;

import android.content.Context;
import android.content.Intent;

import com.telronex.jarvis.R;
import com.telronex.jarvis.models.SpeechMeta;
import com.telronex.jarvis.ui.FacebookPoster;
import com.telronex.jarvis.ui.reminder.PeopleReminderActivity;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;
import handlers.core.ApplicationHandler;
import handlers.core.CallHandler;
import handlers.core.EmergencyLightHandler;
import handlers.core.GenericHandler;
import handlers.core.GeolocationHandler;
import handlers.core.HandlerAction;
import handlers.core.MusicHandler;
import handlers.core.NewsHandler;
import handlers.core.NotesHandler;
import handlers.core.PeopleReminderHandler;
import handlers.core.ReminderHandler;
import handlers.core.SMSHandler;
import handlers.core.SettingsHandler;
import handlers.core.VolumeController;
import handlers.core.WeatherHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import operations.utils.Log;
import operations.utils.MarkSuit;
import operations.utils.RandomEngine;

/**
 * -> The speech meta delegator is responsible for seperating different payloads available
 * -> Based on different structures of sentences the control is passed over to different handlers with their respective meta tags
 * Sample: "facebook" is the regex and the other part of the input is initialized as the data to be published on facebook
 */
public class SpeechMetaDelegator {

    /**
     * The handler kept for the onActivityResult callback
     */
    private BaseHandler handler;

    /**
     * The callback to communicate feedback to the UI
     */
    private IFeedbackListener listener = null;

    /**
     * Branches are tested top to bottom and only the first match runs, so moving a branch changes
     * which handler gets overlapping input. Matching is case-sensitive and data must not be null,
     * since split would throw.
     */
    public void DelegateEntry(Context mContext, String data) {

        // The unstripped input is kept because the generic fallback receives it, not the stripped
        // text.
        final String rawData = data;

        /**
         * Filter the jarvis command
         */
        data = stripJarvis(data);


        /**
         *
         * Now we delegate the input to the correct handlers
         * The input is basic operations
         * SO for example, "get 'it'"
         *                  Get here is the meta tag which requests something
         *                  'it' is the data which holds the information to get
         */

        if (validateStartAvailability(data, "play ", "start ")/**
         *
         * Regex {play/start}
         * Sample: "Start 'something'"
         */) {
            /**
             * The music handler which queries for audio based on the data
             */
            new MusicHandler(mContext, listener).Entry(SpeechMeta.PLAY_AUDIO_SONG, data);

            // The listener is null until setOnFeedbackListener is called, so every notification is
            // guarded.
            if (listener != null) {
                listener.OnActionInstance(HandlerAction.TONY);
                listener.OnActionInstance(HandlerAction.MUSIC);
            }

        } else if (validateAvailabilitySequence(data, new String[]{"post", "publish", "share"}, new String[]{"facebook"})
                /**
                 *
                 * Regex {post/publish/share} + {facebook}
                 * Sample: Publish 'it' on facebook
                 */) {
            if (MarkSuit.isPro(mContext)) {


                String reprocessedData = "";
                try {
                    // The offset skips "facebook" and the following space. For "post on facebook
                    // hello world" it is 8 + 8 + 1 = 17, giving "hello world", then "Hello world".
                    // If "facebook" is the last word the index runs past the end and throws. The
                    // catch then leaves the payload empty, as it does for an empty remainder.
                    reprocessedData = data.substring(
                            data.indexOf("facebook") +    // Start index of 'facebook'
                                    "facebook".length() +  // +Length of string 'facebook'
                                    1);
                    // Retrieve the payload

                    reprocessedData = Character.toUpperCase(reprocessedData.charAt(0)) +
                            reprocessedData.substring(1);
                    // Convert first letter into uppercase
                } catch (Exception e) {
                }

                // Without FLAG_ACTIVITY_NEW_TASK, Android rejects starting an activity from a
                // context that is not an Activity.
                Intent facebookIntent = new Intent(mContext, FacebookPoster.class);
                facebookIntent
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                facebookIntent.putExtra("payload", reprocessedData);
                mContext.startActivity(facebookIntent);
            } else {
                // Non-pro users get feedback instead of the poster screen.
                setFeedback("Upgrade to Mark II",
                        0, R.raw.upgrade_1);
            }
        } else if (validateAvailability(data, "ultron")
                /**
                 * Easter egg
                 */) {

            if (listener != null) {
                listener.OnActionInstance(HandlerAction.EASTER);
            }
            setFeedback("Easter egg! Keep trying :-)", 1, RandomEngine.getRandom(new int[]{R.raw.no_strings_on_me,
                    R.raw.show_something_beautiful,
                    R.raw.designed_save_world,
                    R.raw.artificial_intelligence,
                    R.raw.create_suit_of_armor,
                    R.raw.one_path_peace,
                    R.raw.ultron_program,
                    R.raw.puppets_strings,
                    R.raw.ultron_music}, 6));

        } else if (validateStartAvailability(data, "start ", "open ", "launch ", "deploy ") && !data.contains("settings")
                /**
                 *
                 * Regex {start}
                 * Sample: "Start 'something'"
                 */) {
            /**
             * The general handler checks for installed applications from the payload.
             */
            new ApplicationHandler(mContext, listener).Entry(SpeechMeta.GENERAL, data);

            if (listener != null) {
                listener.OnActionInstance(HandlerAction.TONY);
            }

        } else if (validateLeastAvailability(data, "pause", "stop") && wordLen(data) <= 2
                /**
                 *
                 * Regex {pause/stop}
                 * Sample: "Pause music"
                 */) {
            /**
             * Pause the current audio
             */
            new MusicHandler(mContext, listener).Entry(SpeechMeta.PAUSE_AUDIO, data);

        } else if (data.equals("resume")
                /**
                 *
                 * Regex {resume}
                 * Sample: "Resume"
                 */) {
            /**
             * Resume current audio
             */
            new MusicHandler(mContext, listener).Entry(SpeechMeta.RESUME_AUDIO, data);

        } else if (data.equals("volume up") || data.equals("volume down")
                /**
                 *
                 * Regex {volume up/down}
                 * Sample: "Volume up/down"
                 */) {

            // Only the exact phrases "volume up" and "volume down" reach here, so checking for
            // "up" is enough to tell them apart.
            if (data.contains("up")) {
                new VolumeController(mContext, listener).Entry(SpeechMeta.VOLUME_UP, data);
            } else {
                new VolumeController(mContext, listener).Entry(SpeechMeta.VOLUME_DOWN, data);
            }

        } else if ((validateAvailability(data, "show", "note")
                && wordLen(data) <= 4)/**
         *
         * Regex {show} + {note}
         * Sample: Show my 'note'
         */) {
            /**
             * Fetch user note, if available
             */
            new NotesHandler(mContext, listener).Entry(SpeechMeta.GENERAL, data);

        } else if (validateStartAvailability(data, "note", 3) /**
         *
         * Regex {note}
         * Sample: "Note 'my note'"
         */) {
            // Only the note, SMS and call branches store their handler. Other branches leave the
            // previously stored one in place for activity results.
            handler = new NotesHandler(mContext, listener);

            handler.Entry(SpeechMeta.GENERAL, data);

        } else if ((validateStartAvailability(data, "navigate", 3) || validateStartAvailability(data, "find", 3) || data.startsWith("take me")/**
         *
         * Regex {navigate} || {find} || {take me}
         * Sample: "Navigate me to 'place'"
         */)) {
            /**
             * Resolve the location specified in the payload
             */
            new GeolocationHandler(mContext, listener).Entry(SpeechMeta.GENERAL, data);

            if (listener != null) {
                listener.OnActionInstance(HandlerAction.TONY);
            }


        } else if (validateLeastAvailability(data, "next", "previous", "back") && wordLen(data) <= 3
                /**
                 *
                 * Regex {next} || {previous} || {back}
                 * Sample: "Play next/previous"
                 */) {
            /**
             * Move to next or back within the playlist
             */
            if (data.contains("next")) {
                // The branch accepts "previous" and "back" as well, and both of them play the
                // previous track.
                new MusicHandler(mContext, listener).Entry(SpeechMeta.PLAY_NEXT, data);

            } else {
                new MusicHandler(mContext, listener).Entry(SpeechMeta.PLAY_PREVIOUS, data);
            }

            if (listener != null) {
                listener.OnActionInstance(HandlerAction.TONY);
            }

        } else if (!data.contains("joke") && wordLen(data) >= 3 && (validateLeastAvailability(data, "text", "send text", "send a text", "message") || validateStartAvailability(data, "tell ", "ask ", "inform")
        /**
         *
         * Regex {text} || {tell} || {ask}
         * Sample: "Text/Tell 'someone'"
         */)) {
            /**
             * Compose and send the text
             */
            Log.v("SMS", "Entry");
            // This branch skips input mentioning "joke" and needs at least three words, so a bare
            // "text" or "message" falls through to later branches.
            handler = new SMSHandler(mContext, listener);
            handler.Entry(SpeechMeta.SEND_SMS, data);

            if (listener != null) {
                listener.OnActionInstance(HandlerAction.TONY);
            }

        } else if (validateStartAvailability(data, "call ", "connect ") && !data.startsWith("call me ")
                /**
                 *
                 * Regex {call}
                 * Sample: "Call 'someone'"
                 */) {
            handler = new CallHandler(mContext, listener);

            handler.Entry(SpeechMeta.CALL, data);

            if (listener != null) {
                listener.OnActionInstance(HandlerAction.TONY);
            }


        } else if (data.contains("reminder") && validateAvailabilitySequence(data, new String[]{"show", "what", "open"}) /**
         *
         * Regex {show} || {what} || {open} + {reminder}
         * Sample: Open my 'reminder'
         */) {


            // The one-group sequence only requires show, what or open in some word. "reminder" is
            // checked separately and may appear before them.
            Intent reminderIntent = new Intent(mContext, PeopleReminderActivity.class);
            reminderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(reminderIntent);

        } else if ((validateAvailabilitySequence(data, new String[]{"remind", "ask"}, new String[]{"speak", "talk", "call"}) ||
                validateAvailabilitySequence(data, new String[]{"speak", "talk", "call"}, new String[]{"remind", "ask"})
        ) /**
         *
         * Regex {remind/ask} + {speak/talk/call} or {speak/talk/call} + {remind/ask}
         * Sample: Remind me to call 'someone'
         */) {

            // People reminders run only for pro users; others hear the upgrade clip instead.
            if (MarkSuit.isPro(mContext)) {
                new PeopleReminderHandler(mContext, listener).Entry(SpeechMeta.REMINDER_PEOPLE, data);

                if (listener != null) {
                    listener.OnActionInstance(HandlerAction.TONY);
                }

            } else {
                setFeedback("Upgrade to MARK II",
                        -1, R.raw.upgrade_1);
            }

        } else if (wordLen(data) < 6 &&
                (validateAvailabilitySequence(data, new String[]{"get", "what", "latest", "tell"}, new String[]{"up", "happening", "news"})
                )/**
         *
         * Regex: {get} || {what} + {up/happening} 'the news'
         * Sample: Get me 'news'
         */) {
            /**
             * Alternative data sample: What's 'the news'
             */
            new NewsHandler(mContext, listener).Entry(SpeechMeta.NEWS, data);

            if (listener != null) {
                listener.OnActionInstance(HandlerAction.TONY);
            }

        } else if (data.contains("activate") && validateAvailability(data, "emergency", "light")
                /**
                 * Regex. {activate} + {emergency} + {light}
                 * Sample: Activate "emergency lights"
                 */) {
            if (MarkSuit.isPro(mContext)) {
                new EmergencyLightHandler(mContext, listener).Entry(SpeechMeta.GENERAL, data);

                if (listener != null) {
                    listener.OnActionInstance(HandlerAction.TONY);
                }

            } else {
                setFeedback("Upgrade to MARK II", -1, R.raw.upgrade_1);
            }

        } else if (validateAvailabilitySequence(data, new String[]{"shuffle", "random", "surprise"})
                /**
                 * Explicit regex. {shuffle} || {random} || {surprise me}
                 */) {
            /**
             * Shuffle and start any playlist in the user's collection
             */
            new MusicHandler(mContext, listener).Entry(SpeechMeta.SHUFFLE_AUDIO, data);

            if (listener != null) {
                listener.OnActionInstance(HandlerAction.TONY);
            }

        } else if (validateLeastAvailability(data, "weather", "climate", "temperature") || validateAvailabilitySequence(data, new String[]{"do", "should"}, new String[]{"umbrella", "rain", "glass"})
                /**
                 * Explicit regex. {do/should} + {umbrella/rain/glass} || {climate} || {weather} || {temperature}
                 */) {
            new WeatherHandler(mContext, listener).Entry(SpeechMeta.WEATHER, data);

            if (listener != null) {
                listener.OnActionInstance(HandlerAction.TONY);
            }

        } else if (validateAvailabilitySequence(data, new String[]{"turn", "start", "stop", "switch"},
                new String[]{"flash", "light", "torch", "wifi", "bluetooth", "location", "gps", "data", "cellular", "flight", "airplane"})
                /**
                 * Explicit regex. {turn/start/stop/switch} + {setting name}
                 */) {
            new SettingsHandler(mContext, listener).Entry(SpeechMeta.SETTING_TOGGLE, data);

            if (listener != null) {
                listener.OnActionInstance(HandlerAction.SETTINGS);
            }

        } else if (validateAvailabilitySequence(data, new String[]{"set", "wake"},
                new String[]{"alarm", "timer", "me", "up", "at", "for"})
                /**
                 * Explicit regex. {set/wake} + {alarm/timer/me/up/at/for}
                 */) {

            new ReminderHandler(mContext, listener).Entry(SpeechMeta.REMINDER_WAKEUP, data);

            if (listener != null) {
                listener.OnActionInstance(HandlerAction.TONY);
            }

        } else {
            /**
             * Uncovered commands fall back to the generic handler with the unstripped input
             */

            new GenericHandler(mContext, listener).Entry(SpeechMeta.GENERAL, rawData);

        }
    }

    /**
     * This forwards to the handler stored by the last note, SMS or call command. It returns false
     * when none has been stored yet.
     */
    public boolean onHandleActivityResult(int requestCode, int resultCode, Intent data) {
        if (handler != null) {
            return handler.onHandleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * Strips JARVIS commands from vocal input
     *
     * @param data The input string
     * @return The corrected input which is similar to removing out "Jarvis" from the payload
     */
    private String stripJarvis(String data) {
        // Up to two leading greeting or name words are removed, then one trailing "jarvis". "hey
        // jarvis play x jarvis" becomes "play x".
        data = getFirstFuzziedPayload(data, 2, "hello", "hey", "jarvis", "please");

        /**
         * Strip a trailing "jarvis" as well
         */
        data = getLastFuzziedPayload(data, 1, "jarvis");

        return data;
    }

    /**
     * Checks whether the input starts with any of the terms
     */
    public static boolean validateStartAvailability(String data, String... terms) {
        // This is a raw prefix test, which is why most terms carry a trailing space. Without it,
        // "play" would also match "playlist".
        for (String term : terms) {
            if (data.startsWith(term)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the term appears as a word within the first {@code position} words
     */
    public static boolean validateStartAvailability(String data, String term, int position) {
        // Positions count words from 1, and the word at the limit is still checked. "take a note"
        // finds "note" at position 3 with a limit of 3.
        int pos = 0;
        for (String word : data.split(" ")) {
            pos++;
            if (word.equals(term)) {
                return true;
            }
            if (pos >= position) {
                break;
            }
        }
        return false;
    }

    /**
     * split drops trailing empty strings but keeps inner ones. An empty string counts as 1 word,
     * and "a  b" counts as 3.
     */
    public static int wordLen(String data) {
        if (data == null) {
            return 0;
        }
        return data.split(" ").length;
    }

    /**
     * Checks whether at least one of the terms equals a word of the input
     */
    public static boolean validateLeastAvailability(String data, String... terms) {
        // A term must equal a whole word here, unlike validateAvailability, which accepts a term
        // inside a longer word.
        String[] pieces = data.split(" ");
        for (String term : terms) {
            for (String piece : pieces) {
                if (term.equals(piece)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks whether every term is contained in some word of the input
     */
    public static boolean validateAvailability(String data, String... terms) {
        // Every term must occur inside some word, so "show my notes" satisfies "note". An empty
        // term list returns true.
        String[] pieces = data.split(" ");
        for (String term : terms) {
            boolean found = false;
            for (String piece : pieces) {
                if (piece.contains(term)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether each group of the pattern matches a word, in strictly increasing word order
     */
    public static boolean validateAvailabilitySequence(String payload, String[]... pattern) {
        // A null or empty pattern never matches. A single group just asks whether any alternative
        // occurs in some word.
        if (pattern == null || pattern.length == 0) {
            return false;
        }
        // Each group gets the word index of its first listed alternative that occurs in any word,
        // not the earliest matching word. Later alternatives are tried only when earlier ones
        // occur nowhere. Matching is by substring, so "facebook's" satisfies "facebook".
        int[] wordIndex = new int[pattern.length];
        String[] pieces = payload.split(" ");
        for (int i = 0; i < pattern.length; i++) {
            boolean alternativeFound = false;
            for (String alternative : pattern[i]) {
                for (int j = 0; j < pieces.length; j++) {
                    if (pieces[j].contains(alternative)) {
                        wordIndex[i] = j;
                        alternativeFound = true;
                        break;
                    }
                }
                if (alternativeFound) {
                    break;
                }
                // This is reset after every alternative that fails, so -1 stays only if no
                // alternative matched. An empty group keeps the default index 0.
                wordIndex[i] = -1;
            }
        }
        for (int i = 0; i < wordIndex.length; i++) {
            if (i > 0) {
                // Indices must strictly increase, so one word cannot satisfy two groups, and "post
                // on facebook" passes while "facebook post" fails.
                if (wordIndex[i - 1] >= wordIndex[i] || wordIndex[i - 1] == -1 || wordIndex[i] == -1) {
                    return false;
                }
            } else if (wordIndex[i] == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes words similar to the fuzzy list from the first {@code max} words
     */
    public static String getFirstFuzziedPayload(String data, int max, String... fuzzyList) {
        StringBuilder builder = new StringBuilder();
        List<String> pieces = new ArrayList<>();
        pieces.addAll(Arrays.asList(data.split(" ")));
        // Clamping max keeps i - removed inside the list, since each removal also shrinks the list
        // by one.
        if (max > pieces.size()) {
            max = pieces.size();
        }
        int removed = 0;
        for (int i = 0; i < max; i++) {
            for (String fuzzy : fuzzyList) {
                // Subtracting the removals maps original position i onto the shrunken list. For
                // "hey jarvis play x" with max 2, "hey" goes at index 0, then "jarvis" is read at
                // 1 - 1 = 0, leaving "play x".
                String piece = pieces.get(i - removed);
                // A word is dropped when either string contains the other and their lengths differ
                // by at most 3. So "jarvi" and "he" count as fuzzy words, and so does an empty
                // piece against any fuzzy term of length 3 or less.
                if ((piece.contains(fuzzy) || fuzzy.contains(piece))
                        && Math.abs(fuzzy.length() - piece.length()) <= 3) {
                    pieces.remove(i - removed);
                    removed++;
                    break;
                }
            }
        }
        for (String piece : pieces) {
            builder.append(piece).append(" ");
        }
        // The trim drops the trailing separator. An input with no words left yields an empty
        // string.
        return builder.toString().trim();
    }

    /**
     * Removes words similar to the fuzzy list from the last {@code max} words
     */
    public static String getLastFuzziedPayload(String data, int max, String... fuzzyList) {
        StringBuilder builder = new StringBuilder();
        List<String> pieces = new ArrayList<>();
        pieces.addAll(Arrays.asList(data.split(" ")));
        // Reversing lets the same front-scan remove the last words, and the second reverse
        // restores the original order.
        Collections.reverse(pieces);
        if (max > pieces.size()) {
            max = pieces.size();
        }
        int removed = 0;
        for (int i = 0; i < max; i++) {
            for (String fuzzy : fuzzyList) {
                String piece = pieces.get(i - removed);
                if ((piece.contains(fuzzy) || fuzzy.contains(piece))
                        && Math.abs(fuzzy.length() - piece.length()) <= 3) {
                    pieces.remove(i - removed);
                    removed++;
                    break;
                }
            }
        }
        Collections.reverse(pieces);
        for (String piece : pieces) {
            builder.append(piece).append(" ");
        }
        return builder.toString().trim();
    }

    /**
     * Feedback is silently dropped when no listener is set.
     */
    public void setFeedback(String display, int code, int resource) {
        if (listener != null) {
            listener.OnFeedbackAvailable(display, code, resource);
        }
    }

    public void setOnFeedbackListener(IFeedbackListener listener) {
        this.listener = listener;
    }

    @Override
    protected void finalize() throws Throwable {
        /**
         * Release the listener reference
         */
        listener = null;


        super.finalize();
    }
}
