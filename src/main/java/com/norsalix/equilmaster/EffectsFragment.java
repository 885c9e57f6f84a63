/*
 * Drives the effects page: four knobs set audio effects and a fifth sets the music stream volume.
 * Each CircularSeekBar reports to onProgressChanged, which switches on the view id, applies the
 * value and turns the matching CircularSeekBarView by a fixed factor of the progress. Bass and
 * treble write band levels on the equalizer held by EqualizerFragment, balance scales the channels
 * of MusicService's player, and the virtualizer knob sets a Virtualizer's strength. The balance
 * position and MainActivity.volume outlive the view and are applied again in onActivityCreated,
 * onPause and onResume. An options button builds a dialog whose buttons open web pages or close
 * it.
 */
package com.norsalix.equilmaster;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.devadvance.circularseekbar.CircularSeekBar;
import com.devadvance.circularseekbar.CircularSeekBar.OnCircularSeekBarChangeListener;
import com.devadvance.circularseekbar.CircularSeekBarView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)  
public class EffectsFragment extends Fragment implements
		OnCircularSeekBarChangeListener {

	Button rate,more,exit,addbtn,morebtn;
	Dialog dialog;
	
	ImageView giftB;
	Spinner reverb_list;
	/**
	 * Static, so the last created instance's manager and volume views are what every instance
	 * reads.
	 */
	static AudioManager audioManager;
	static CircularSeekBar vol_boost;
	CircularSeekBar bass,balance,trebel,virtualizer;
	static CircularSeekBarView vol_boost_bar;
	CircularSeekBarView bass_bar,balance_bar,trebel_bar, virtualizer_bar;
	Typeface tf;
	/**
	 * Balance knob position, 0 to 100, starting centred at 50; static so a view made again
	 * restores it.
	 */
	static float progress = 50f,left, right,trebelProgress,bassProgress;
	/**
	 * Frequencies in milliHertz, the unit Equalizer.getBand takes; only index 1 is read here.
	 */
	int[] Frequency={31500,63000,125000,250000,500000,1000000,2000000,4000000,8000000,16000000}; 
	
	PresetReverb preset_reverb;
	Virtualizer virtualizerEffect;
	/**
	 * Lowest band level in millibels, the base that the bass and treble progress is added to.
	 */
	short minEQLevel;
	short maxEQLevel;
	short band;
	Animation anim;

	/**
	 * Turns each indicator by the same factor onProgressChanged uses, so after a restart it
	 * matches its knob; bass progress 1100 gives 200 degrees.
	 */
	public void onStart()
	{super.onStart();

	bass_bar.setRotation(bass.getProgress() / 5.5f);
	trebel_bar.setRotation(trebel.getProgress() / 5.5f);
	virtualizer_bar.setRotation(virtualizer.getProgress() / 3.83f);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState) {

		// With no parent the fragment is not placed in a layout, so no view is made.
		if (container == null) {
			return null;
		}
		return inflater.inflate(
				R.layout.fragment_effects, container, false);

		}
	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);

		// Needs the equalizer to exist already; read before any knob can fire so bass and treble
		// have their base.
		minEQLevel = EqualizerFragment.mEqualizer.getBandLevelRange()[0]; 
		maxEQLevel = EqualizerFragment.mEqualizer.getBandLevelRange()[1];
		
		bass = (CircularSeekBar) getView().findViewById(R.id.bass_boost);
		bass.setOnSeekBarChangeListener(this);
		
		trebel = (CircularSeekBar) getView().findViewById(R.id.trebel);
		trebel.setOnSeekBarChangeListener(this);
		
		balance = (CircularSeekBar) getView().findViewById(R.id.balance);
		balance.setOnSeekBarChangeListener(this);
		
		virtualizer = (CircularSeekBar) getView().findViewById(R.id.virtualizer);
		virtualizer.setOnSeekBarChangeListener(this);
		

		// Priority 0 on audio session 0, the global output mix, so the effect applies to all
		// playback. One per fragment: a view made again keeps it, and onDestroy releases it.
		if (virtualizerEffect == null)
			virtualizerEffect = new Virtualizer(0, 0);		
		virtualizerEffect.setEnabled(true);
		
		
		// Font is loaded from assets and used only for the two balance labels.
		tf=Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fontface_bolditalic.ttf");
	
		TextView balanceLeft = (TextView) getView().findViewById(R.id.balance_left);
		TextView balanceRight = (TextView) getView().findViewById(R.id.balance_right);
		balanceLeft.setTypeface(tf);
		balanceRight.setTypeface(tf);		
		vol_boost = (CircularSeekBar) getView().findViewById(R.id.volume);

	 audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
       // Max is set first so the knob spans the stream's own 0..max volume steps.
       vol_boost.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
       vol_boost.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
       vol_boost.setOnSeekBarChangeListener(this);

		vol_boost_bar = (CircularSeekBarView) getView().findViewById(R.id.volume_bar);
		
		bass_bar = (CircularSeekBarView) getView().findViewById(R.id.bass_boost_bar);
		trebel_bar = (CircularSeekBarView) getView().findViewById(R.id.trebel_bar);
		
		balance_bar = (CircularSeekBarView) getView().findViewById(R.id.balance_bar);
		 
		virtualizer_bar = (CircularSeekBarView) getView().findViewById(R.id.virtualizer_bar);
		  
		morebtn=(Button) getView().findViewById(R.id.optionbtn);
		// Builds a new dialog on each click before showing it.
		morebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogFunction();
				dialog.show();
			}
		});

		// Taken from the system so the knob starts at the real current volume.
		MainActivity.volume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

       balance.setProgress((int)progress);
       // Same mapping as progress * 2.7 in onProgressChanged: 50 gives 135 degrees.
       balance_bar.setRotation((progress / 50f) * 135f);
       vol_boost.setProgress(MainActivity.volume);
       // 17.5 degrees per volume step, so step 15 gives 262.5 degrees.
       vol_boost_bar.setRotation((vol_boost.getProgress()) * 17.5f);
       
       invalidate_all();
	}

	@SuppressLint("NewApi")
	public void onProgressChanged(CircularSeekBar circularseekBar,
			int progress, boolean fromUser) {
		
		switch (circularseekBar.getId()) {

		case R.id.volume:

			// Flags 0 change the volume without showing system UI or playing a sound.
			audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, progress, 0);			
			vol_boost_bar.setRotation(progress * 17.5f);			
			vol_boost_bar.invalidate();
			// Stored so onPause and onResume can put the knob back to this step.
			MainActivity.volume=progress;
			break;

		case R.id.bass_boost:

			// Progress 0 sets the 63 Hz band to its lowest level. If the range starts at -1500 mB,
			// progress 1500 gives 0 mB.
			EqualizerFragment.mEqualizer.setBandLevel(EqualizerFragment.mEqualizer.getBand(Frequency[1]), (short) (minEQLevel+(progress)));
			bass_bar.setRotation((progress)/(5.5f));
			bass_bar.invalidate();
			break;

		case R.id.trebel:

			// Band 4 follows the knob from the range minimum; band 3 moves at three quarters the
			// rate from -1500, so progress 2000 gives 0 and progress 0 gives -1500. Bands 0 to 2
			// are set flat to 0 each time.
			EqualizerFragment.mEqualizer.setBandLevel((short)4, (short) (minEQLevel+(progress) ));
			EqualizerFragment.mEqualizer.setBandLevel((short)3,(short) ((progress*0.75)-1500));
			EqualizerFragment.mEqualizer.setBandLevel((short)2,(short) 0);
			EqualizerFragment.mEqualizer.setBandLevel((short)1, (short) 0);
			EqualizerFragment.mEqualizer.setBandLevel((short)0, (short) 0);
			trebel_bar.setRotation((progress)/(5.5f));
			trebel_bar.invalidate();
			break;
		case R.id.balance:
			
			
			// The parameter hides the static field, so the class name is needed to store the
			// position for restore.
			EffectsFragment.progress=progress;

			
			// At or below centre only the right channel is lowered: 25 gives right 0.5 with left
			// at 1.0. With no player the position is still stored.
			if(progress<=50){
				
					if(MusicService.mPlayer!=null)
				{
					right= progress/50f;
		            MusicService.mPlayer.setVolume(1.0f, right);
	
		            Log.e("", "right  "+right);
				}
			}
			else
			{
				if(MusicService.mPlayer!=null)
	            {	
					// Above centre only the left channel is lowered: 75 gives left 0.5, and 100
					// gives 0.
					left= 1 - (float) (progress - 50)/50;
		            MusicService.mPlayer.setVolume(left, 1.0f);
					Log.e("", "left  "+left);
					
	            }
			}

			balance_bar.setRotation((float) ((progress*2.7)));
        	balance_bar.invalidate();
			break;

		case R.id.virtualizer:
			
			// Strength is cast to short for the Virtualizer API, whose range runs 0 to 1000; 1000
			// turns the indicator about 261 degrees.
			virtualizerEffect.setStrength((short)progress);
			virtualizer_bar.setRotation((progress)/3.83f);
			virtualizer_bar.invalidate();
			break;
			
		}
	}

	public void onStopTrackingTouch(CircularSeekBar seekBar) {
		
	}

	public void onStartTrackingTouch(CircularSeekBar seekBar) {
		
	}
	    
	    /**
	     * Redraws every knob and indicator after progress or rotation was set in code.
	     */
	    void invalidate_all()
	    {
			balance.invalidate();
			balance_bar.invalidate();
			trebel_bar.invalidate();
			trebel.invalidate();
			bass_bar.invalidate();
			bass.invalidate();
			virtualizer.invalidate();
			virtualizer_bar.invalidate();
			vol_boost.invalidate();
			vol_boost_bar.invalidate();
	    	
	    }
	    @Override
		public void onPause() {
			super.onPause();	
			
			Log.e("","on pause effects");

			// Resyncs the volume knob and its 17.5-degree-per-step indicator from the last stored
			// volume.
			vol_boost.setProgress(MainActivity.volume);
			vol_boost_bar.setRotation((vol_boost.getProgress()) * 17.5f);
			invalidate_all();
		}

			public void onResume()
			{
				super.onResume();

				vol_boost.setProgress(MainActivity.volume);
				vol_boost_bar.setRotation((vol_boost.getProgress()) * 17.5f);
			}
			@Override
			public void onDestroy() {
				super.onDestroy();
				// Frees the effect made in onActivityCreated.
				virtualizerEffect.release();
			}
			public void dialogFunction() {
				// Each call replaces the dialog field, so the listeners below attach to the newest
				// dialog.
				dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Colour 0 is fully transparent, so only the layout's own drawing shows.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				dialog.setContentView(R.layout.dialog);
				// Must follow setContentView, since the buttons are looked up inside the dialog's
				// content.
				dialoginit();

				anim = AnimationUtils.loadAnimation(getActivity(), R.anim.star);
				addbtn.startAnimation(anim);
				rate.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
							// Opens the app's listing page in whatever handles the web address.
							Intent rate =new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.norsalix.equilmaster"));
							startActivity(rate);
					}

				});
				more.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
							Intent moreApps =new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
							startActivity(moreApps);
					}

				});
				exit.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}

				});

				addbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent paidApp = new Intent(Intent.ACTION_VIEW, Uri.parse(
								"https://play.google.com/store/apps/details?id=com.player.music.equalizer"));
						startActivity(paidApp);

					}
				});

			}
			/**
			 * Reads the key event extra; returns when there is none, and otherwise only logs
			 * whether volume up or down was pressed.
			 */
			public BroadcastReceiver MediaButton_Receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					KeyEvent event = intent
							.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
					if (event == null) {
						Log.e("", "VOLUME_DOWN Pressedkjhsjhskjdfhj");
						return;
					}
					int keyCode = event.getKeyCode();
					if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
						Log.e("", "VOLUME_DOWN Pressed");
					}
					if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
						Log.e("", "VOLUME_Up Pressed");
					}
				}
			};
			/**
			 * Fills the four button fields from the dialog; each is null if the dialog layout
			 * lacks that id.
			 */
			public void dialoginit() {

				rate = (Button) dialog.findViewById(R.id.rate);
				more = (Button) dialog.findViewById(R.id.more);
				exit = (Button) dialog.findViewById(R.id.exit);
				addbtn = (Button) dialog.findViewById(R.id.btnpaidapp);

			}

			}
