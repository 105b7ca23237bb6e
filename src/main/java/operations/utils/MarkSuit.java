/*
 * Tracks paid and temporary pro status in the shared settings. Three purchase flags, mark2 to
 * mark4, persist once set. An ad-based grant stores the time an ad was viewed. isPro combines all
 * four sources and also drops an expired ad grant as a side effect.
 */
package operations.utils;

import android.content.Context;

import com.telronex.jarvis.Application;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class MarkSuit {
	
	public static void setAdView(Context context)
	{
		// Only the key's presence is checked by isAdBasedPro; the stored time feeds the expiry
		// test in isPro.
		Application.getSettings(context).edit().putLong("ad_duration", Calendar.getInstance().getTimeInMillis()).commit();
	}
    public static boolean isPro(Context context){

        if (isAdBasedPro(context)) {
            long timeNow = Calendar.getInstance().getTimeInMillis();
            long timePrev = Application.getSettings(context).getLong("ad_duration", 0);

            long deltaTime = timePrev + TimeUnit.MINUTES.toMillis(60);

            // Example: for an ad viewed at t ms, any check after t + 3,600,000 ms removes the key,
            // so isAdBasedPro below returns false.
            if (timeNow > deltaTime) {
                Application.getSettings(context).edit().remove("ad_duration").commit();
            }
        }

        return (isMark2(context) || isMark3(context) || isMark4(context) || isAdBasedPro(context));
    }
    
    public static boolean isAdBasedPro(Context context)
    {
    	return Application.getSettings(context).contains("ad_duration");
    }


    /**
     * Mark 2 User
     */
    
	public static boolean isMark2(Context context)
	{
		return Application.getSettings(context).getBoolean("mark2", false);
	}
	
	/**
	 * Mark2 is now purchased
	 */
	public static void setMark2Purchased(Context context)
	{
		Application.getSettings(context).edit().putBoolean("mark2", true).commit();
	}

    /**
     * Mark 3 User
     */

    public static boolean isMark3(Context context)
    {
        return Application.getSettings(context).getBoolean("mark3", false);
    }

    /**
     * Mark3 is now purchased
     */
    public static void setMark3Purchased(Context context)
    {
        Application.getSettings(context).edit().putBoolean("mark3", true).commit();
    }

    /**
     * Mark 4 User
     */

    public static boolean isMark4(Context context)
    {
        return Application.getSettings(context).getBoolean("mark4", false);
    }

    /**
     * Mark4 is now purchased
     */
    public static void setMark4Purchased(Context context)
    {
        Application.getSettings(context).edit().putBoolean("mark4", true).commit();
    }

    public static int getMarkTheme(Context context){
        // The theme is stored as a string, so a non-numeric value makes parseInt throw; the
        // default is 1.
        return Integer.parseInt(Application.getSettings(context).getString("mark_theme","1"));
    }


}
