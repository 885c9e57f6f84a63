/*
 * Shows buttons for equalizer and reverb presets, plus a dialog listing presets saved in a
 * database, and applies whichever one is picked. An equalizer button either makes the shared
 * equalizer in EqualizerFragment use a built-in preset index or, for Latin, sets five band levels
 * directly. A reverb button changes only this fragment's PresetReverb. After either kind of click,
 * onClick reads the five band levels back and passes them to MainActivity.eqFragment so that
 * screen matches. The saved-preset button opens a dialog whose rows LoadName fills into
 * MainActivity.name and MainActivity.id, which share positions so that a row index picks a
 * database id.
 */
package com.norsalix.equilmaster;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.PresetReverb;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PresetsFragment extends Fragment implements OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState)
	{
		// With no container there is nowhere to attach a layout, so no view is created.
		if (container == null)

		{

			return null;

		}

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.preset_fragment, container, false);

	}

	/**
	 * The first twelve are equalizer buttons and the last six are reverb buttons; setImage and
	 * hallEffectsImage reset each group to its unselected images.
	 */
	ImageView rock, jazz, dance, classic, normal, flat, heavymetal, folk,
			hiphop, pop, custom, latin, none, plate, largeHall, mediumHall,
			smallRoom, mediumRoom;
	PresetReverb pReverb;
	int[] bandnew_val;
	Dialog dialog;
	/**
	 * Preset names copied from MainActivity.name when loading finishes, indexed by list position
	 * in presetAdapter.
	 */
	String namestr[];
	ListView preset_list;
	/**
	 * Row count from the last load, used both for the empty-list toast and as presetAdapter's
	 * count; it matches namestr's length because both come from the same load.
	 */
	int count;
	DBAdapter dbAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sized for the five band levels that onClick reads back and that the Latin case sets.
		bandnew_val = new int[5];
		dbAdapter = new DBAdapter(getActivity());
		// Priority 0 on audio session 0, which attaches the reverb to the global output mix rather
		// than to one player. One per fragment: a view made again keeps it, and onDestroy releases it.
		if (pReverb == null)
			pReverb = new PresetReverb(0, 0);
		pReverb.setEnabled(true);

		normal = (ImageView) getView().findViewById(R.id.normal);
		normal.setOnClickListener(this);

		classic = (ImageView) getView().findViewById(R.id.classical);
		classic.setOnClickListener(this);

		dance = (ImageView) getView().findViewById(R.id.dance);
		dance.setOnClickListener(this);

		flat = (ImageView) getView().findViewById(R.id.flat);
		flat.setOnClickListener(this);

		folk = (ImageView) getView().findViewById(R.id.folk);
		folk.setOnClickListener(this);

		heavymetal = (ImageView) getView().findViewById(R.id.heavymetal);
		heavymetal.setOnClickListener(this);

		hiphop = (ImageView) getView().findViewById(R.id.hiphop);
		hiphop.setOnClickListener(this);

		jazz = (ImageView) getView().findViewById(R.id.jazz);
		jazz.setOnClickListener(this);

		pop = (ImageView) getView().findViewById(R.id.pop);
		pop.setOnClickListener(this);

		rock = (ImageView) getView().findViewById(R.id.rock);
		rock.setOnClickListener(this);

		latin = (ImageView) getView().findViewById(R.id.latin);
		latin.setOnClickListener(this);

		custom = (ImageView) getView().findViewById(R.id.custom);
		none = (ImageView) getView().findViewById(R.id.none_effect);
		none.setOnClickListener(this);
		plate = (ImageView) getView().findViewById(R.id.plate_effect);
		plate.setOnClickListener(this);
		smallRoom = (ImageView) getView().findViewById(R.id.smallR_effect);
		smallRoom.setOnClickListener(this);
		largeHall = (ImageView) getView().findViewById(R.id.large_hall);
		largeHall.setOnClickListener(this);
		mediumHall = (ImageView) getView().findViewById(R.id.medium_hall);
		mediumHall.setOnClickListener(this);
		mediumRoom = (ImageView) getView().findViewById(R.id.medium_room);
		mediumRoom.setOnClickListener(this);

		EqualizerFragment.mEqualizer.getNumberOfPresets();

		// Custom has its own listener rather than a case in onClick, so no band read-back runs
		// here; the band update happens later, when a row in the dialog is chosen.
		custom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setImage();
				custom.setImageResource(R.drawable.savedpreset_selected);
				// A fresh dialog is built and names are reloaded on every open, so presets saved
				// or deleted since the last open show correctly.
				dialogList();
				dialog.show();
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the native reverb created in onActivityCreated; the field keeps the released
		// object, so it must not be used after this.
		pReverb.release();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.normal:
			// Each of these ten buttons maps to a fixed built-in preset index, 0 to 9, on the
			// shared equalizer.
			EqualizerFragment.mEqualizer.usePreset((short) 0);
			setImage();
			normal.setImageResource(R.drawable.normal_selected);
			break;

		case R.id.classical:
			EqualizerFragment.mEqualizer.usePreset((short) 1);
			setImage();
			classic.setImageResource(R.drawable.classic_selected);
			break;

		case R.id.dance:
			EqualizerFragment.mEqualizer.usePreset((short) 2);
			setImage();
			dance.setImageResource(R.drawable.dance_selected);
			break;

		case R.id.flat:
			EqualizerFragment.mEqualizer.usePreset((short) 3);
			setImage();
			flat.setImageResource(R.drawable.flat_selected);
			break;

		case R.id.folk:
			EqualizerFragment.mEqualizer.usePreset((short) 4);
			setImage();
			folk.setImageResource(R.drawable.folk_selected);
			break;

		case R.id.heavymetal:
			EqualizerFragment.mEqualizer.usePreset((short) 5);
			setImage();
			heavymetal.setImageResource(R.drawable.heavymetal_selected);
			break;

		case R.id.hiphop:
			EqualizerFragment.mEqualizer.usePreset((short) 6);
			setImage();
			hiphop.setImageResource(R.drawable.hiphop_selected);
			break;

		case R.id.jazz:
			EqualizerFragment.mEqualizer.usePreset((short) 7);
			setImage();
			jazz.setImageResource(R.drawable.jazz_selected);
			break;

		case R.id.pop:
			EqualizerFragment.mEqualizer.usePreset((short) 8);
			setImage();
			pop.setImageResource(R.drawable.pop_onclick);
			break;

		case R.id.rock:
			EqualizerFragment.mEqualizer.usePreset((short) 9);
			setImage();
			rock.setImageResource(R.drawable.rock_selected);
			break;

		// For example, 13 * 100 gives 1300 millibels, a 13 dB boost on band 0, while band 2 gets
		// -400, a 4 dB cut.
		case R.id.latin:
			// Latin is applied as explicit band levels (in millibels)
			EqualizerFragment.mEqualizer.setBandLevel((short) 0,
					(short) (13 * 100));
			EqualizerFragment.mEqualizer.setBandLevel((short) 1,
					(short) (3 * 100));
			EqualizerFragment.mEqualizer.setBandLevel((short) 2,
					(short) (-4 * 100));
			EqualizerFragment.mEqualizer.setBandLevel((short) 3,
					(short) (1 * 100));
			EqualizerFragment.mEqualizer.setBandLevel((short) 4,
					(short) (14 * 100));
			setImage();
			latin.setImageResource(R.drawable.latin_selected);
			break;

		case R.id.none_effect:
			// Reverb cases change only pReverb, so the band read-back after the switch reports the
			// equalizer's levels unchanged.
			pReverb.setPreset(PresetReverb.PRESET_NONE);
			pReverb.getPreset();
			hallEffectsImage();
			none.setImageResource(R.drawable.none_selected);
			break;

		case R.id.plate_effect:
			pReverb.setPreset(PresetReverb.PRESET_PLATE);
			hallEffectsImage();
			plate.setImageResource(R.drawable.plate_selected);
			break;

		case R.id.smallR_effect:
			pReverb.setPreset(PresetReverb.PRESET_SMALLROOM);
			hallEffectsImage();
			smallRoom.setImageResource(R.drawable.smallroom_selected);
			break;

		case R.id.large_hall:
			pReverb.setPreset(PresetReverb.PRESET_LARGEHALL);
			pReverb.getPreset();
			hallEffectsImage();
			largeHall.setImageResource(R.drawable.largehall_selected);
			break;

		case R.id.medium_hall:
			pReverb.setPreset(PresetReverb.PRESET_MEDIUMHALL);
			pReverb.getPreset();
			hallEffectsImage();
			mediumHall.setImageResource(R.drawable.mediumhall_selected);
			break;

		case R.id.medium_room:
			pReverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
			hallEffectsImage();
			mediumRoom.setImageResource(R.drawable.mediumroom_selected);
			break;
		}

		// Runs after every case, including the reverb ones, so the equalizer screen always shows
		// whatever levels the shared equalizer now holds.
		for (int i = 0; i < 5; i++) {
			bandnew_val[i] = EqualizerFragment.mEqualizer.getBandLevel((short) i);
		}

		MainActivity.eqFragment.setBand(bandnew_val);
	}

	/**
	 * Marks every equalizer button, custom included, as unselected; each caller then marks its own
	 * button as selected.
	 */
	public void setImage() {
		normal.setImageResource(R.drawable.normal);
		classic.setImageResource(R.drawable.classic);
		dance.setImageResource(R.drawable.dance);
		flat.setImageResource(R.drawable.flat);
		folk.setImageResource(R.drawable.folk);
		heavymetal.setImageResource(R.drawable.heavymetal);
		hiphop.setImageResource(R.drawable.hiphop);
		jazz.setImageResource(R.drawable.jazz);
		pop.setImageResource(R.drawable.pop);
		rock.setImageResource(R.drawable.rock);
		latin.setImageResource(R.drawable.latin);
		custom.setImageResource(R.drawable.savedpreset);
	}

	/**
	 * Same reset for the reverb group, kept separate so that picking a reverb leaves the equalizer
	 * selection shown.
	 */
	public void hallEffectsImage() {
		none.setImageResource(R.drawable.none);
		plate.setImageResource(R.drawable.plate);
		smallRoom.setImageResource(R.drawable.smallroom);
		mediumHall.setImageResource(R.drawable.mediumhall);
		largeHall.setImageResource(R.drawable.largehall);
		mediumRoom.setImageResource(R.drawable.mediumroom);
	}

	public void dialogList() {
		// The field is replaced on each call, so the row listeners below dismiss the dialog that
		// is currently showing.
		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Colour value 0 is fully transparent, so only the list layout's own background is drawn.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.dialoglist);
		preset_list = (ListView) dialog.findViewById(R.id.listView1);
		// The list gets its adapter only in onPostExecute, so it stays empty until the background
		// load ends.
		new LoadName().execute();
		preset_list.setItemsCanFocus(true);
		preset_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				dbAdapter.open();
				// The position maps to a database id through MainActivity.id, which was filled in
				// the same order as namestr.
				Cursor c1 = dbAdapter.getPreset(MainActivity.id.get(position).longValue());
				// Columns 1 to 5 of the stored row are passed as the five band values.
				MainActivity.eqFragment.setNewBandValue(c1.getInt(1),c1.getInt(2),c1.getInt(3),c1.getInt(4),c1.getInt(5));
				c1.close();
				dbAdapter.close();
				dialog.dismiss();
			}
		});

		preset_list.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
				dbAdapter.open();
				// A long press deletes the row with no prompt and closes the dialog, so the next
				// open reloads the list without it.
				dbAdapter.deletePreset(MainActivity.id.get(position).longValue());
				dbAdapter.close();
				dialog.dismiss();
				return false;
			}
		});
	}

	public class LoadName extends AsyncTask<Object, Object, Object>
	{

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Built on the UI thread before doInBackground starts, and dismissed in onPostExecute.
			pd = new ProgressDialog(getActivity(),
					R.style.StyledDialog);
			pd.setTitle("Presets");
			pd.setMessage("\tLoading...");
			pd.show();
		}

		protected Object doInBackground(Object... params) {
			// New lists on each load, so earlier or deleted entries do not carry over; name and id
			// grow together, one pair per row.
			MainActivity.name = new ArrayList<String>();
			MainActivity.id = new ArrayList<Long>();
			dbAdapter.open();
			Cursor c = dbAdapter.getAllPresets();
			if (c.moveToFirst()) {
				do {
					// Column 6 holds the preset name and column 0 its id.
					MainActivity.name.add(c.getString(6));
					MainActivity.id.add(c.getLong(0));
				} while (c.moveToNext());
			}
			dbAdapter.close();
			count = c.getCount();
			c.close();
			return null;
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// With zero presets the toast explains the empty list; the adapter is still set and
			// simply shows no rows.
			if (count == 0) {
				Toast.makeText(
						getActivity(),
						"You Have No Saved Presets.\r\n Please Save Preset First.",
						Toast.LENGTH_LONG).show();
			}

			// Copied into an array so that getView can index it by position.
			namestr = MainActivity.name.toArray(new String[MainActivity.name.size()]);

			preset_list.setAdapter(new presetAdapter());

			pd.dismiss();
		}
	}

	public class presetAdapter extends BaseAdapter {

		/**
		 * Taken from the last load, so it stays in step with namestr.
		 */
		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			// The item and its id are just the position; the click listeners turn a position into
			// a database id through MainActivity.id.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row with no parent on every call and shows the name at this position.
			View list_row = getActivity().getLayoutInflater().inflate(
					R.layout.preset_list, null);
			TextView textname = (TextView) list_row
					.findViewById(R.id.presetname);
			textname.setText(namestr[position]);
			return list_row;
		}
	}
}
