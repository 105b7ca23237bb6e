package handlers.engine;

import com.telronex.jarvis.models.PeopleReminder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a spoken people reminder into the person and the text, in either order:
 * "when I call john remind me to return his book", "remind me to return his book when I talk to
 * john", "ask john about his trip when I call".
 */
public class PeopleReminderEngine {

    private static final String TRIGGER = "(?:when|whenever|if|next time|once)\\s+(?:i\\s+)?(?:call|talk|speak)(?:\\s+(?:to|with))?";
    private static final Pattern TRIGGER_FIRST = Pattern.compile("^" + TRIGGER + "(?:\\s+(.*?))??\\s*,?\\s+((?:remind|ask)\\b.*)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern TRIGGER_LAST = Pattern.compile("^(.*?)\\s*,?\\s+" + TRIGGER + "(?:\\s+(.*))?$", Pattern.CASE_INSENSITIVE);
    private static final Pattern REMIND = Pattern.compile("^remind(?:\\s+me)?(?:\\s+(?:to|about|that|of))?(?:\\s+(.*))?$", Pattern.CASE_INSENSITIVE);
    private static final Pattern ASK = Pattern.compile("^ask(?:\\s+(.+?))??(?:\\s+((?:about|to|for|if|whether)\\b.*))?$", Pattern.CASE_INSENSITIVE);

    public PeopleReminder Process(String data) {
        PeopleReminder result = new PeopleReminder();
        String text = data.trim().replaceAll("[.!?]+$", "");
        String who, action;

        Matcher m = TRIGGER_FIRST.matcher(text);
        if (m.matches()) {
            who = m.group(1);
            action = m.group(2);
        } else {
            m = TRIGGER_LAST.matcher(text);
            if (!m.matches()) {
                result.setStatus(false);
                return result;
            }
            action = m.group(1);
            who = m.group(2);
        }

        String what = action;
        Matcher actionMatcher = REMIND.matcher(action);
        if (actionMatcher.matches()) {
            what = actionMatcher.group(1);
        } else if ((actionMatcher = ASK.matcher(action)).matches()) {
            // The person asked is the one called when the trigger names nobody.
            if (empty(who)) {
                who = actionMatcher.group(1);
            }
            what = actionMatcher.group(2) == null ? null : "ask " + actionMatcher.group(2);
        }

        result.setWho(empty(who) ? null : who.trim());
        result.setWhat(empty(what) ? null : what.trim());
        result.setStatus(result.getWho() != null || result.getWhat() != null);
        return result;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
