/*
 * Drives the equalizer page's sliders and preset dialog and the presets page under Robolectric,
 * with both fragments taken from the running activity. The static equalizer's bands are seeded
 * before each activity is built so the page's starting state is known. Assertions tie each
 * slider's progress to its band level plus 1500, check which preset image is shown as selected,
 * and read saved presets back through DBAdapter.
 */
package com.norsalix.equilmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.media.audiofx.PresetReverb;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VerticalSeekBar;

import com.norsalix.equilmaster.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The equalizer page's bands and preset dialog, and the presets page, as MainActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class PresetsTest {

	/**
	 * Slider ids in band order, index 0 being the lowest band.
	 */
	static final int[] BARS = { R.id.bar1, R.id.bar2, R.id.bar3, R.id.bar4, R.id.bar5 };
	MainActivity activity;
	EqualizerFragment page;
	PresetsFragment presets;

	@Before
	public void start() {
		// Seeds bands 0 to 4 with -200, -100, 0, 100 and 200.
		for (short band = 0; band < 5; band++)
			EqualizerFragment.mEqualizer.setBandLevel(band, (short) (band * 100 - 200));
		Device.setUp();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		page = MainActivity.eqFragment;
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof PresetsFragment)
				presets = (PresetsFragment) f;
	}

	int bar(int band) {
		return ((VerticalSeekBar) page.getView().findViewById(BARS[band])).getProgress();
	}

	int level(int band) {
		return EqualizerFragment.mEqualizer.getBandLevel((short) band);
	}

	void clickPreset(int id) {
		presets.getView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	int image(int id) {
		return shadowOf(((ImageView) presets.getView().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void bandsAreLabelledStartAtTheirLevelsAndASliderSetsItsBand() {
		String[] labels = { "60 Hz", "230 Hz", "910 Hz", "3 Khz", "14 Khz" };
		int[] labelIds = { R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5 };
		for (int band = 0; band < 5; band++) {
			assertEquals(labels[band], ((TextView) page.getView().findViewById(labelIds[band])).getText().toString());
			// Slider progress is level plus 1500, so -200 shows as 1300.
			assertEquals(band * 100 - 200, level(band));
			assertEquals(band * 100 - 200 + 1500, bar(band));
		}
		// A drag a quarter down the third slider sets band 2 to three quarters of the range.
		VerticalSeekBar slider = page.getView().findViewById(R.id.bar3);
		long now = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, slider.getHeight() / 4f, 0));
		// Level 750 is progress 2250, three quarters of a 3000-wide range under the 1500 offset;
		// band 0 stays at -200.
		assertEquals(750, level(2), 30);
		assertEquals(-200, level(0));
	}

	@Test
	public void thePresetDialogSavesANewNameOnly() {
		page.getView().findViewById(R.id.custom).performClick();
		EditText name = page.dial.findViewById(R.id.name);
		// An empty name is refused and the dialog stays open.
		page.dial.findViewById(R.id.save).performClick();
		assertTrue(page.dial.isShowing());

		name.setText("Mine");
		page.dial.findViewById(R.id.save).performClick();
		assertFalse(page.dial.isShowing());
		DBAdapter db = new DBAdapter(activity).open();
		Cursor saved = db.getAllPresets();
		assertEquals(1, saved.getCount());
		saved.moveToFirst();
		assertEquals("Mine", saved.getString(6));
		// The row keeps slider progress, not band level, in columns 1 to 5 and the name in column
		// 6.
		for (int band = 0; band < 5; band++)
			assertEquals(bar(band), saved.getInt(band + 1));
		db.close();

		// Once the saved presets are loaded, the same name is refused.
		presets.getView().findViewById(R.id.custom).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		page.getView().findViewById(R.id.custom).performClick();
		((EditText) page.dial.findViewById(R.id.name)).setText("Mine");
		// The refusal shows as a toast, the dialog stays open and the table still holds one row.
		page.dial.findViewById(R.id.save).performClick();
		assertEquals("Already Exist", ShadowToast.getTextOfLatestToast());
		assertTrue(page.dial.isShowing());
		assertEquals(1, new DBAdapter(activity).open().getAllPresets().getCount());
	}

	@Test
	public void builtInPresetsApplyAreHighlightedAloneAndMoveTheSliders() {
		int[] ids = { R.id.normal, R.id.classical, R.id.dance, R.id.flat, R.id.folk, R.id.heavymetal, R.id.hiphop,
				R.id.jazz, R.id.pop, R.id.rock };
		int[] selected = { R.drawable.normal_selected, R.drawable.classic_selected, R.drawable.dance_selected,
				R.drawable.flat_selected, R.drawable.folk_selected, R.drawable.heavymetal_selected,
				R.drawable.hiphop_selected, R.drawable.jazz_selected, R.drawable.pop_onclick, R.drawable.rock_selected };
		for (int preset = 0; preset < ids.length; preset++) {
			clickPreset(ids[preset]);
			// Each built-in button's position in ids equals the equalizer preset number it
			// selects, 0 to 9.
			assertEquals(preset, EqualizerFragment.mEqualizer.getCurrentPreset());
			assertEquals(selected[preset], image(ids[preset]));
			// Sliders follow each preset's levels with the same 1500 offset.
			for (int band = 0; band < 5; band++)
				assertEquals(level(band) + 1500, bar(band));
		}
		// Normal is back to its plain image, and band 0 holds 500 from rock, the last preset
		// applied.
		assertEquals(R.drawable.normal, image(R.id.normal));
		assertEquals(500, level(0));

		clickPreset(R.id.latin);
		// Latin sets these five levels, and its sliders move with them.
		int[] latin = { 1300, 300, -400, 100, 1400 };
		for (int band = 0; band < 5; band++) {
			assertEquals(latin[band], level(band));
			assertEquals(latin[band] + 1500, bar(band));
		}
		assertEquals(R.drawable.latin_selected, image(R.id.latin));
		// Choosing latin drops rock's highlight.
		assertEquals(R.drawable.rock, image(R.id.rock));
	}

	@Test
	public void reverbPresetsApplyAndAreHighlightedAlone() {
		int[] ids = { R.id.none_effect, R.id.plate_effect, R.id.smallR_effect, R.id.medium_room, R.id.medium_hall,
				R.id.large_hall };
		short[] reverbs = { PresetReverb.PRESET_NONE, PresetReverb.PRESET_PLATE, PresetReverb.PRESET_SMALLROOM,
				PresetReverb.PRESET_MEDIUMROOM, PresetReverb.PRESET_MEDIUMHALL, PresetReverb.PRESET_LARGEHALL };
		int[] selected = { R.drawable.none_selected, R.drawable.plate_selected, R.drawable.smallroom_selected,
				R.drawable.mediumroom_selected, R.drawable.mediumhall_selected, R.drawable.largehall_selected };
		for (int i = 0; i < ids.length; i++) {
			clickPreset(ids[i]);
			// Each reverb button sets the matching PresetReverb preset on the page's reverb and
			// shows its own selected image; the first is plain again at the end.
			assertEquals(reverbs[i], presets.pReverb.getPreset());
			assertEquals(selected[i], image(ids[i]));
		}
		assertEquals(R.drawable.none, image(R.id.none_effect));
	}

	@Test
	public void savedPresetsAreListedAppliedAndDeleted() {
		clickPreset(R.id.custom);
		assertEquals("You Have No Saved Presets.\r\n Please Save Preset First.", ShadowToast.getTextOfLatestToast());
		// With no saved rows the custom button shows this toast, and the dialog it opens is
		// dismissed by hand.
		presets.dialog.dismiss();

		DBAdapter db = new DBAdapter(activity).open();
		// Rows hold slider progress values; Warm is inserted first, so the list shows Bright at
		// position 1.
		db.insertPreset("Warm", 2000, 1800, 1500, 1200, 1000);
		db.insertPreset("Bright", 1000, 1200, 1500, 1800, 2000);
		db.close();
		clickPreset(R.id.custom);
		ListView list = presets.preset_list;
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Bright", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.presetname)).getText().toString());
		// Applying Bright moves slider 4 to 2000, that is level 500, and band 0 to 1000 - 1500 =
		// -500.
		list.performItemClick(null, 1, 1);
		assertEquals(2000, bar(4));
		assertEquals(500, level(4));
		assertEquals(-500, level(0));

		clickPreset(R.id.custom);
		// A long press at position 0 deletes Warm, leaving Bright.
		presets.preset_list.getOnItemLongClickListener().onItemLongClick(presets.preset_list, null, 0, 0);
		Cursor left = new DBAdapter(activity).open().getAllPresets();
		assertEquals(1, left.getCount());
		left.moveToFirst();
		assertEquals("Bright", left.getString(6));
	}
}
