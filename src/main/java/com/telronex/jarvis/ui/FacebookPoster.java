/*
 * Lets the user edit spoken text before posting it. The text arrives as the "payload" extra and
 * fills the edit field; Post sends the edited text as a plain-text share aimed at the package in
 * FACEBOOK_PACKAGE, or opens a chooser when nothing in that package can take it.
 */
package com.telronex.jarvis.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;

import com.telronex.jarvis.R;

/**
 * Shows the spoken "payload" for editing; Post hands it to the Facebook app, or to a chooser when
 * that app is not installed.
 */
public class FacebookPoster extends ActionBarActivity {

    /**
     * Restricts the share intent to this package.
     */
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_poster);
        final EditText txtPost = (EditText) findViewById(R.id.txtPost);
        txtPost.setText(getIntent().getStringExtra("payload"));

        findViewById(R.id.btnPost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, txtPost.getText().toString());
                // Restricting the intent to the package skips the chooser when that app is
                // installed.
                share.setPackage(FACEBOOK_PACKAGE);
                // When no activity in that package resolves, the restriction is cleared so the
                // chooser lists every app that accepts plain text, and startActivity never
                // receives an intent that resolves to nothing.
                if (share.resolveActivity(getPackageManager()) == null) {
                    share.setPackage(null);
                    share = Intent.createChooser(share, "Post with");
                }
                startActivity(share);
            }
        });
    }
}
