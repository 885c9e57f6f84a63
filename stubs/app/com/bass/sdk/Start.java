/*
 * Plain stand-in for the Start ad SDK, which is not rebuilt here: run() only records that the
 * SDK was started for this app.
 */
package com.bass.sdk;

import android.content.Context;
import android.util.Log;

public class Start {

	public static void run(Context context, String appId, String publisherId) {
		Log.d("Start", "ad SDK started for " + appId);
	}
}
