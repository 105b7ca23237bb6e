/*
 * Robolectric tests of the weather, news, place and CloudVoice features, each run against a local
 * ApiServer whose address is written into the app's "api_host" setting. Speech reaches the app
 * through MainActivityTest.say or hear. Network calls finish on other threads, so waitFor polls
 * while idling the main looper until the expected screen, text or toast shows up. The next started
 * activity is then built from its intent and checked.
 */
package com.telronex.jarvis;

import static com.telronex.jarvis.MainActivityTest.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.telronex.jarvis.ui.NewsActivity;
import com.telronex.jarvis.ui.SearchActivity;
import com.telronex.jarvis.ui.WeatherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import operations.device.BackgroundListenerService;

/** Weather, news, places and CloudVoice against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineServicesTest {

    /**
     * A fresh server for each test, started on any free port and stopped in tearDown.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        server = ApiServer.start(0);
        settings().edit().putBoolean("tutorial", true).putString("api_host", "http://localhost:" + server.getPort()).commit();
        // Clears the shared location so a value left by an earlier test cannot steer weather or
        // navigation.
        Application.CurrentLocation = null;
    }

    @After
    public void tearDown() {
        server.stop();
        Application.CurrentLocation = null;
    }

    private static SharedPreferences settings() {
        return Application.getSettings(RuntimeEnvironment.getApplication());
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets background calls finish and their results reach the main thread. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 s in all. Each round idles the main looper so
        // results posted from background threads get run; the final assert fails the test on
        // timeout.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void waitForStart(Activity from) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    /** Starts the screen the app last asked for. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Consumes the started intent and checks its target class before building that activity
        // with the same intent and extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Object screen, int id) {
        // Accepts either an activity or a view, so list rows can be read the same way as whole
        // screens.
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static Location at(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    private static void assertWeather(WeatherActivity screen, String temp, String unit, String status, String place, int icon)
            throws InterruptedException {
        // The temperature label stays empty until the response arrives, so filling it is the
        // signal that every other field is set too.
        waitFor(() -> !text(screen, R.id.lblTemp).isEmpty());
        assertEquals(temp, text(screen, R.id.lblTemp));
        assertEquals(unit, text(screen, R.id.lblUnit));
        assertEquals(status, text(screen, R.id.lblStatus));
        assertEquals(place, text(screen, R.id.lblLocation));
        assertEquals(icon, shadowOf(((ImageView) screen.findViewById(R.id.weatherImage)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void weatherByCityAndByLocation() throws Exception {
        MainActivity main = main();
        // A named city uses the default units, giving "59" with unit "F". The umbrella question
        // has no city, so it uses CurrentLocation, and with "metric" saved the test expects "18"
        // with unit "O".
        say(main, "How is the weather in London");
        assertWeather(open(main, WeatherActivity.class), "59", "F", "light rain", "London, GB", R.drawable.w10d);

        Application.CurrentLocation = at(48.9, 2.3);
        settings().edit().putString("weather_unit", "metric").commit();
        say(main, "Do I need an umbrella");
        assertWeather(open(main, WeatherActivity.class), "18", "O", "clear sky", "Paris, FR", R.drawable.w01d);
    }

    @Test
    public void weatherPopupCancelsOrSavesTheAutocompletedPlace() throws Exception {
        // A WeatherActivity opened without a place shows a popup; Cancel closes the screen.
        WeatherActivity cancelled = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnCancel).performClick();
        assertTrue(cancelled.isFinishing());

        WeatherActivity asked = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        AutoCompleteTextView field = popup.findViewById(R.id.txtAutocomplete);
        // Two letters are enough to fetch suggestions; the test then chooses "Oslo, NO" without
        // filtering again, confirms it, and expects it saved as "weather_loc" and shown as the
        // weather.
        field.setText("os");
        waitFor(() -> field.getAdapter().getCount() > 0);
        assertEquals("Oslo, NO", field.getAdapter().getItem(0));
        field.setText("Oslo, NO", false);
        popup.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Oslo, NO", settings().getString("weather_loc", ""));
        assertWeather(asked, "27", "F", "light snow", "Oslo, NO", R.drawable.w13d);
    }

    @Test
    public void newsListOpensArticleAndCountsAchievement() throws Exception {
        settings().edit().putBoolean("enable_gplay", true).commit();
        // Read first so the check does not depend on steps counted by earlier tests; opening one
        // article must add exactly one step.
        int before = Games.Achievements.getSteps("news_anchor");
        MainActivity main = main();
        say(main, "What is the latest news");
        // The feedback label shows the first headline once the news screen has been asked for.
        waitForStart(main);
        assertEquals("City Council Approves New Riverside Park", text(main, R.id.lblFeedback));

        NewsActivity news = open(main, NewsActivity.class);
        ListView list = (ListView) news.findViewById(R.id.lstNews);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is the second article, and clicking it must load that article's link into the
        // now-visible WebView.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Local Team Wins the Championship", text(row, R.id.lblTitle));
        assertEquals("A late goal settled the final in front of a full stadium.", text(row, R.id.lblDescription));
        list.performItemClick(row, 1, 1);
        WebView web = (WebView) news.findViewById(R.id.webBrowser);
        assertEquals("https://news.example/2026/championship", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(before + 1, Games.Achievements.getSteps("news_anchor"));
    }

    @Test
    public void serverDownWeatherClosesAndNewsToasts() throws Exception {
        // Stopping the server before any request makes every call fail as if there were no
        // connection.
        server.stop();
        Intent london = new Intent(RuntimeEnvironment.getApplication(), WeatherActivity.class).putExtra("loc", "london");
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, london).setup().get();
        // With the "loc" extra the weather screen fetches at once and, on failure, toasts and
        // finishes itself.
        waitFor(weather::isFinishing);
        assertEquals("No Internet connection?", ShadowToast.getTextOfLatestToast());

        MainActivity main = main();
        say(main, "What is the latest news");
        waitForStart(main);
        // News still opens its screen on failure; the main screen shows a failure phrase and the
        // news screen then toasts.
        assertFailed(main);
        open(main, NewsActivity.class);
        waitFor(() -> "No Internet connection? Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void assertFailed(MainActivity main) {
        // Any of the three phrases is accepted, since the app may show any one of them for a
        // failed command.
        assertTrue(Arrays.asList("Oops .. Didn't happen", "Uh oh ... Can't do that now", "Sorry about that .. Didn't happen right ?")
                .contains(text(main, R.id.lblFeedback)));
    }

    @Test
    public void findOpensTheMapAtTheCurrentLocation() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Find reads the location manager's last known GPS fix rather than CurrentLocation, so the
        // map query is centred at 51.5,-0.12.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(51.5, -0.12));
        MainActivity main = main();
        say(main, "Find coffee");
        assertEquals("geo:51.5,-0.12?q=coffee", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void navigateGoesToTheNearestResultOrFails() throws Exception {
        Application.CurrentLocation = at(51.5, -0.12);
        MainActivity main = main();
        say(main, "Navigate to the museum");
        waitForStart(main);
        // The museum search near the user leads to navigation to the first result's coordinates.
        assertEquals("google.navigation:q=51.5194,-0.127", shadowOf(main).getNextStartedActivity().getDataString());

        say(main, "Navigate to the zoo");
        // The zoo search gets no usable result, so the test waits for the "Navigating .." text to
        // change, then expects a failure phrase and no started activity.
        waitFor(() -> !text(main, R.id.lblFeedback).equals("Navigating .."));
        assertFailed(main);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void navigateFromTheWidgetOpensNavigation() throws Exception {
        Application.CurrentLocation = at(51.5, -0.12);
        // The service creates its own recogniser, so the test hears through the latest one made.
        // Since there is no activity, the navigation intent is started from the application
        // context and checked there.
        Robolectric.buildService(BackgroundListenerService.class).create().startCommand(0, 1);
        MainActivityTest.hear(ShadowSpeechRecognizer.getLatestSpeechRecognizer(), "navigate to the museum");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        assertEquals("google.navigation:q=51.5194,-0.127", app.getNextStartedActivity().getDataString());
    }

    @Test
    public void cloudVoiceAnswersElseSearchOrNotUnderstood() {
        MainActivity main = main();
        say(main, "Tell me a joke");
        // A CloudVoice answer is shown as feedback. A question with no answer goes to the search
        // screen with the text lowercased and spaces encoded as %20, and a request with neither
        // ends in the not-understood reply.
        assertEquals("Why did the robot go on holiday? It needed to recharge its batteries.", text(main, R.id.lblFeedback));

        say(main, "Who painted the Mona Lisa");
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("https://www.google.com/search?q=who%20painted%20the%20mona%20lisa", search.getStringExtra("url"));

        say(main, "Sing me a song");
        assertEquals("Sorry, I didn't understand what you said", text(main, R.id.lblFeedback));
    }
}
