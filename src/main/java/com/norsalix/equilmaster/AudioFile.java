/*
 * Keeps the current song's media store id, name and cover in static fields that several classes
 * share, turns a song id into its content Uri, and formats milliseconds as minutes and seconds.
 */
package com.norsalix.equilmaster;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The current song, shared by EqualizerFragment and MusicService: its media store id, its name
 * and its cover.
 */
public class AudioFile {

	static long id;
	static String song_name;
	static Bitmap bmp;

	private final long songId;

	public AudioFile(long songId) {
		this.songId = songId;
	}

	/** The media store's content Uri of this song. */
	public Uri getUri() {
		return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
	}

	/** Minutes and seconds, for example 75000 ms gives 1:15. */
	public static String formatDuration(int ms) {
		// Integer division drops leftover milliseconds, so 1999 ms prints as 0:01 and 3000 ms as
		// 0:03.
		int seconds = ms / 1000;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
