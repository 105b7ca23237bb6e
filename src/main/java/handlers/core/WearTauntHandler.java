/*
 * Builds a greeting for the current part of day and pushes it to a paired wearable as a
 * notification update. SendGreetings picks a random index into a title array and takes the
 * description at the same index. It fills both with the honorific and appends them to a prefix of
 * status flags, all separated by "#".
 */
package handlers.core;

import android.content.Context;

import com.telronex.jarvis.Application;

import operations.device.audio.MusicService;
import operations.receivers.HandheldDataListenerService;
import operations.utils.DailySession;
import operations.utils.RandomEngine;

public class WearTauntHandler {

    /**
     * Each title array is paired by index with its Desc array, and the two must stay the same
     * length because the index is drawn using the title array's length.
     */
    private String[] morningGreetings = {"Good morning", "Lovely morning", "Good day", "Morning", "Welcome", "Doing great", "Wonderful day", "Breakfast?"};
    private String[] morningGreetingsDesc = {"Such a lovely day %s", "Up for another morning %s", "Seize the day %s!", "Have a great day %s", "Good to see you back %s", "Hope you are doing great!", "Just call me when you need", "%s, don't forget your breakfast!"};

    private String[] noonGreetings = {"Good afternoon", "Good noon", "Afternoon", "Had Lunch?", "Welcome", "Doing great", "Wonderful day"};
    private String[] noonGreetingsDesc = {"Noon %s", "Hello there %s", "Swipe up or left to do more", "I hope you had your lunch", "Swipe up or left to do more", "Swipe up or left to do more", "Swipe up or left to do more"};

    private String[] eveningGreetings = {"Good evening", "Wonderful day!", "Evening", "Had coffee?", "Way to home?", "Good day?"};
    private String[] eveningGreetingsDesc = {"Hello %s", "I hope you had a good day", "Good Evening %s", "%s, how about some coffee?", "Heading home %s?", "Hope you had a good day!"};

    private String[] nightGreetings = {"Good night", "Sleep tight", "Get rest"};
    private String[] nightGreetingsDesc = {"Get some good sleep %s", "Don't stay up too long %s", "Get some good rest %s"};

    private String[] midNightGreetings = {"So late?", "Now?", "Not sleeping?"};
    private String[] midNightGreetingsDesc = {"Something wrong %s?", "What happened %s?", "%s, shouldn't you be sleeping?"};

    /**
     * Fixed at construction from the "male" setting: "1" gives "Sir", anything else gives "Mam".
     */
    private String honorific;
    private Context mContext;

    public WearTauntHandler(Context context) {
        mContext = context;
        honorific = Application.getSettings(context).getString("male", "1").equals("1") ? "Sir" : "Mam";
    }

    public void SendGreetings() {
        int i;
        boolean persistence = Application.getSettings(mContext).getBoolean("jwear_persistent", false);

        // The prefix holds the persistence setting, a literal "0" and whether music is playing,
        // each as 1 or 0. For example, a persistent setting, no music and morning index 2 send
        // "1#0#0#Good day#Seize the day Sir!".
        String notificationData =  ((persistence) ? "1" : "0") + "#" + "0" + "#" + ((MusicService.IsPlaying) ? "1" : "0") + "#";

        // Parts 0 and 1 share the morning lists; a part outside 0 to 5 sends nothing.
        switch (DailySession.whichPartOfDay()) {
            case 0:
            case 1:
                i = getRandomPosition(morningGreetings);
                HandheldDataListenerService.SendToWearable("/notification/update", notificationData + withHonorific(morningGreetings[i]) + "#" + withHonorific(morningGreetingsDesc[i]), mContext);
                break;
            case 2:
                i = getRandomPosition(noonGreetings);
                HandheldDataListenerService.SendToWearable("/notification/update", notificationData + withHonorific(noonGreetings[i]) + "#" + withHonorific(noonGreetingsDesc[i]), mContext);
                break;
            case 3:
                i = getRandomPosition(eveningGreetings);
                HandheldDataListenerService.SendToWearable("/notification/update", notificationData + withHonorific(eveningGreetings[i]) + "#" + withHonorific(eveningGreetingsDesc[i]), mContext);
                break;
            case 4:
                i = getRandomPosition(nightGreetings);
                HandheldDataListenerService.SendToWearable("/notification/update", notificationData + withHonorific(nightGreetings[i]) + "#" + withHonorific(nightGreetingsDesc[i]), mContext);
                break;
            case 5:
                getRandomPosition(midNightGreetings);
                i = getRandomPosition(midNightGreetings);
                HandheldDataListenerService.SendToWearable("/notification/update", notificationData + withHonorific(midNightGreetings[i]) + "#" + withHonorific(midNightGreetingsDesc[i]), mContext);
                break;
        }
    }

    /**
     * String.format ignores the extra argument when a template has no %s, so plain titles pass
     * through unchanged.
     */
    private String withHonorific(String template) {
        return String.format(template, honorific);
    }

    /**
     * A null array gives index 0; otherwise the index comes from RandomEngine.getInt with the
     * array's length.
     */
    private int getRandomPosition(String[] array) {
        return (array != null) ? RandomEngine.getInt(array.length, 5) : 0;
    }
}
