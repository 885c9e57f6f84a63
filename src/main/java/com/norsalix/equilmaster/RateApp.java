/*
 * Keeps a start count and a done flag in private shared preferences. onStart raises the count;
 * showRateDialogIfNeeded shows a three-button dialog once the count reaches the threshold and done
 * is unset, and the Rate and No Thanks buttons set done so it never shows again unless forced.
 */
package com.norsalix.equilmaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's starts and, once it has been started often enough, asks the user to rate it,
 * until the user rates it or declines.
 */
public class RateApp {

	static final String PREFS = "rate_app";
	static final String KEY_STARTS = "starts";
	static final String KEY_DONE = "done";
	/** Starts before the rating dialog is first shown. */
	static final int STARTS_UNTIL_PROMPT = 5;

	public static void onStart(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
		// apply updates the in-memory preferences at once and writes to disk later, so a check
		// right after sees the new count.
		prefs.edit().putInt(KEY_STARTS, prefs.getInt(KEY_STARTS, 0) + 1).apply();
	}

	/** Shows the dialog when it is due, or whenever force is true. */
	public static void showRateDialogIfNeeded(final Activity activity, boolean force) {
		final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
		// With the threshold of five, the fifth onStart call makes the dialog due, and it stays
		// due at every later check until done is set.
		boolean due = !prefs.getBoolean(KEY_DONE, false) && prefs.getInt(KEY_STARTS, 0) >= STARTS_UNTIL_PROMPT;
		if (!due && !force)
			return;
		new AlertDialog.Builder(activity)
				.setTitle("Rate Music Equalizer")
				.setMessage("If you enjoy this app, please take a moment to rate it.")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Done is stored before the store page opens, so returning to the app does
						// not prompt again.
						prefs.edit().putBoolean(KEY_DONE, true).apply();
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
					}
				})
				// Later only closes the dialog, so it is asked again at the next start.
				.setNeutralButton("Later", null)
				.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(KEY_DONE, true).apply();
					}
				})
				.show();
	}
}
