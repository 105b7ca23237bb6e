/*
 * Plays a timed, narrated slideshow that needs no user input. onCreate queues one delayed task per
 * dialogue entry on a main-thread Handler. Each task optionally starts a clip and calls cycle to
 * show the next slide and hint. The arrays are read by position, so their lengths must line up:
 * twelve audio and delay entries drive twelve cycle calls, eleven slides use the first eleven
 * calls, and the twelfth finishes the tutorial. Every exit path goes through finish, which cancels
 * pending steps and releases the clip.
 */
package com.telronex.jarvis.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.telronex.jarvis.Application;
import com.telronex.jarvis.MainActivity;
import com.telronex.jarvis.R;

import operations.device.PhoneLock;
import operations.device.audio.Audio;
import operations.utils.Log;

public class TutorialActivity extends ActionBarActivity {

	Button buttonNext;

	TextView hint;

	ImageSwitcher imageSwitcher;

	Animation slide_in_left, slide_out_right;

	Handler handler;

	PhoneLock lock;

	/**
	 * Indexed in lockstep by step: audio 0 is a silent step and slide 0 keeps the current image.
	 * Delays are gaps from the previous step, so steps fire at 0, 3000, 9000 and 12000 ms and so
	 * on, up to 34500 ms for the last.
	 */
	int imageResources[] = {R.drawable.tut_1, 0,
			R.drawable.tut_2,
			R.drawable.tut_3,
			R.drawable.tut_4,
			R.drawable.tut_5,
			R.drawable.tut_6,
			R.drawable.tut_7, 
			R.drawable.tut_8,
			R.drawable.tut_9,
			R.drawable.tut_10
	}, audioResources[] = {
			R.raw.dialogue_1,
			R.raw.dialogue_2,
			R.raw.dialogue_3,
			R.raw.dialogue_4,
			0,
			0,
			R.raw.dialogue_5,
			R.raw.dialogue_6,
			0,
			R.raw.dialogue_7,
			0,
			R.raw.dialogue_8
	}, delay[] = {0, 3000, 6000, 3000, 1500, 1500, 2500,4000,3000, 3000,3000, 4000};

	/**
	 * An empty hint leaves the previous text showing; the last entry is never read, since the
	 * twelfth step takes the completion branch.
	 */
	String hints[] = {"You can Tap on the chip to begin a conversation",
			"",
			"Periodic weather updates",
			"Control media",
			"",
			"",
			"People based reminders",
			"Voice notifications",
			"Battery, News & Weather updates",
			"News updates",
			"Thank you for downloading",
			""};

	/**
	 * curIndex is the next slide to show; audioIndex only pairs each audio entry with its delay
	 * while scheduling.
	 */
	int curIndex = 0, audioIndex = 0;

	MediaPlayer player = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_turorial);

		try {
			if(getSupportActionBar() != null)
				getSupportActionBar().hide();
		} catch (Exception ex){}

		lock = new PhoneLock(this);
		lock.WakePhone();

		buttonNext = (Button) findViewById(R.id.next);
		imageSwitcher = (ImageSwitcher) findViewById(R.id.imgSwitcher);
		hint = (TextView) findViewById(R.id.lblHint);

		slide_in_left = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_in_left);
		slide_out_right = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_out_right);

		imageSwitcher.setInAnimation(slide_in_left);
		imageSwitcher.setOutAnimation(slide_out_right);

		imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

			public View makeView() {
				ImageView imageView = new ImageView(TutorialActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(params);
				return imageView;
			}
		});

		Audio.Background(getApplicationContext());

		curIndex = 0;
		int total = 0;

		// Shows the first slide at once; the step at 0 ms sets it again.
		imageSwitcher.setImageResource(imageResources[curIndex]);

		handler = new Handler(getMainLooper());

		// Schedule each tutorial step: play its dialogue (if any) and advance the slide
		for(final int dialogue : audioResources){
			// Running sum, because postDelayed measures each delay from now rather than from the
			// previous step.
			total += delay[audioIndex];
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(dialogue != 0)
						player = Audio.Foreground(getApplicationContext(), dialogue);
					cycle();
				}
			}, total);
			audioIndex++;
		}

		buttonNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
				finish();
			}
		});
	}

	/**
	 * One step per call. The twelfth call finds curIndex 11, equal to the slide count, stores the
	 * "tutorial" flag and offers the button.
	 */
	private void cycle(){
		if (curIndex >= imageResources.length) {
			Application.getSettings(getApplicationContext()).edit().putBoolean("tutorial", true).commit();
			buttonNext.setVisibility(View.VISIBLE);
			buttonNext.setText("Ready!");
			// Counterpart to WakePhone() in onCreate; onDestroy also releases it when the tutorial closes early.
			lock.LetPhone();
		}
		else{
			Log.v("Image tag", Integer.toString(curIndex));
			if(!hints[curIndex].equals(""))
				hint.setText(hints[curIndex]);
			int image = imageResources[curIndex++];
			if(image != 0)
				imageSwitcher.setImageResource(image);
		}
	}

	Receiver closure;

	@Override
	protected void onPause() {
		// Leaving the foreground ends the tutorial outright, running the cleanup in finish.
		finish();
		super.onPause();
	}

	@Override
	protected void onStart() {
		// The null check keeps a restart from registering a second receiver.
		if(closure == null)
			registerReceiver(
					closure = new Receiver(),
					new IntentFilter(){{addAction("com.telronex.call_done");}}
					);
		super.onStart();
	}

	class Receiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// closure stays set after this, so the later unregister in onDestroy throws and its
			// try swallows it.
			unregisterReceiver(closure);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		try{if(closure != null) unregisterReceiver(closure);}catch(Exception ex){}
		lock.LetPhone();
		super.onDestroy();
	}

	@Override
	public void finish(){
		Audio.Background(null);
		// Dropping every queued step keeps later cycle calls off a finishing activity.
		handler.removeCallbacksAndMessages(null);
		if(player != null){
			// stop can throw IllegalStateException when the player is not playing; release still
			// runs.
			try {player.stop(); player.reset(); }catch (IllegalStateException ex) {}
			player.release();
			player = null;
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// finish runs first so audio and pending steps are cleared before the default back
		// handling.
		finish();
		super.onBackPressed();
	}
}
