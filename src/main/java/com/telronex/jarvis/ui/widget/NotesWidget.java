package com.telronex.jarvis.ui.widget;

import android.appwidget.AppWidgetProvider;

public class NotesWidget extends AppWidgetProvider {
}
