/*
 * Turns a spoken alarm request into either a timed alarm or an armed one-shot event flag. Entry
 * checks for "wifi" or "power" first; those need the pro tier and only write a boolean setting
 * that AlarmWake reads and clears later. Any other phrase goes to wakeTime, which reads a relative
 * or clock time. Entry then schedules a WAKE_UP broadcast to AlarmWake for that instant through
 * AlarmManager.
 */
package handlers.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.R;
import com.telronex.jarvis.models.SpeechMeta;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;

import operations.receivers.AlarmWake;
import operations.utils.MarkSuit;

/**
 * Wake-up alarms: "in 20 minutes" / "at 7:30 pm" set an AlarmManager alarm to AlarmWake; "when
 * the power / wifi (dis)connects" arms a one-shot event alarm in the settings (Mark 2).
 */
public class ReminderHandler extends BaseHandler {

    /**
     * AlarmWake compares incoming actions against this value to tell the timed alarm apart from
     * power and Wi-Fi broadcasts, so both sides must use this constant.
     */
    public static final String WAKE_UP = "com.telronex.jarvis.WAKE_UP";

    /**
     * Finds the first number followed by "minute" or "hour". Plurals still match because the
     * trailing "s" is left outside the match, so "in 20 minutes" gives 20 and "minute".
     */
    private static final Pattern IN = Pattern.compile("(\\d+) (minute|hour)");
    /**
     * Group 1 is the hour, group 2 the optional two-digit minute, and group 3 the optional "a" or
     * "p" of am/pm. For example, "at 7:30 pm" gives 7, 30 and p, while "for 8 o'clock" gives 8
     * with no minute or suffix.
     */
    private static final Pattern AT = Pattern.compile("\\b(?:at|for) (\\d{1,2})(?::(\\d\\d))?(?: o'clock)? ?(?:([ap])\\.?m\\b)?");

    public ReminderHandler(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
    }

    @Override
    public void Entry(SpeechMeta type, String data) {
        // Event alarms are tested before any time is parsed, so a phrase naming wifi or power
        // never sets a timed alarm, even if it also contains a time.
        if (data.contains("wifi") || data.contains("power")) {
            if (!MarkSuit.isPro(getContext())) {
                setFeedback("Upgrade to MARK II", -1, R.raw.upgrade_1);
                return;
            }
            String source = data.contains("wifi") ? "wifi" : "power";
            // Any phrase without "disconnect" arms the connect event, including phrases that say
            // nothing about connecting.
            boolean off = data.contains("disconnect");
            // The key AlarmWake reads: alarm_wifi_connected, alarm_power_disconnected, ...
            Application.getSettings(getContext()).edit().putBoolean("alarm_" + source + (off ? "_disconnected" : "_connected"), true).commit();
            setFeedback("Alarm set for when the " + source + (off ? " disconnects" : " connects"), 1, R.raw.i_will_remind_you);
            setAction(HandlerAction.ALARM);
            return;
        }

        // A null result means the phrase held neither a duration nor a valid clock time.
        Calendar time = wakeTime(data, Calendar.getInstance());
        if (time == null) {
            setGenericFailedFeedback();
            return;
        }

        Intent wakeIntent = new Intent(getContext(), AlarmWake.class).setAction(WAKE_UP);
        // Request code 0 with the same intent yields the same PendingIntent each time, and
        // AlarmManager replaces an alarm set with an equal PendingIntent, so a new timed alarm
        // overrides the previous one.
        PendingIntent operation = PendingIntent.getBroadcast(getContext(), 0, wakeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set() may be batched and delivered late, so setExact is used to keep the
        // requested minute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), operation);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), operation);
        }

        // The time is shown on a 12-hour clock, e.g. 19:30 reads as "7:30 PM".
        setFeedback("Alarm set for " + new SimpleDateFormat("h:mm a").format(time.getTime()), 1, R.raw.i_will_remind_you);
        setAction(HandlerAction.ALARM);
    }

    /**
     * "n minutes|hours" from now, or the next occurrence of a clock time ("at 8 o'clock", "at
     * 7:30", "at 6 pm"; without am/pm the hour is read on a 24-hour clock). Null when no time is
     * readable.
     */
    static Calendar wakeTime(String data, Calendar now) {
        // Works on a clone so the caller's now is left unchanged and can still serve as the
        // reference for the "already passed" test below.
        Calendar time = (Calendar) now.clone();
        Matcher in = IN.matcher(data);
        // The duration branch returns first, so when a phrase has both a duration and a clock
        // time, the duration wins.
        if (in.find()) {
            // Calendar.add carries into hours and days, so "in 90 minutes" at 23:00 gives 00:30
            // the next day.
            time.add(in.group(2).equals("hour") ? Calendar.HOUR_OF_DAY : Calendar.MINUTE, Integer.parseInt(in.group(1)));
            return time;
        }
        Matcher at = AT.matcher(data);
        if (!at.find()) {
            return null;
        }
        int hour = Integer.parseInt(at.group(1));
        int minute = at.group(2) == null ? 0 : Integer.parseInt(at.group(2));
        if (at.group(3) != null) {
            // With an am/pm suffix, only hours 1 to 12 are accepted.
            if (hour < 1 || hour > 12) {
                return null;
            }
            // hour % 12 maps 12 to 0, so 12 am becomes 0 (midnight) and 12 pm becomes 0 + 12 = 12
            // (noon); 6 pm gives 6 + 12 = 18.
            hour = hour % 12 + (at.group(3).equals("p") ? 12 : 0);
        }
        // Without a suffix the hour is used as given, so "at 25" or "at 7:75" returns null instead
        // of wrapping.
        if (hour > 23 || minute > 59) {
            return null;
        }
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so the alarm fires on the minute and a time equal to
        // now compares as not after it.
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // A time at or before now moves to tomorrow. For example, at 20:00 "at 7 pm" gives 19:00
        // the next day, and "at 20:00" also goes to the next day.
        if (!time.after(now)) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        return time;
    }
}
