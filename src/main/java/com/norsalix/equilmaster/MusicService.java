/*
 * Runs a background music player over the device's audio library: at creation it loads each song's
 * title, id, artist, duration and album id from MediaStore into parallel arrays, and it plays
 * through one shared MediaPlayer. Requests move a state machine (Stopped, Preparing, Playing,
 * Paused). playNextSong resets the player, loads album art and starts an asynchronous prepare,
 * then onPrepared posts the notification and starts output. onCompletion picks the next index from
 * the repeat and shuffle flags in EqualizerFragment and calls playNextSong again. Focus changes
 * and pauses go through configAndStartMediaPlayer, and activities reach the instance through
 * LocalBinder.
 */
package com.norsalix.equilmaster;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

@SuppressLint("NewApi")
public class MusicService extends Service implements OnCompletionListener, OnPreparedListener, OnErrorListener,
		MusicFocusable {

	static final String TAG = "Music Equalizer";
	/**
	 * Static, so the one player outlives any single service instance; relaxResources(true) nulls
	 * it so the next createMediaPlayerIfNeeded builds a fresh one.
	 */
	static MediaPlayer mPlayer = null;
	AudioFocusHelper mAudioFocusHelper = null;
	public static ArrayList<String> songlist;
	/**
	 * Index into the parallel arrays filled by LoadSongName; it picks album art here and the next
	 * song in onCompletion.
	 */
	int currentIndex = 0;
	public int songShown = 0;

	enum State {
		Stopped,
		Preparing,
		Playing,
		Paused
	};

	State mState = State.Stopped;

	boolean mStartPlayingAfterRetrieve = false;
	Uri mWhatToPlayAfterRetrieve = null;

	enum PauseReason {
		UserRequest,
		FocusLoss,
	};

	PauseReason mPauseReason = PauseReason.UserRequest;

	enum AudioFocus {
		NoFocusNoDuck,
		NoFocusCanDuck,
		Focused
	};

	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

	/**
	 * Left and right volume while another app lets this one duck: one tenth of full volume.
	 */
	public final float DUCK_VOLUME = 0.1f;

	final int NOTIFICATION_ID = 1;

	Notification mNotification = null;
	NotificationManager mNotificationManager;
	ArrayList<String> songs;
	View view;
	LayoutInflater inflater;
	String[] songs_arr, artist_arr;
	Long[] albumid_arr, duration_arr, id_arr;

	/**
	 * On first use this builds the player with a partial wake lock and this service as its
	 * prepared, completion and error listener. On later calls reset returns the existing player to
	 * the idle state, so setDataSource may be called on it again.
	 */
	void createMediaPlayerIfNeeded() {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();

			mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);

		} else
			mPlayer.reset();
	}

	@Override
	public void onCreate() {

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated view is stored in a field and not added to any window.
		view = inflater.inflate(R.layout.equalizer_fragment, null);

		/* Load the song list in background */
		new LoadSongName().execute();

		/* Audio focus handling is only available from API 8 on */
		if (Build.VERSION.SDK_INT >= 8)
			mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		else
			mAudioFocus = AudioFocus.Focused;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		/* keep running until explicitly stopped */
		return START_STICKY;
	}

	/* Toggles between playing and paused */
	public void processPlayPauseRequest() {

		// From Stopped a play request starts the current song, from Playing or Preparing it
		// pauses, and from Paused it resumes the prepared player with a fresh foreground
		// notification.
		switch (mState) {
		case Stopped:
			tryToGetAudioFocus();
			playNextSong();
			break;

		case Playing:
		case Preparing:
			mState = State.Paused;
			// A player still preparing has not started and must not be paused yet.
			if (mPlayer.isPlaying())
				mPlayer.pause();

			relaxResources(false); // while paused, we leave the foreground but keep the player
			giveUpAudioFocus();
			break;

		case Paused:

			tryToGetAudioFocus();
			mState = State.Playing;
			setUpAsForeground(null);
			configAndStartMediaPlayer();
			break;
		}
	}

	/****************** service **********************/
	/* Play the current song request */
	public void processPlayNowRequest() {

		tryToGetAudioFocus();
		playNextSong();
	}

	/**
	 * The position is in milliseconds, as MediaPlayer.seekTo expects; with no player the call does
	 * nothing.
	 */
	public void setPosition(int pos) {

		if (mPlayer != null)
			mPlayer.seekTo(pos);

	}

	/* Release resources */
	void relaxResources(boolean releaseMediaPlayer) {

		/* Stop being a foreground service */
		stopForeground(true);

		// stop and release the Media Player, if it's available
		if (releaseMediaPlayer && mPlayer != null) {
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}

	}

	void giveUpAudioFocus() {
		// The state only drops to NoFocusNoDuck when the helper reports that it gave up focus.
		if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus())
			mAudioFocus = AudioFocus.NoFocusNoDuck;
	}

	/****************** player **********************/

	void configAndStartMediaPlayer() {
		// Precondition: mPlayer is non-null and prepared. With no focus the player is paused and
		// nothing is started.
		if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
			if (mPlayer.isPlaying())
				mPlayer.pause();
			return;
		} else if (mAudioFocus == AudioFocus.NoFocusCanDuck)
			mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);

		else
			mPlayer.setVolume(1.0f, 1.0f); // we can be loud

		// The check keeps an already running song from being started again, so focus changes only
		// adjust volume.
		if (!mPlayer.isPlaying())
			mPlayer.start();

	}

	void say(String message) {
	}

	void tryToGetAudioFocus() {

		if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus())
			mAudioFocus = AudioFocus.Focused;
	}

	/* Starts playing the current song */
	void playNextSong() {

		/* Stop the player */
		mState = State.Stopped;
		relaxResources(false);
		// songShown goes back to 0 each time a new song is set up.
		songShown = 0;

		/* get the song and play from begining */
		int length = id_arr == null ? 0 : id_arr.length;

		try {

			// With no songs loaded the method leaves the state at Stopped and creates no player.
			if (length != 0)
			{
				createMediaPlayerIfNeeded();
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

				/* Set the path of the song */
				mPlayer.setDataSource(getApplicationContext(), new AudioFile(AudioFile.id).getUri());
				
				try {

					ContentResolver contentResolver = getApplicationContext().getContentResolver();
					// Example: album id 42 gives the album-art content URI with /42 appended.
					// Songs without art throw FileNotFoundException, so the default icon is
					// decoded instead.
					InputStream in = contentResolver.openInputStream(getImageUri(albumid_arr[currentIndex]));
					AudioFile.bmp = BitmapFactory.decodeStream(in);
					in.close();
				} catch (FileNotFoundException e1) {
					AudioFile.bmp = BitmapFactory.decodeResource(this.getResources(),
							R.drawable.player_defaulticon);
				}

				mState = State.Preparing;
				// The notification shows AudioFile.song_name and the art decoded just above, not
				// the string passed in.
				setUpAsForeground("HIHI (loading)");
				// The result arrives later in onPrepared or onError. If setDataSource threw, the
				// state is still Stopped, since Preparing is only set after it succeeds.
				mPlayer.prepareAsync(); // prepare asynchronously to not block looper
			}
		} catch (java.io.IOException ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onCompletion(MediaPlayer player) {

		// Repeat replays the same index. Shuffle draws from 0 to length-1 (5 songs give
		// nextInt(5), so 0 to 4). Otherwise the index advances by one. On the last song every
		// branch fails, so with 3 songs at index 2 playback wraps to index 0 whatever the flags.
		if (EqualizerFragment.rpt == 1 && id_arr.length - 1 > currentIndex) {
			AudioFile.id = id_arr[currentIndex];
			AudioFile.song_name = songs_arr[currentIndex];
		} else if (EqualizerFragment.shffl == 1 && (id_arr.length - 1) > currentIndex) {
			Random rand = new Random();
			currentIndex = rand.nextInt((id_arr.length - 1 - 0) + 1) + 0;
			AudioFile.id = id_arr[currentIndex];
			AudioFile.song_name = songs_arr[currentIndex];
		} else if (id_arr.length - 1 > currentIndex) {
			currentIndex = currentIndex + 1;
			AudioFile.id = id_arr[currentIndex];
			AudioFile.song_name = songs_arr[currentIndex];
		} else {
			currentIndex = 0;
			AudioFile.id = id_arr[currentIndex];
			AudioFile.song_name = songs_arr[currentIndex];
		}

		playNextSong();
		// createBitmap rejects zero width or height, so the cover is redrawn only once the
		// fragment has measured its image; AudioFile.bmp holds the art playNextSong just decoded.
		if (EqualizerFragment.h_c1 > 0 && EqualizerFragment.w_c1 > 0) {
			EqualizerFragment.cd_coverImage.setImageBitmap(getRoundedBitmap(AudioFile.bmp));
		}
	}

	/*********************** player listner ***************************/
	/* called when media is ready to be played */
	@Override
	public void onPrepared(MediaPlayer player) {

		// A pause asked for while preparing stands; play then starts the prepared song.
		if (mState == State.Paused)
			return;
		// From here on a focus loss pauses the player but the state stays Playing, so
		// onGainedAudioFocus resumes it.
		mState = State.Playing;

		updateNotification(AudioFile.song_name);

		configAndStartMediaPlayer();
	}

	/* Posts the notification for the current song */
	void updateNotification(String text) {

		// NOTIFICATION_ID matches the one passed to startForeground, so this replaces the loading
		// notification rather than adding a second one.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle("Music Equalizer");
		mBuilder.setContentText(AudioFile.song_name);
		mBuilder.setSmallIcon(R.drawable.player_defaulticon);

		// The scaled copy is stored back into AudioFile.bmp, so later readers get the 72 by 72
		// version.
		AudioFile.bmp = Bitmap.createScaledBitmap(AudioFile.bmp, 72, 72, true);
		mBuilder.setLargeIcon(AudioFile.bmp);

		Intent resultIntent = new Intent(this, MainActivity.class);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The PendingIntent is built straight from resultIntent; request code 0 with
		// FLAG_UPDATE_CURRENT makes this method and setUpAsForeground share one PendingIntent,
		// whose extras the latest call updates.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

	}

	void setUpAsForeground(String text) {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setLargeIcon(AudioFile.bmp);

		Intent resultIntent = new Intent(this, MainActivity.class);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentTitle("Music Equalizer");
		mBuilder.setContentText(AudioFile.song_name);
		mBuilder.setSmallIcon(R.drawable.player_defaulticon);

		// The art is scaled to 72 by 72 before being set as the large icon, and this copy replaces
		// AudioFile.bmp.
		AudioFile.bmp = Bitmap.createScaledBitmap(AudioFile.bmp, 72, 72, true);
		mBuilder.setLargeIcon(AudioFile.bmp);

		mBuilder.setContentIntent(resultPendingIntent);
		/* Put this service as foreground service */
		startForeground(NOTIFICATION_ID, mBuilder.build());
	}

	/* the error handler */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion. The player is released and the current song restarted, unless it failed
		// while preparing: an unplayable song would only fail again.
		boolean failedToPrepare = mState == State.Preparing;
		mState = State.Stopped;

		// Releasing the player means the restart in processPlayNowRequest works on a newly built
		// MediaPlayer.
		relaxResources(true);
		giveUpAudioFocus();
		if (!failedToPrepare)
			processPlayNowRequest();
		return true;
	}

	/********************* audio focus listener *******************************/
	@Override
	public void onGainedAudioFocus() {
		mAudioFocus = AudioFocus.Focused;

		/* restart media player with new focus settings */
		if (mState == State.Playing)
			configAndStartMediaPlayer();

	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {

		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

		/*
		 * start/restart/pause media player with new focus settings
		 */
		if (mPlayer != null && mPlayer.isPlaying())
			configAndStartMediaPlayer();

	}

	/********************* lifecycle management *******************************/
	@Override
	public void onDestroy() {

		// The player is released and focus given up, so a later service instance starts from a new
		// player.
		mState = State.Stopped;
		relaxResources(true);

		giveUpAudioFocus();
	}

	@Override
	public IBinder onBind(Intent arg0) {

		// Bound clients cast this to LocalBinder and call getService; that method is
		// package-private, so only classes in this package can reach the service.
		return mBinder;
	}

	/* service binding with activity */
	public class LocalBinder extends Binder {

		MusicService getService() {

			/* Return this instance of LocalService so clients can call public methods */
			return MusicService.this;
		}
	}

	/* binder comunication channel between the service and activity */
	private final IBinder mBinder = new LocalBinder();

	public int getPosition() {

		// Milliseconds into the current song, or 0 when no player exists.
		return (mPlayer != null) ? mPlayer.getCurrentPosition() : 0;

	}

	/**
	 * onPreExecute creates the lists, then doInBackground fills them from MediaStore off the main
	 * thread and copies them into the outer service's arrays.
	 */
	public class LoadSongName extends AsyncTask<Object, Object, Object> {

		ArrayList<String> songs;
		ArrayList<Long> sngid, albmid, durationarr;
		public Cursor cursor;
		ProgressDialog progDialoge;
		public int count;

		ArrayList<String> songartist;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			songs = new ArrayList<String>();
			sngid = new ArrayList<Long>();
			albmid = new ArrayList<Long>();
			durationarr = new ArrayList<Long>();
			songartist = new ArrayList<String>();
		}

		@Override
		protected Object doInBackground(Object... params) {

			String[] projection = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID };
			// Songs are sorted by title, so indexes into the arrays follow alphabetical order.
			final String ORDER = MediaStore.Audio.Media.TITLE + " ASC";
			cursor = MusicService.this.getApplicationContext().getContentResolver()
					.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, ORDER);
			count = cursor.getCount();

			if (cursor.moveToFirst()) {
				int songname = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
				int songid = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
				int artist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
				int duration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
				int albmidint = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);

				do {
					String title = cursor.getString(songname);
					songs.add(title);

					Long id = cursor.getLong(songid);
					sngid.add(id);

					String artistName = cursor.getString(artist);
					songartist.add(artistName);

					Long length = cursor.getLong(duration);
					durationarr.add(length);

					Long albumId = cursor.getLong(albmidint);
					albmid.add(albumId);

					// The arrays are rebuilt after every row, so all five stay the same length and
					// the service always sees a complete prefix of the list while loading goes on.
					songs_arr = songs.toArray(new String[songs.size()]);
					id_arr = sngid.toArray(new Long[sngid.size()]);
					artist_arr = songartist.toArray(new String[songartist.size()]);
					duration_arr = durationarr.toArray(new Long[durationarr.size()]);
					albumid_arr = albmid.toArray(new Long[albmid.size()]);

				}while (cursor.moveToNext());
			}
			cursor.close();

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}

	public Uri getImageUri(Long albm_id) {
		final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
		return ContentUris.withAppendedId(sArtworkUri, albm_id);

	}
	
	/**
	 * Both the output and the scaled source are w_c1 by h_c1. A circle centred in the canvas with
	 * radius half the height is drawn, then SRC_IN keeps bitmap pixels only inside it. Example:
	 * 200 by 160 gives centre (100, 80) and radius 80, so the circle touches the top and bottom
	 * edges.
	 */
	public Bitmap getRoundedBitmap(Bitmap bitmap) {

		Bitmap output = Bitmap.createBitmap(EqualizerFragment.w_c1,
				EqualizerFragment.h_c1, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);

		final int color = Color.RED;
		final Paint paint = new Paint();

		Bitmap bitmapnew = Bitmap.createScaledBitmap(bitmap,
				EqualizerFragment.w_c1, EqualizerFragment.h_c1, false);

		final Rect rect = new Rect(0, 0, bitmapnew.getWidth(),
				bitmapnew.getHeight());

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		int x = canvas.getWidth() / 2;
		int y = canvas.getHeight() / 2;
		Log.e("", "" + x + "," + y);
		canvas.drawCircle(x, y, y, paint);

		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmapnew, rect, rect, paint);

		// Only the scaled copy is recycled; the output bitmap keeps its own pixels.
		bitmapnew.recycle();

		return output;
	}
	
}
