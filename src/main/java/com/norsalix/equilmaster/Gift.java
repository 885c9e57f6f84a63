/*
 * Shows a full-screen image that Home fills only while a network is connected, and turns a tap on
 * it into a view intent for the address held in the image's content description.
 */
package com.norsalix.equilmaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.home.sdk.ad.Home;

/**
 * The gift screen: the promotion that Home fills, opened on a tap while online.
 */
public class Gift extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView promotion = new ImageView(this);
		setContentView(promotion);
		promotion.setOnClickListener(this);
		// Offline the image is left empty, and nothing in this class reloads it when a network
		// comes back.
		if (isNetworkAvailable())
			new Home().getImageData(getApplicationContext(), promotion, null);
	}

	private boolean isNetworkAvailable() {
		NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	@Override
	public void onClick(View v) {
		// Nothing here sets the description, so a tap opens something only after the filled image
		// carries one, and never offline.
		if (isNetworkAvailable() && v.getContentDescription() != null)
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(v.getContentDescription().toString())));
	}
}
