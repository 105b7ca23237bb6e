/*
 * Home-screen widget whose panel, when tapped, broadcasts the quickaccess action back to this
 * provider. onUpdate redraws each widget id through updateAppWidget, which sets the click intent
 * and a label chosen from the service_through and data settings. On the quickaccess broadcast,
 * onReceive relabels every instance with a prompt, reattaches the click intent and starts
 * BackgroundListenerService. Other actions fall through to the standard provider dispatch in
 * super.
 */
package com.telronex.jarvis.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.R;

import operations.device.BackgroundListenerService;

/**
 * Implementation of App Widget functionality.
 */
public class QuickActivation extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            updateAppWidget(context, appWidgetManager, appWidgetId);

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.telronex.jarvis.quickaccess")) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_quick_activation);
            views.setTextViewText(R.id.quickAccessText, "Say command after beep ..");
            // These views replace the widget's, so they carry the same click intent again.
            views.setOnClickPendingIntent(R.id.clickablePanel, PendingIntent.getBroadcast(context, 0, intent, 0));
            // Naming the provider component updates all of its widget instances at once rather
            // than a single id.
            ComponentName me = new ComponentName(context, QuickActivation.class);
            AppWidgetManager.getInstance(context).updateAppWidget(me, views);

            context.startService(new Intent(context, BackgroundListenerService.class));
        }
        // Runs for every action, so standard widget broadcasts still reach onUpdate, onEnabled and
        // onDisabled.
        super.onReceive (context, intent);
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    static void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {

        // Construct the RemoteViews object
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_quick_activation);
        Intent intent = new Intent(context, QuickActivation.class);
        // This explicit component plus this action is what onReceive matches before it starts
        // listening.
        intent.setAction("com.telronex.jarvis.quickaccess");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.clickablePanel, pendingIntent);

        // With service_through off, the label is always the default prompt, whatever data holds.
        if(Application.getSettings(context).getBoolean("service_through", false)) {
            String sharedData = Application.getSettings(context).getString("data", "Tap here to activate ..");
            if (sharedData.contains("finished#")) {
                // Shows the part after the first '#', so "finished#Call placed" gives "Call
                // placed".
                views.setTextViewText(R.id.quickAccessText, sharedData.split("#")[1]);
                // The Handler binds to the calling thread's looper. After 2000 ms it resets both
                // the stored data and the label, so the finished message shows only briefly.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Application.getSettings(context).edit().putString("data", "Tap here to activate ..").commit();
                        views.setTextViewText(R.id.quickAccessText, "Tap here to activate ..");
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    }
                }, 2000);
            } else {
                views.setTextViewText(R.id.quickAccessText, sharedData);
            }
        }
        else
            views.setTextViewText(R.id.quickAccessText, "Tap here to activate ..");


        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
