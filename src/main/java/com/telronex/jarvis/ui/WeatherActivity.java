/*
 * Shows current weather for a place. onCreate resolves the place from the "loc" extra, then the
 * device's current location, then the saved "weather_loc" setting, and asks through a popup only
 * when all are empty. getWeather fetches the report on a background thread with a Retrofit client.
 * Back on the UI thread it fills the icon and labels, or shows a toast and closes on any failure.
 * A "com.telronex.call_done" broadcast also closes the screen, and finish plays the exit animation
 * that matches the entry one.
 */
package com.telronex.jarvis.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.R;
import com.telronex.jarvis.adapters.PlacesAutoCompleteAdapter;

import operations.rest.models.Weather;
import operations.rest.sources.IWeather;
import operations.utils.Log;

import retrofit.RestAdapter;

public class WeatherActivity extends ActionBarActivity implements AdapterView.OnItemClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.up_from_bottom, 0);
        setContentView(R.layout.activity_weather);

        try {
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();
        } catch (Exception ex) {}

        String location = getIntent().getStringExtra("loc");
        String unit = getIntent().getStringExtra("unit");

        // With these defaults, onCreate never hands getWeather a null location or unit.
        if(location == null)
            location = "";

        if(unit == null)
            unit = "imperial";

        // "-1" means: use the current device location
        if(location.equals(""))
            if(Application.CurrentLocation != null)
                location = "-1";
            else
                location = Application.getSettings(getApplicationContext()).getString("weather_loc", "");

        // Still empty only when there is no extra, no current location and no saved place.
        if(location.equals("")){
            showPopUp();
        }
        else
            getWeather(location, unit);

        Application.getAds(this, View.GONE);
    }

    Receiver closure;

    /**
     * Builds the place prompt. Confirming saves the typed text as "weather_loc", so later launches
     * without "loc" skip the popup, and then fetches weather for it. Cancelling closes the
     * activity, since there is nothing to show.
     */
    private void showPopUp(){
        AlertDialog.Builder popupBuilder=new AlertDialog.Builder(this);
        popupBuilder.setTitle("");
        View popupLayout = getLayoutInflater().inflate(R.layout.popup, null);
        popupBuilder.setView(popupLayout);
        final AlertDialog popupDialog=popupBuilder.create();
        popupDialog.show();

        final AutoCompleteTextView auto = (AutoCompleteTextView) popupLayout.findViewById(R.id.txtAutocomplete);

        // Suggestions come from the places adapter; confirm reads whatever text the field holds.
        auto.setAdapter(new PlacesAutoCompleteAdapter(getApplicationContext(), R.layout.list_item));
        auto.setOnItemClickListener(this);

        popupLayout.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application.getSettings(getApplicationContext()).edit().putString("weather_loc", auto.getText().toString())
                        .commit();
                // A missing unit falls back to imperial, as in onCreate.
                getWeather(auto.getText().toString(), getIntent().hasExtra("unit") ? getIntent().getStringExtra("unit") : "imperial");
                popupDialog.dismiss();
            }
        });

        popupLayout.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
                finish();
            }
        });

    }

    /**
     * The request runs in doInBackground and views are touched only in onPostExecute. The two
     * share the reply through the task's result field.
     */
    private void getWeather(final String location, final String units){
        new AsyncTask<Integer, Integer, Integer>(){

            Weather result;

            @Override
            protected Integer doInBackground(Integer... integers) {
                String procUnits;
                // Null units request metric, matching the label choice in onPostExecute.
                if(units == null)
                    procUnits = "metric";
                else
                    procUnits = units;
                // The "api_host" setting overrides the endpoint; without it the built-in default
                // host is used.
                IWeather weather = new RestAdapter.Builder().setEndpoint(Application.getSettings(getApplicationContext()).getString("api_host", "http://api.openweathermap.org")).build().create(IWeather.class);
                try {
                    // For "-1" the coordinates are read here. If CurrentLocation is null by now,
                    // the exception is caught like a network failure and the status is 0.
                    if(location.equals("-1"))
                        result = weather.fetchWeather(Application.CurrentLocation.getLatitude(), Application.CurrentLocation.getLongitude(), procUnits);
                    else
                        result = weather.fetchWeather(location, procUnits);

                    return 1;
                }catch (Exception ex) {
                    Log.e("Weather", ex.getMessage());
                    return 0;
                }

            }

            @Override
            protected void onPostExecute(Integer status) {
                // Status 0 and a null body both end in a toast and finish. On success, metric or
                // null units label the temperature "O", and any other unit, such as "imperial",
                // labels it "F".
                if(status == 0 || result == null){
                    error();
                    finish();
                    return;
                }

                // An empty weather list is rejected because the icon and status below read its
                // first element.
                if(result.getWeather() == null || result.getWeather().isEmpty()) {
                    error();
                    finish();
                    return;
                }

                // Icon drawables are named "w" plus the icon code from the response. An unmatched
                // name is swallowed and the layout's image stays.
                try {
                    ((ImageView) findViewById(R.id.weatherImage)).setImageResource(getResources()
                            .getIdentifier("w" + result.getWeather().get(0).getIcon(), "drawable", getPackageName()));
                } catch (Exception exc) {}
                ((TextView) findViewById(R.id.lblUnit)).setText((units == null || units.equals("metric"))?"O":"F");
                ((TextView) findViewById(R.id.lblTemp)).setText(Integer.toString(result.getMain().getTemp()));
                ((TextView) findViewById(R.id.lblStatus)).setText(result.getWeather().get(0).getDescription());
                ((TextView) findViewById(R.id.lblLocation)).setText(result.getName() + ", " + result.getSys().getCountry());
            }
        }.execute(0);
    }

    @Override
    protected void onStart() {
        if(closure == null)
            registerReceiver(
                    closure = new Receiver(),
                    new IntentFilter(){{addAction("com.telronex.call_done");}}
            );
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Wrapped in try because the receiver may already have unregistered itself, which makes
        // this call throw.
        try{if(closure != null) unregisterReceiver(closure);}catch(Exception ex){}
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The transition is set right after finish so it replaces the default close animation.
        super.finish();
        overridePendingTransition(0, R.anim.hide_from_top);
    }

    private void error(){
        // Posts the toast to the UI thread, so this can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "No Internet connection?", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Picking a suggestion needs nothing more; the confirm button reads the field's text.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {}

    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters before closing. closure stays set, so onDestroy's later unregister is
            // guarded.
            unregisterReceiver(closure);
            finish();
        }

    }
}
