/*
 * Builds MainActivity under Robolectric after Device.setUp and finds the effects fragment among
 * the pager's attached fragments, then drives its knobs and option dialog through real views.
 * Assertions read back the shared static equalizer, the stream volume, the Virtualizer the
 * fragment holds and the bars' rotations, so they pin the mapping from knob progress to effect and
 * angle.
 */
package com.norsalix.equilmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.devadvance.circularseekbar.CircularSeekBar;
import com.norsalix.equilmaster.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The effects page's knobs and option dialog, as MainActivity joins the page. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

	MusicService service;
	ActivityController<MainActivity> controller;
	MainActivity activity;
	EffectsFragment effects;

	@Before
	public void start() {
		// The player field is static and outlives each test, so it is cleared before the service
		// is set up.
		MusicService.mPlayer = null;
		service = Device.setUp();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Running the pending main-looper work lets the pager attach its fragments before the page
		// is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		effects = effectsPage();
	}

	EffectsFragment effectsPage() {
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof EffectsFragment)
				return (EffectsFragment) f;
		return null;
	}

	View view(int id) {
		return effects.getView().findViewById(id);
	}

	void turn(int knob, int progress) {
		((CircularSeekBar) view(knob)).setProgress(progress);
	}

	short level(int band) {
		return EqualizerFragment.mEqualizer.getBandLevel((short) band);
	}

	@Test
	public void knobsSetVolumeBassTrebleAndVirtualizerAndTurnTheirBars() {
		turn(R.id.volume, 7);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Each volume step turns the bar 17.5 degrees: step 7 gives 122.5.
		assertEquals(7 * 17.5f, view(R.id.volume_bar).getRotation(), 0.01f);

		// Band 0 is set to 600 first, so the -950 read after the bass knob comes from the knob and
		// not from an earlier level.
		EqualizerFragment.mEqualizer.setBandLevel((short) 0, (short) 600);
		turn(R.id.bass_boost, 550);
		assertEquals(-950, level(0));
		assertEquals(100f, view(R.id.bass_boost_bar).getRotation(), 0.01f);

		turn(R.id.trebel, 1000);
		assertEquals(-500, level(4));
		assertEquals(-750, level(3));
		// Band 0, left at -950 by the bass knob, reads 0 here, so the treble knob sets the lower
		// three bands as well as the top two.
		for (int band = 0; band < 3; band++)
			assertEquals(0, level(band));
		// The treble bar turns progress / 5.5 degrees, about 181.8 for 1000.
		assertEquals(1000 / 5.5f, view(R.id.trebel_bar).getRotation(), 0.01f);

		// Virtualizer strength equals the knob's progress, and 766 turns its bar 200 degrees.
		turn(R.id.virtualizer, 766);
		assertEquals(766, effects.virtualizerEffect.getRoundedStrength());
		assertEquals(200f, view(R.id.virtualizer_bar).getRotation(), 0.01f);
	}

	@Test
	public void theVirtualizerIsKeptWhenThePageIsMadeAgainAndReleasedWithIt() {
		Virtualizer first = effects.virtualizerEffect;
		ViewPager pager = activity.findViewById(R.id.pager);
		// Paging to 0 and back to 2 must hand the same Virtualizer to the page again; recreating
		// the activity must release it, after which getEnabled throws.
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(first, effectsPage().virtualizerEffect);
		controller.recreate();
		assertThrows(IllegalStateException.class, first::getEnabled);
	}

	@Test
	public void balanceFadesOneSideOfThePlayingSongAndIsKeptForTheNextPage() {
		// Balance 25 turns its bar 25 × 2.7 = 67.5 degrees even before any song plays.
		turn(R.id.balance, 25);
		assertEquals(67.5f, view(R.id.balance_bar).getRotation(), 0.01f);

		// Balance can only reach a player once one exists, so the first song is played before the
		// knob is turned again.
		AudioFile.id = service.id_arr[0];
		service.processPlayNowRequest();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowMediaPlayer player = shadowOf(MusicService.mPlayer);
		// At 25 the left side stays full and the right is halved; 75 mirrors it.
		turn(R.id.balance, 25);
		assertEquals(1f, player.getLeftVolume(), 0f);
		assertEquals(0.5f, player.getRightVolume(), 0.001f);
		turn(R.id.balance, 75);
		assertEquals(0.5f, player.getLeftVolume(), 0.001f);
		assertEquals(1f, player.getRightVolume(), 0f);

		// A second activity shows the balance set earlier, progress 75 and a bar of 202.5 degrees,
		// so the value outlives the page.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		effects = effectsPage();
		assertEquals(75, ((CircularSeekBar) view(R.id.balance)).getProgress());
		assertEquals(75 * 2.7f, view(R.id.balance_bar).getRotation(), 0.01f);
	}

	@Test
	public void theOptionDialogOpensTheStorePagesAndExitCloses() {
		view(R.id.optionbtn).performClick();
		assertTrue(effects.dialog.isShowing());
		String[] addresses = { "https://play.google.com/store/apps/details?id=com.norsalix.equilmaster",
				"https://play.google.com/store/apps/developer?id=ExampleStudio",
				"https://play.google.com/store/apps/details?id=com.player.music.equalizer" };
		int[] buttons = { R.id.rate, R.id.more, R.id.btnpaidapp };
		// Buttons are checked in the same order as the expected addresses: rate, more, paid app.
		for (int i = 0; i < buttons.length; i++) {
			effects.dialog.findViewById(buttons[i]).performClick();
			assertEquals(addresses[i], shadowOf(activity).getNextStartedActivity().getDataString());
		}
		effects.dialog.findViewById(R.id.exit).performClick();
		assertFalse(effects.dialog.isShowing());
	}
}
