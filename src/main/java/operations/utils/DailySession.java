package operations.utils;

import android.content.Context;

import com.telronex.jarvis.Application;

import java.util.Calendar;

public class DailySession {

	public DailySession() {

	}

	/**
	 * which part of day
	 * 
	 * @return which part of the day(0-5):
	 *         0 for night 1 for Morning 2 for Noon 3 for Evening 4 for Evening
	 *         2, 5 for Mid Night
	 */
	public static int whichPartOfDay() {
		int partOfDay = 0;

		final Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// Mapping by hour: 0-4 gives 5, 5-6 gives 0, 7-12 gives 1, 13-15 gives 2, 16-19 gives 3,
		// 20-23 gives 4.
		if (hour >= 0 && hour <= 4)
			partOfDay = 5; // Mid Night
		else if (hour > 4 && hour <= 6)
			partOfDay = 0; // Night
		else if (hour > 6 && hour <= 12)
			partOfDay = 1; // Morning
		else if (hour > 12 && hour <= 15)
			partOfDay = 2; // NOON
		else if (hour > 15 && hour <= 19)
			partOfDay = 3; // Evening
		else
			partOfDay = 4; // Evening 2
		return partOfDay;

	}
	
	public static boolean isQuietMode(Context context)
	{
		final Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		
		// Quiet from 21:00 through 07:59 local time, and only while enable_night_mode is on.
		if(Application.getSettings(context).getBoolean("enable_night_mode", false) && 
			((hour >= 21 && hour <= 24) || (hour >= 0 && hour <= 7)))
			return true;
		else return false;
	}

}
