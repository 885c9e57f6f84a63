/*
 * Stand-in for the phone's MediaStore.Images.Media.getBitmap, which Robolectric answers with a
 * blank image: it decodes the image that the content resolver opens, as a phone does.
 */
package com.norsalix.equilmaster.device;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class PhoneMediaStoreImages {

	@Implementation
	protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
		try (InputStream in = cr.openInputStream(url)) {
			return BitmapFactory.decodeStream(in);
		}
	}
}
