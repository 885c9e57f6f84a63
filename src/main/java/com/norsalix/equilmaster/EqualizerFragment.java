/*
 * Hosts a music player screen with a five-band equalizer, a song list read from the MediaStore and
 * a preset-save dialog. Each band bar's progress is offset by minEQLevel and written to one static
 * Equalizer. Clicks on the song list, the play, next and previous buttons set the static AudioFile
 * fields and call the bound MusicService, then draw the album art as a circle over the cover view.
 * The arrays musicTitle, musicArtist, musicPath and albumid_arr are filled together from one
 * cursor, so they share one index. A Handler-driven Updater refreshes time, progress and play
 * state between onStart and onStop.
 */
package com.norsalix.equilmaster;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VerticalSeekBar;

import com.devadvance.circularseekbar.CircularSeekBar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Registered as the change listener of all five band bars, so one onProgressChanged handles every
 * band by switching on the bar's id.
 */
public class EqualizerFragment extends Fragment implements OnSeekBarChangeListener{
	/**
	 * Repeat and shuffle as 0/1 ints that follow isRepeat and isShuffle; both click handlers reset
	 * the other flag, so at most one is 1 at a time.
	 */
	public  static int rpt=0,shffl=0;
	static Bitmap[] img;
	static ImageView cd_coverImage;
	static int w_c1,h_c1;
	VerticalSeekBar bar1,bar2,bar3,bar4,bar5;
	/**
	 * One Equalizer shared by every instance, made with priority 0 on audio session 0, which the
	 * Android API treats as the global output mix.
	 */
	static Equalizer mEqualizer=new Equalizer(0, 0);
	/**
	 * Level range read from the equalizer in millibels; each bar's progress is the band level
	 * minus minEQLevel.
	 */
	short band, minEQLevel, maxEQLevel;
	TextView centerDb,maxDb,minDb,tv1,tv2,tv3,tv4,tv5,start_Time,final_Time,songsName;
	RotateAnimation ranim1;
	private boolean isShuffle = false;
	private boolean isRepeat = false;
	Typeface tt;
	ImageView playbtn, nextbtn,prevbtn,repeat,shuffle,openlist,left,right,songicon,giftBB,custom_preset;
	CircularSeekBar seekbar;
	RelativeLayout lay_scroll;
	DBAdapter db;
	
	//for songlist
	
	String[] musicPath,musicTitle,musicArtist;
	/**
	 * Album ids appended in cursor order, so index i belongs to the same song as musicTitle[i].
	 */
	public static ArrayList<Long> albumids;
	int Position,count;
	Cursor cursor;
	ListView music_list;
	/**
	 * Array copy of albumids, indexed by list position or mService.currentIndex when album art is
	 * looked up.
	 */
	static Long[] albumid_arr;
	LinearLayout main,songs_list;
	Button back;
	ListView lv;
	
	Dialog dial;
	/**
	 * Starts as a directly constructed MusicService; onServiceConnected replaces it with the bound
	 * instance and onServiceDisconnected sets it to null.
	 */
	MusicService mService = null;
	SeekBar move;

	static {
		// Enabled once, when the class loads, so band levels set later take effect on output.
		mEqualizer.setEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState) {

		// With no parent container there is no view to inflate, and getView() stays null for the
		// rest of the lifecycle.
		if (container == null) {
			return null;
		}
		return inflater.inflate(R.layout.equalizer_fragment,container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mService = new MusicService();
		tt=Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fontface_bolditalic.ttf");
		db=new DBAdapter(getActivity());
		
			cd_coverImage = (ImageView)getView().findViewById(R.id.roundImage_CD);
			start_Time=(TextView) getView(). findViewById(R.id.starttime);
			final_Time=(TextView) getView().findViewById(R.id.totaltime);
			playbtn = (ImageView) getView().findViewById(R.id.play);
			tv1=(TextView) getView().findViewById(R.id.tv1);
			tv2=(TextView) getView().findViewById(R.id.tv2);
			tv3=(TextView) getView().findViewById(R.id.tv3);
			tv4=(TextView) getView().findViewById(R.id.tv4);
			tv5=(TextView) getView().findViewById(R.id.tv5);
			tv1.setTypeface(tt);
			tv2.setTypeface(tt);
			tv3.setTypeface(tt);
			tv4.setTypeface(tt);
			tv5.setTypeface(tt);
			nextbtn=(ImageView) getView().findViewById(R.id.next);
			prevbtn=(ImageView) getView().findViewById(R.id.prev);
			repeat=(ImageView) getView().findViewById(R.id.repeat);
			shuffle=(ImageView) getView().findViewById(R.id.shuffel);
			main=(LinearLayout) getView().findViewById(R.id.musiclayout);
			songs_list=(LinearLayout) getView().findViewById(R.id.songslist);
			openlist=(ImageView) getView().findViewById(R.id.songlist);
			giftBB=(ImageView) getView().findViewById(R.id.giftB);
			songsName=(TextView) getView().findViewById(R.id.songname);
			custom_preset=(ImageView) getView().findViewById(R.id.custom);
			start_Time.setTypeface(tt);
			final_Time.setTypeface(tt);
			songsName.setTypeface(tt);
			seekbar=(CircularSeekBar) getView().findViewById(R.id.timebar);	
			
			//density
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			
			// depending upon screen type
			final int screenSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

			Log.e("screen", screenSize+"");

			switch (screenSize) {
			case Configuration.SCREENLAYOUT_SIZE_LARGE:

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 10, 0, 0);
				cd_coverImage.setLayoutParams(lp);
				
				break;
	
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:

				int apiVersion = android.os.Build.VERSION.SDK_INT;
				
				// On normal screens the margin applies only below KitKat; on newer versions the
				// layout's own params stay.
				if (apiVersion < Build.VERSION_CODES.KITKAT) {

					RelativeLayout.LayoutParams lp_new = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp_new.setMargins(0, 11, 0, 0);

					cd_coverImage.setLayoutParams(lp_new);

				}

				break;

			case Configuration.SCREENLAYOUT_SIZE_SMALL:

				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp1.setMargins(0, 10, 0, 0);
				cd_coverImage.setLayoutParams(lp1);

				break;

			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp2.setMargins(0, 10, 0, 0);

				// enlarge the circular seek bar container on extra large screens
				getView().findViewById(R.id.circularSeekbar_main_Layout).getLayoutParams().height = 300;
				getView().findViewById(R.id.circularSeekbar_main_Layout).getLayoutParams().width = 300;
				// Changing the height and width on the existing params object does not relayout by
				// itself, so requestLayout makes the 300-pixel size take effect.
				getView().findViewById(R.id.circularSeekbar_main_Layout).requestLayout();

				cd_coverImage.setLayoutParams(lp2);

				break;

			default:
				break;

			}
		
			seekbar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener(){
				public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
			       // Only drags by the user seek; the Updater's own setProgress calls come through
			       // with fromUser false and are ignored.
			       if(fromUser && mService != null)
			            mService.setPosition(progress);
				}
				@Override
				public void onStopTrackingTouch(CircularSeekBar seekBar) {
					
				}
				@Override
				public void onStartTrackingTouch(CircularSeekBar seekBar) {
					
				}
			});

			playbtn.setOnClickListener(playPauseListener);
			nextbtn.setOnClickListener(nextsongListener);
			prevbtn.setOnClickListener(prevsongListener);
			
			
			custom_preset.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialogFunction();
					dial.show();
				}
			});
			repeat.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					// Turning repeat on also clears shuffle and its icon; turning it off clears
					// both int flags.
					if (isRepeat)
					{
						isRepeat = false;
						rpt=0;
						shffl=0;
						repeat.setImageResource(R.drawable.repeat);
					} 
					else 
					{
						isRepeat = true;
						rpt=1;
						shffl=0;
						isShuffle = false;
						repeat.setImageResource(R.drawable.repeat_selected);
						shuffle.setImageResource(R.drawable.shuffle);
					}

				}

			});
			shuffle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Mirror of the repeat handler: turning shuffle on clears repeat and resets
					// its icon.
					if (isShuffle)
					{
						isShuffle = false;
						shffl=0;
						rpt=0;
						shuffle.setImageResource(R.drawable.shuffle);
					} else {
						isShuffle = true;
						shffl=1;
						rpt=0;
						isRepeat = false;
						shuffle.setImageResource(R.drawable.shuffle_selected);
						repeat.setImageResource(R.drawable.repeat);
					}

				}

			});


			// for songlist

			albumids = new ArrayList<Long>();
			// Sorted by title ascending, so list position i matches the i-th title-sorted row.
			String ORDER = android.provider.MediaStore.Audio.Media.TITLE + " ASC";
			cursor = getActivity().getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					null,null,null, ORDER);

			// All three arrays take the cursor's row count, and each row is written at its own
			// cursor position.
			musicPath = new String[cursor.getCount()];
			musicTitle = new String[cursor.getCount()];
			musicArtist = new String[cursor.getCount()];	
			count = cursor.getCount();

			cursor.moveToFirst();

			// Looked up once outside the loop; the other columns are resolved per row.
			int albmidint = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);	

			// iterate thru resultset
			if(count!=0){
				do
				{
					// Each array is indexed by cursor position, so entries for the same song line
					// up. albumids is appended in the same order.
					musicPath[cursor.getPosition()] = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					musicTitle[cursor.getPosition()] = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
					musicArtist[cursor.getPosition()] = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					Long albumId =cursor.getLong(albmidint);
					albumids.add(albumId);
				}
				while (cursor.moveToNext());
			}
			// For an empty library this gives a zero-length array.
			albumid_arr=albumids.toArray(new Long[albumids.size()]);

			MyAdapter arrayAdapter = new MyAdapter(getActivity(), R.layout.songlist_item, musicTitle,musicArtist); 

			// assign adapter to the song ListView
			music_list = (ListView) getView().findViewById(R.id.songs_list);
			// With no songs the list gets no adapter and shows nothing.
			if(musicTitle.length!= 0){
				music_list.setAdapter(arrayAdapter);
			}

			// Closed only after every row is copied into the arrays; the adapter reads the arrays,
			// not the cursor.
			cursor.close();
			music_list.setOnItemClickListener(new OnItemClickListener() {
				// The list position indexes mService.id_arr, mService.songs_arr and albumid_arr
				// together, so all three must share the list's title order. An out-of-range index
				// or a failed art load lands in the catch below.
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					Position=position;
					try {
						mService.currentIndex=position;
						// The static AudioFile id and name are set before processPlayNowRequest,
						// the same order all the play paths in this class use.
						AudioFile.id=mService.id_arr[position];
						AudioFile.song_name=mService.songs_arr[position];
						if (mService != null)
						{
							mService.processPlayNowRequest();
							// Decoded on every click so a fallback image exists when the album art
							// lookup fails.
							Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.player_defaulticon);
							Uri u=getImageUri(albumid_arr[position]);
							Bitmap bmp=null;
							try {
								// For an album without art this throws FileNotFoundException,
								// which leaves bmp null.
								bmp=MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), u);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							// fall back to the default icon when there is no album art
							if (bmp != null)
								cd_coverImage.setImageBitmap(getRoundedBitmap(bmp));
							else
							{	
								cd_coverImage.setImageBitmap(getRoundedBitmap(bitmap));

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			openlist.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Hides the player and gift button and shows the list and back button; back
					// reverses all of this except the gift button.
					main.setVisibility(View.GONE);
					songs_list.setVisibility(View.VISIBLE);
					openlist.setVisibility(View.GONE);
					giftBB.setVisibility(View.GONE);
					back.setVisibility(View.VISIBLE);
				}
			});

			//gift button
			giftBB.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent giftIntent = new Intent(getActivity(), Gift.class);
					startActivity(giftIntent);
				}
			});

			// Assigned after openlist's listener is set, which works because that listener reads
			// back only when clicked.
			back=(Button) getView().findViewById(R.id.backbtn);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					songs_list.setVisibility(View.GONE);
					main.setVisibility(View.VISIBLE);
					openlist.setVisibility(View.VISIBLE);
					back.setVisibility(View.GONE);
				}
			});

			bar1 = (VerticalSeekBar) getView().findViewById(R.id.bar1);

			bar2 = (VerticalSeekBar) getView().findViewById(R.id.bar2);		

			bar3 = (VerticalSeekBar) getView().findViewById(R.id.bar3);

			bar4 = (VerticalSeekBar) getView().findViewById(R.id.bar4);

			bar5 = (VerticalSeekBar) getView().findViewById(R.id.bar5);

			// The code below always addresses bands 0 to 4, whatever count this returns.
			band = mEqualizer.getNumberOfBands();

			minEQLevel = mEqualizer.getBandLevelRange()[0];
			maxEQLevel = mEqualizer.getBandLevelRange()[1];

			tv1 = (TextView) getView().findViewById(R.id.tv1);
			// getCenterFreq returns milliHertz, so dividing by 1000 gives Hz with integer
			// truncation; 60000 becomes "60 Hz".
			tv1.setText((mEqualizer.getCenterFreq((short) (0)))/1000+" Hz");
			// If the range is -1500 to 1500, max is 3000 and a band level of 0 shows as progress
			// 1500.
			bar1.setMax(maxEQLevel - minEQLevel);		
			bar1.setProgress(mEqualizer.getBandLevel((short) 0) - minEQLevel);

			tv2 = (TextView) getView().findViewById(R.id.tv2);
			tv2.setText((mEqualizer.getCenterFreq((short) (1)))/1000+" Hz");
			bar2.setMax(maxEQLevel - minEQLevel);		
			bar2.setProgress(mEqualizer.getBandLevel((short) 1) - minEQLevel);

			tv3 = (TextView) getView().findViewById(R.id.tv3);
			tv3.setText((mEqualizer.getCenterFreq((short) (2)))/1000+" Hz");
			bar3.setMax(maxEQLevel - minEQLevel);		
			bar3.setProgress(mEqualizer.getBandLevel((short) 2) - minEQLevel);

			tv4 = (TextView) getView().findViewById(R.id.tv4);
			// Dividing by 1000000 gives whole kHz, truncated: 3600000 mHz shows as "3 Khz".
			tv4.setText((mEqualizer.getCenterFreq((short) (3)))/1000000+" Khz");
			bar4.setMax(maxEQLevel - minEQLevel);		
			bar4.setProgress(mEqualizer.getBandLevel((short) 3) - minEQLevel);

			tv5 = (TextView) getView().findViewById(R.id.tv5);
			tv5.setText((mEqualizer.getCenterFreq((short) (4)))/1000000+" Khz");
			bar5.setMax(maxEQLevel - minEQLevel);		
			bar5.setProgress(mEqualizer.getBandLevel((short) 4) - minEQLevel);

			// Listened to only now: setMax reports progress 0, which would set each band to minEQLevel.
			bar1.setOnSeekBarChangeListener(this);
			bar2.setOnSeekBarChangeListener(this);
			bar3.setOnSeekBarChangeListener(this);
			bar4.setOnSeekBarChangeListener(this);
			bar5.setOnSeekBarChangeListener(this);

			final TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			// The phone type only drives a log line; nothing else depends on it.
			if (tm.getPhoneType() != (TelephonyManager. PHONE_TYPE_NONE )) {
				Log.e("", "Mobile");
			}
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress,
			boolean arg2) {
		// The fromUser flag is ignored, so setProgress calls from setBand and setNewBandValue also
		// change the equalizer.
		switch (seekbar.getId()) {
		case R.id.bar1:
			// Progress 1800 with minEQLevel -1500 sets band 0 to 300.
			mEqualizer.setBandLevel((short) 0, (short) (minEQLevel + progress));
			Log.e("progress", progress+"");
			break;

		case R.id.bar2:
			mEqualizer.setBandLevel((short) 1, (short) (minEQLevel + progress));
			break;

		case R.id.bar3:
			mEqualizer.setBandLevel((short) 2, (short) (minEQLevel + progress));
			break;

		case R.id.bar4:
			mEqualizer.setBandLevel((short) 3, (short) (minEQLevel + progress));
			break;

		case R.id.bar5:
			mEqualizer.setBandLevel((short) 4, (short) (minEQLevel + progress));
			break;
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {

	}
	
	/**
	 * Each value is raised by 1500 to get bar progress; -300 becomes 1200. The null check skips
	 * the call before the bars are found in onActivityCreated.
	 */
	public void setBand(int[] bandvalue)
	{ 
		if(bar1!=null){
		// Every setProgress runs onProgressChanged, which writes the band level straight away.
		bar1.setProgress(bandvalue[0]+1500);
		bar2.setProgress(bandvalue[1]+1500);
		bar3.setProgress(bandvalue[2]+1500);
		bar4.setProgress(bandvalue[3]+1500);
		bar5.setProgress(bandvalue[4]+1500);



		bar1.updateThumb();
		bar2.updateThumb();
		bar3.updateThumb();
		bar4.updateThumb();
		bar5.updateThumb();
		}
	}

	/**
	 * Gives the fragment the running service instance once bindService, called in onStart,
	 * completes.
	 */
	public ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
			mService = binder.getService();			
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0)
		{
			mService = null;			
		}
	};

	@Override
	public void onStart()
	{
		super.onStart();
		Intent intent = new Intent(getActivity(), MusicService.class);		
		getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		// The first refresh comes 200 ms after start; the Updater then posts itself again every
		// 100 ms.
		updateHandler.postDelayed(new Updater(), 200);
		
	 	final int gtDpi = getResources().getDisplayMetrics().densityDpi;

		 // onStart runs after onActivityCreated, so for medium, xhigh and (below KitKat) high
		 // density these params replace the ones set by screen size.
		 switch (gtDpi) {
		 
		 case DisplayMetrics.DENSITY_MEDIUM:

			 RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
											lp3.setMargins(0, 8, 0, 0);
							cd_coverImage.setLayoutParams(lp3);
							break;
							
	 case DisplayMetrics.DENSITY_HIGH:
		 
		 int apiVersion = android.os.Build.VERSION.SDK_INT;
			
			if (apiVersion < Build.VERSION_CODES.KITKAT) {

				RelativeLayout.LayoutParams lp_new1 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp_new1.setMargins(0, 14, 0, 0);

				cd_coverImage.setLayoutParams(lp_new1);
			}
			break;
	 case DisplayMetrics.DENSITY_XHIGH:
		 
		 		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
												LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
													// Xhigh density is the only case that also sets an
													// 18-pixel right margin.
													lp4.setMargins(0, 18, 18, 0);
								
									cd_coverImage.setLayoutParams(lp4);	
									break;
	 
		 }
		
	}
	@Override
	public void onStop()
	{
		super.onStop();
		// Stops the refresh that onStart posts again.
		updateHandler.removeCallbacksAndMessages(null);
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Releases the binding made in onStart with the same connection object.
		getActivity().unbindService(mConnection);
	}

	/**
	 * Created with the fragment; onStart posts the Updater to it and onStop removes all its
	 * callbacks.
	 */
	private Handler updateHandler = new Handler();
	OnClickListener playPauseListener = new OnClickListener() {			
		@Override
		public void onClick(View v) {

			if(mService != null)
			{
				
				// A player that already exists is toggled; otherwise the song at currentIndex is
				// started from scratch.
				if(MusicService.mPlayer != null)
				{
					mService.processPlayPauseRequest();
					
				} else
				{
					
					// Nothing starts when the service holds no songs.
					if(mService.id_arr.length != 0)
					{
						AudioFile.id=mService.id_arr[mService.currentIndex];
						AudioFile.song_name=mService.songs_arr[mService.currentIndex];
						mService.processPlayNowRequest();

						Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.player_defaulticon);
						Uri u=getImageUri(albumid_arr[mService.currentIndex]);

						Bitmap bmp=null;
						try {
							bmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), u);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// fall back to the default icon when there is no album art
						if (bmp != null)
							cd_coverImage.setImageBitmap(getRoundedBitmap(bmp));
						else
						{	
							cd_coverImage.setImageBitmap(getRoundedBitmap(bitmap));

						}

					}
				}
			}
		}
	};

	OnClickListener nextsongListener = new OnClickListener() {			
		@Override
		public void onClick(View v) {

			// With no songs nothing happens. Repeat and shuffle apply only while currentIndex is
			// below the last index; at the last index every mode wraps to 0.
			if(mService.id_arr.length != 0)
			{
				// Repeat keeps currentIndex, so the same song at index 2 plays again.
				if(isRepeat && mService.currentIndex < (mService.id_arr.length-1) )
				{
					//play same song if play repeat click
					AudioFile.id=mService.id_arr[mService.currentIndex];
					AudioFile.song_name=mService.songs_arr[mService.currentIndex];

				}
				else if(isShuffle && mService.currentIndex < (mService.id_arr.length-1) )
				{
					Random rand = new Random();
					//play song at random position
					mService.currentIndex = rand.nextInt((musicPath.length-1 - 0) + 1) + 0;

					AudioFile.id=mService.id_arr[mService.currentIndex];
					AudioFile.song_name=mService.songs_arr[mService.currentIndex];
				}

				else if(mService.currentIndex < (mService.id_arr.length-1) )
				{		
					mService.currentIndex++;
					AudioFile.id=mService.id_arr[mService.currentIndex];
					AudioFile.song_name=mService.songs_arr[mService.currentIndex];

				}else
				{		
					// Past the last song, e.g. index 4 of 5, playback wraps to index 0.
					mService.currentIndex=0;							
					AudioFile.id=mService.id_arr[mService.currentIndex];
					AudioFile.song_name=mService.songs_arr[mService.currentIndex];
				}
				if (mService != null)
				{
					mService.processPlayNowRequest();
					
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.player_defaulticon);
					Uri u=getImageUri(albumid_arr[mService.currentIndex]);

					Bitmap bmp=null;
					try {
						bmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), u);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// fall back to the default icon when there is no album art
					if (bmp != null)
						cd_coverImage.setImageBitmap(getRoundedBitmap(bmp));
					else
					{	
						cd_coverImage.setImageBitmap(getRoundedBitmap(bitmap));

					}
				}
			}
		}
	};

	OnClickListener prevsongListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mService.id_arr.length != 0)
			{

				// Repeat and shuffle behave as in the next handler, with the same last-index
				// limit; otherwise the index steps back.
				if(isRepeat && mService.currentIndex < (mService.id_arr.length-1))
				{
					//play same song if play repeat click
					AudioFile.id=mService.id_arr[mService.currentIndex];
					AudioFile.song_name=mService.songs_arr[mService.currentIndex];
				}
				else if(isShuffle && mService.currentIndex < (mService.id_arr.length-1))
				{
					Random rand = new Random();
					//play song at random position
					mService.currentIndex = rand.nextInt((musicPath.length-1 - 0) + 1) + 0;

					AudioFile.id=mService.id_arr[mService.currentIndex];
					AudioFile.song_name=mService.songs_arr[mService.currentIndex];
				}
				else if(mService.currentIndex > 0)
				{			
					mService.currentIndex--;
					AudioFile.id=mService.id_arr[mService.currentIndex];
					AudioFile.song_name=mService.songs_arr[mService.currentIndex];

				}	
				else
				{			
					// From index 0 with 5 songs, this wraps to index 4.
					mService.currentIndex=(mService.songs_arr.length)-1;							
					AudioFile.id=mService.id_arr[mService.currentIndex];
					AudioFile.song_name=mService.songs_arr[mService.currentIndex];
				}

				if (mService != null)
				{
					mService.processPlayNowRequest();
					
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.player_defaulticon);
					Uri u=getImageUri(albumid_arr[mService.currentIndex]);

					Bitmap bmp=null;
					try {
						bmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), u);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// fall back to the default icon when there is no album art
					if (bmp != null)
						cd_coverImage.setImageBitmap(getRoundedBitmap(bmp));
					else
					{	
						cd_coverImage.setImageBitmap(getRoundedBitmap(bitmap));

					}
				}
			}

		}
	};
	/**
	 * Periodic UI refresh; it re-posts itself at the end of every run, so it keeps going until
	 * onStop clears the handler.
	 */
	private class Updater implements Runnable
	{
		public void run() {

			// mPlayer is read statically, but position comes from mService, so this assumes the
			// service is set whenever a player exists.
			if(MusicService.mPlayer != null)
			{
				int pos = mService.getPosition();
				int dur = MusicService.mPlayer.getDuration();
				start_Time.setText(AudioFile.formatDuration(pos));
				final_Time.setText(AudioFile.formatDuration(dur));

				// Max is reset to the duration on every tick so the circular bar matches the
				// current song.
				seekbar.setMax(dur);
				seekbar.setProgress(pos);
				
				// Only flips songShown from 0 to 1; the song name is set below either way.
				if(mService.songShown==0)
				{
					
					mService.songShown=1;
					
				}
				
				songsName.setText(AudioFile.song_name);
				
				switch (mService.mState)
				{
				case Stopped:					
					playbtn.setImageResource(R.drawable.play);
					playbtn.setBackgroundResource(R.drawable.play);
					break;		
				// Preparing falls through to Playing, so the pause icon shows while a song loads.
				case Preparing:

				case Playing:
					playbtn.setImageResource(R.drawable.pause);
					playbtn.setBackgroundResource(R.drawable.pause);					
					break;				
				case Paused:
					playbtn.setImageResource(R.drawable.play);
					playbtn.setBackgroundResource(R.drawable.play);										
					break;

				default:
					break;
				}
			}
			else
			{
				// Without a player the bar is emptied and the play icon shown.
				seekbar.setMax(0);
				seekbar.setProgress(0);
				playbtn.setImageResource(R.drawable.play);		
			}

			// Posted again after both branches, so the refresh never ends on its own.
			updateHandler.postDelayed(this, 100);

		}
	}

	/**
	 * Clips a bitmap to a circle the size of the circular seek bar. The seek bar must already have
	 * a width and height, because createBitmap rejects a zero size.
	 */
	public Bitmap getRoundedBitmap(Bitmap bitmap) 
	{
		h_c1 = seekbar.getHeight();
		w_c1 = seekbar.getWidth();
		Log.e(w_c1+"",h_c1+"");
		// ARGB_8888 keeps an alpha channel, so the area outside the circle stays transparent.
		Bitmap output = Bitmap.createBitmap(w_c1, h_c1, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, w_c1, h_c1, false);


		Rect rect = new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.RED);
		// A 300 by 240 canvas gives centre (150, 120) and radius 120, the half height, so the
		// circle fits the shorter side only when height is the smaller one.
		final int w = canvas.getWidth() / 2;
		final int h = canvas.getHeight() / 2;
		Log.e("",w+","+h);

		canvas.drawCircle(w,h, h, paint);

		ranim1 = new RotateAnimation(
				0, 360f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		// keep only the part of the image inside the circle
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// With SRC_IN, the image's pixels are kept only where the red circle was drawn, and the
		// red itself is replaced.
		canvas.drawBitmap(bitmap2, rect, rect, paint);
		bitmap2.recycle();
		return output;
	}

	/**
	 * Builds a new untitled dialog with a transparent background on every call; the click listener
	 * calls show after this returns.
	 */
	public void dialogFunction()
	{		
		dial = new Dialog(getActivity());
		dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dial.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dial.setContentView(R.layout.save_preset);

		ImageView save=(ImageView) dial.findViewById(R.id.save);
		ImageView cancel=(ImageView) dial.findViewById(R.id.cancel);
		final EditText et=(EditText) dial.findViewById(R.id.name);

		dial.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dial.dismiss();
			}
		});

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty name does nothing and leaves the dialog open.
				if(et.getText().toString().length()>0){

					// With no names loaded in MainActivity.name, there is nothing to compare
					// against, so the preset is saved at once.
					if(MainActivity.name.size() == 0)
					{
						db.open();
						// Stores the raw bar progress values, not band levels, so they have the
						// same units setNewBandValue takes.
						db.insertPreset(et.getText().toString(), bar1.getProgress(), bar2.getProgress(),bar3.getProgress(), bar4.getProgress(), bar5.getProgress());
						db.close();
						dial.dismiss();
					}
					else
					{
						boolean flag=false;
						// The loop stops at the first exact, case-sensitive match; a duplicate
						// shows a toast and leaves the dialog open.
						for(int i=0;i<MainActivity.name.size() && flag==false;i++)
						{
							if(MainActivity.name.get(i).equals(et.getText().toString()))
							{	
								Toast.makeText(getActivity(),"Already Exist",Toast.LENGTH_LONG).show();
								flag=true;
							}
							else{

								flag=false;
							}

						}
						if(!flag)
						{
							db.open();
							db.insertPreset(et.getText().toString(), bar1.getProgress(), bar2.getProgress(),bar3.getProgress(), bar4.getProgress(), bar5.getProgress());
							db.close();
							dial.dismiss();
						}
					}
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dial.dismiss();
			}	
		});

	}	 
	/**
	 * Fills each song row from the outer musicTitle and musicArtist arrays by position.
	 */
	public class MyAdapter extends ArrayAdapter<String>
	{
		public MyAdapter(Context context, int textViewResourceId, String[] objects,String[] artists) 
		{
			// The artists argument is not stored; getView reads musicArtist from the fragment.
			super(context, textViewResourceId, objects);				
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{		

			View view = convertView;
			// Recycled rows are reused, and only fresh ones are inflated.
			if(view == null)
			{ 
				LayoutInflater inflater = getActivity().getLayoutInflater();
				view = inflater.inflate(R.layout.songlist_item, parent, false);
			}
			TextView tv = (TextView)view.findViewById(R.id.song_title);
			TextView artTv=(TextView) view.findViewById(R.id.songArtist);
			// The field is overwritten for every row, so it ends up holding the icon of the last
			// row bound.
			songicon=(ImageView)view.findViewById(R.id.songicon);

			artTv.setText(musicArtist[position]);
			tv.setText(musicTitle[position]);
			Log.e("sizeeeee", musicTitle.length+"");
			artTv.setTypeface(tt);
			tv.setTypeface(tt);
			return view;
		}
	}
	/**
	 * Takes progress values directly, without setBand's 1500 offset; unlike setBand it has no null
	 * check, so the bars must already exist.
	 */
	public void setNewBandValue(int b1,int b2,int b3,int b4,int b5)
	{
		bar1.setProgress(b1);
		bar2.setProgress(b2);
		bar3.setProgress(b3);
		bar4.setProgress(b4);
		bar5.setProgress(b5);

		bar1.updateThumb();
		bar2.updateThumb();
		bar3.updateThumb();
		bar4.updateThumb();
		bar5.updateThumb();

	}

	/**
	 * Appends the album id to the album-art content URI; id 42 becomes the albumart path ending in
	 * /42.
	 */
	public Uri getImageUri(Long albm_id)
	{
		Uri sArtworkUri = Uri
				.parse("content://media/external/audio/albumart");
		// Unboxes albm_id, so a null id throws NullPointerException.
		return ContentUris.withAppendedId(sArtworkUri, albm_id);		
	}
}
