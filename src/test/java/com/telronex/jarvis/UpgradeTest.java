/*
 * Checks how the upgraded tiers are gained and lost: the spoken upgrade command, a store-launched
 * MainActivity whose outcome follows the billing service's paid flag, ad taps that grant pro for a
 * limited time, and IabResult's message formatting. setUp gives every player a 100 ms length and
 * commits the tutorial flag before any screen is built. tearDown resets the static paid flag so it
 * cannot carry over into the next test.
 */
package com.telronex.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.telronex.jarvis.ui.NotesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

import operations.utils.IabResult;
import operations.utils.MarkSuit;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Application.getSettings(app).edit().putBoolean("tutorial", true).commit();
    }

    @After
    public void tearDown() {
        InAppBillingService.setPaid(false);
    }

    private static String feedback(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.lblFeedback)).getText().toString();
    }

    @Test
    public void upgradeIsUnpaidUnlessTheStoreIsPaid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.say(main, "upgrade");
        // The spoken command only starts the upgrade intent; the test replays that same intent
        // into new MainActivity instances to stand in for the store's return.
        Intent upgrade = shadowOf(main).getNextStartedActivity();
        assertEquals("com.telronex.jarvis.UPGRADE", upgrade.getAction());

        // Unpaid, the replay reports failure and pro stays off; after setPaid(true) the same
        // intent welcomes the user and mark2 is set.
        MainActivity store = Robolectric.buildActivity(MainActivity.class, upgrade).setup().get();
        assertEquals("The upgrade did not go through", feedback(store));
        assertFalse(MarkSuit.isPro(app));

        InAppBillingService.setPaid(true);
        store = Robolectric.buildActivity(MainActivity.class, upgrade).setup().get();
        assertEquals("Welcome to MARK II!", feedback(store));
        assertTrue(MarkSuit.isMark2(app));
    }

    @Test
    public void adsShowForUsersWhoAreNotProAndOpeningOneGivesPro() {
        View ad = Robolectric.buildActivity(NotesActivity.class).setup().get().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ad", ((TextView) ad).getText().toString());
        assertFalse(MarkSuit.isPro(app));
        ad.performClick();
        assertTrue(MarkSuit.isPro(app));
        // Removing the ad timestamp means the hidden ad below is due to the purchase alone, not to
        // the earlier ad tap.
        Application.getSettings(app).edit().remove("ad_duration").commit();

        MarkSuit.setMark2Purchased(app);
        ad = Robolectric.buildActivity(NotesActivity.class).setup().get().findViewById(R.id.adView);
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals("", ((TextView) ad).getText().toString());
    }

    @Test
    public void billingResultMessagesAndSuccess() {
        // Code 0 with a null message reads OK; code 1 has its description appended in parentheses;
        // the blank message on code 7 is replaced by the description alone; and toString shows
        // unknown code 12 as Unknown response 12.
        IabResult ok = new IabResult(0, null);
        assertTrue(ok.isSuccess());
        assertEquals("OK", ok.getMessage());

        IabResult canceled = new IabResult(1, "Purchase did not go through.");
        assertTrue(canceled.isFailure());
        assertEquals("Purchase did not go through. (response: User canceled)", canceled.getMessage());

        assertEquals("Item already owned", new IabResult(7, "  ").getMessage());
        assertEquals("IabResult: Unknown response 12", new IabResult(12, "").toString());
    }

    @Test
    public void adBasedProExpiresAfterAnHour() {
        // ad_duration holds a millisecond timestamp: one 59 minutes old still grants both pro
        // checks, one 61 minutes old grants neither.
        long now = System.currentTimeMillis();
        Application.getSettings(app).edit().putLong("ad_duration", now - TimeUnit.MINUTES.toMillis(59)).commit();
        assertTrue(MarkSuit.isPro(app));
        assertTrue(MarkSuit.isAdBasedPro(app));

        Application.getSettings(app).edit().putLong("ad_duration", now - TimeUnit.MINUTES.toMillis(61)).commit();
        assertFalse(MarkSuit.isPro(app));
        assertFalse(MarkSuit.isAdBasedPro(app));
    }
}
