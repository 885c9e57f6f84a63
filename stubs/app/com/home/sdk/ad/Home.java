/*
 * Plain stand-in for the Home promotion SDK, which is not rebuilt here: getImageData puts a
 * placeholder promotion on the view and the promoted address, taken from the system property
 * "home.promo.url" (this machine by default), in its content description.
 */
package com.home.sdk.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.Animation;
import android.widget.ImageView;

public class Home {

	/** Index of the promotion to show next. */
	public static int i;
	/** How many promotions the last fetch brought. */
	public static int size;

	public void getImageData(Context context, ImageView view, Animation animation) {
		Bitmap promo = Bitmap.createBitmap(96, 80, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(promo);
		canvas.drawColor(Color.rgb(0xFF, 0xD5, 0x4F));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(24);
		canvas.drawText("AD", 30, 50, paint);
		view.setImageBitmap(promo);
		view.setContentDescription(System.getProperty("home.promo.url", "http://localhost/promo"));
		size = 1;
	}
}
