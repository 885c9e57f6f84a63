/*
 * Drives the equalizer page's player controls and song list under Robolectric with the main looper
 * paused, advancing its clock with idle so preparation, playback, completion and UI updates run on
 * a simulated timeline. Static state shared by MusicService, EqualizerFragment and AudioFile is
 * reset before each test because it outlives the test. Checks read the shadow MediaPlayer's data
 * source, state and volumes, the service's index and state, and the page's views.
 */
package com.norsalix.equilmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.devadvance.circularseekbar.CircularSeekBar;
import com.norsalix.equilmaster.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The equalizer page's song list and player, with MusicService bound as the app binds it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {

	MusicService service;
	ActivityController<MainActivity> controller;
	MainActivity activity;
	EqualizerFragment page;

	@Before
	public void start() {
		MusicService.mPlayer = null;
		// Repeat and shuffle flags and the current song id are static too and would carry over
		// from an earlier test.
		EqualizerFragment.rpt = EqualizerFragment.shffl = 0;
		AudioFile.id = 0;
		service = Device.setUp();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The page is read from MainActivity's static field rather than from the fragment manager.
		page = MainActivity.eqFragment;
		idle(200);
	}

	static void idle(long ms) {
		// idleFor advances the looper clock by ms and runs every task due within it; nothing
		// posted runs otherwise.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		idle(200);
	}

	DataSource song(int index) {
		// Built the same way AudioFile.getUri builds a Uri, so it equals the player's source for
		// that song.
		return DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, service.id_arr[index]));
	}

	ShadowMediaPlayer player() {
		return shadowOf(MusicService.mPlayer);
	}

	void tapSong(int position) {
		ListView list = activity.findViewById(R.id.songs_list);
		// The position doubles as the item id.
		list.performItemClick(list.getChildAt(position), position, position);
		idle(200);
	}

	@Test
	public void listShowsTheSongsByTitleAndBackReturnsToThePlayer() {
		click(R.id.songlist);
		// Opening the list hides the player layout and shows the list; back reverses both.
		assertEquals(View.GONE, activity.findViewById(R.id.musiclayout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.songslist).getVisibility());
		ListView list = activity.findViewById(R.id.songs_list);
		// Rows come in title order and titles keep their file extension.
		String[] titles = { "Blue Morning.wav", "City Lights.wav", "Evening Tide.wav" };
		String[] artists = { "Anna Lind", "Anna Lind", "The Harbour Trio" };
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.song_title)).getText().toString());
			assertEquals(artists[i], ((TextView) row.findViewById(R.id.songArtist)).getText().toString());
		}
		click(R.id.backbtn);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.musiclayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.songslist).getVisibility());
	}

	@Test
	public void tappingASongPlaysItWithItsCoverAndANotification() {
		click(R.id.songlist);
		tapSong(0);
		// The centre pixel tells which cover bitmap is shown; here it is the first song's art.
		assertEquals(0xFF1E88E5, centre());
		tapSong(2);
		// Tapping while a song plays switches at once: index, data source and playing state all
		// move to the third song.
		assertEquals(2, service.currentIndex);
		assertEquals(song(2), player().getDataSource());
		assertEquals(MusicService.State.Playing, service.mState);
		assertTrue(MusicService.mPlayer.isPlaying());
		// Evening Tide has no album art: the default icon is the cover.
		assertEquals(0xFF5C6BC0, centre());
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1's text is the song name without its extension.
		assertEquals("Evening Tide",
				shadowOf(notifications).getNotification(1).extras.getCharSequence("android.text").toString());
	}

	int centre() {
		Bitmap cover = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.roundImage_CD))
				.getDrawable()).getBitmap();
		// The cover must be a BitmapDrawable, or the cast fails.
		return cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
	}

	@Test
	public void playPauseFollowsThePlayerAndTheRingSeeks() {
		click(R.id.play);
		// Play with nothing chosen starts the first song, index 0.
		assertEquals(song(0), player().getDataSource());
		assertEquals("Blue Morning", AudioFile.song_name);
		assertTrue(MusicService.mPlayer.isPlaying());
		idle(1000);
		CircularSeekBar ring = activity.findViewById(R.id.timebar);
		int position = MusicService.mPlayer.getCurrentPosition();
		// After one simulated second the position is at least 1000 of 3000 ms.
		assertTrue(position >= 1000);
		assertEquals(3000, MusicService.mPlayer.getDuration());
		// formatDuration turns 3000 into 0:03 for the total, and the elapsed label shows 0:01.
		assertEquals(AudioFile.formatDuration(3000), ((TextView) activity.findViewById(R.id.totaltime)).getText());
		assertEquals("0:01", ((TextView) activity.findViewById(R.id.starttime)).getText().toString());
		// The ring's progress is the player position in milliseconds, within 100 ms.
		assertEquals(position, ring.getProgress(), 100);
		assertEquals(R.drawable.pause, shadowOf(((ImageView) activity.findViewById(R.id.play)).getDrawable()).getCreatedFromResId());

		click(R.id.play);
		assertEquals(MusicService.State.Paused, service.mState);
		assertFalse(MusicService.mPlayer.isPlaying());
		assertEquals(R.drawable.play, shadowOf(((ImageView) activity.findViewById(R.id.play)).getDrawable()).getCreatedFromResId());

		// The Updater's own setProgress does not seek; a drag to the bottom of the ring does.
		int paused = MusicService.mPlayer.getCurrentPosition();
		ring.setProgress(2500);
		assertEquals(paused, MusicService.mPlayer.getCurrentPosition());
		long now = SystemClock.uptimeMillis();
		// A touch at the bottom centre lands halfway round the ring, so it seeks to 1500 of 3000
		// ms.
		ring.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, ring.getWidth() / 2f, ring.getHeight() - 1, 0));
		idle(50);
		assertEquals(1500, MusicService.mPlayer.getCurrentPosition(), 50);

		click(R.id.play);
		assertEquals(MusicService.State.Playing, service.mState);
		assertTrue(MusicService.mPlayer.isPlaying());
	}

	@Test
	public void aPauseWhileTheSongPreparesHoldsUntilPlay() {
		activity.findViewById(R.id.play).performClick();
		activity.findViewById(R.id.play).performClick();
		// The second click arrives before the player is prepared; the pause holds, so after
		// preparing the state is Paused and nothing plays.
		idle(200);
		assertEquals(MusicService.State.Paused, service.mState);
		assertFalse(MusicService.mPlayer.isPlaying());
		click(R.id.play);
		assertTrue(MusicService.mPlayer.isPlaying());
	}

	@Test
	public void theRingStopsFollowingWhileThePageIsStoppedAndFollowsAgainAfter() {
		CircularSeekBar ring = activity.findViewById(R.id.timebar);
		controller.pause().stop();
		ring.setMax(10);
		ring.setProgress(5);
		// While stopped, the ring keeps the 5 set by hand however long the clock runs.
		idle(1000);
		assertEquals(5, ring.getProgress());
		// Once started again the updater overwrites it, with 0 here since nothing has played.
		controller.start();
		idle(1000);
		assertEquals(0, ring.getProgress());
	}

	@Test
	public void nextAndPreviousWrapAndRepeatAndShuffleExcludeEachOther() {
		click(R.id.songlist);
		tapSong(2);
		// Next from the last song wraps to index 0, and previous from 0 wraps to 2.
		click(R.id.next);
		assertEquals(0, service.currentIndex);
		assertEquals(song(0), player().getDataSource());
		click(R.id.prev);
		assertEquals(2, service.currentIndex);
		assertEquals(song(2), player().getDataSource());
		click(R.id.prev);
		assertEquals(1, service.currentIndex);

		click(R.id.repeat);
		assertEquals(1, EqualizerFragment.rpt);
		// Turning shuffle on turns repeat off, and turning repeat on turns shuffle off.
		click(R.id.shuffel);
		assertEquals(1, EqualizerFragment.shffl);
		assertEquals(0, EqualizerFragment.rpt);
		click(R.id.repeat);
		assertEquals(0, EqualizerFragment.shffl);
		assertEquals(1, EqualizerFragment.rpt);
		// With repeat on, next keeps the current song, index 1.
		click(R.id.next);
		assertEquals(1, service.currentIndex);
	}

	@Test
	public void theServiceMovesOnWhenASongCompletes() {
		click(R.id.songlist);
		tapSong(1);
		// Within 4.5 s the song at index 1 has ended and the service has moved to the next song on
		// its own.
		idle(4500);
		assertEquals(2, service.currentIndex);
		assertEquals(song(2), player().getDataSource());
		assertEquals("Evening Tide", AudioFile.song_name);
		// After the last song ends the service wraps to index 0.
		idle(5500);
		assertEquals(0, service.currentIndex);
		// With repeat on, the ended song starts again instead of moving on.
		click(R.id.repeat);
		idle(3500);
		assertEquals(0, service.currentIndex);
		assertTrue(MusicService.mPlayer.isPlaying());
	}

	@Test
	public void audioFocusLossDucksOrPausesAndGainResumesOnlyWhatPlayed() {
		click(R.id.play);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The listener from the last focus request receives the simulated changes directly.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
		// Ducking lowers the volume without pausing; a transient loss pauses; the gain resumes at
		// full volume.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertTrue(MusicService.mPlayer.isPlaying());
		assertTrue(player().getLeftVolume() < 1f);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(MusicService.mPlayer.isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(MusicService.mPlayer.isPlaying());
		assertEquals(1f, player().getLeftVolume(), 0f);

		click(R.id.play);
		// After the user pauses, a gain does not resume playback.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertFalse(MusicService.mPlayer.isPlaying());
	}

	@Test
	public void aPlayerErrorReleasesThePlayerAndStartsTheSongAgain() {
		click(R.id.songlist);
		tapSong(1);
		MediaPlayer failed = MusicService.mPlayer;
		// An error while playing ends the failed player, END in the shadow, and a new player
		// starts the same song.
		shadowOf(failed).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		idle(200);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(failed).getState());
		assertNotSame(failed, MusicService.mPlayer);
		assertEquals(song(1), player().getDataSource());
		assertTrue(MusicService.mPlayer.isPlaying());

		// A song that fails before it plays is released and not started again.
		activity.findViewById(R.id.next).performClick();
		// Next was clicked without idling, so the error comes before the new song plays.
		shadowOf(MusicService.mPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		idle(200);
		assertEquals(MusicService.State.Stopped, service.mState);
		assertEquals(null, MusicService.mPlayer);
	}
}
