package com.telronex.jarvis.ui;

import android.support.v7.app.ActionBarActivity;

public class FacebookPoster extends ActionBarActivity {
}
