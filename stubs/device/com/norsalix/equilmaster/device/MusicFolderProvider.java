/*
 * Stand-in for the phone's media store (authority "media"), which Robolectric lacks: it answers
 * audio queries from a folder of WAV files, named by the system property "music.dir" (stubs/music
 * by default). Songs get ids 1, 2, ... in file name order, and each song's album id is its own id.
 * TITLE and ARTIST come from the file's INFO tags (INAM, IART), DURATION from its format and data
 * size. A song's album art is the PNG of the same name beside it, if there is one.
 */
package com.norsalix.equilmaster.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Audio.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MusicFolderProvider extends ContentProvider {

	static final String[] COLUMNS = { Media._ID, Media.TITLE, Media.ARTIST, Media.DURATION, Media.ALBUM_ID,
			Media.DATA, Media.DISPLAY_NAME };

	static File folder() {
		return new File(System.getProperty("music.dir", "stubs/music"));
	}

	/** One row a song, in the order of COLUMNS. */
	static List<Object[]> songs() {
		File[] files = folder().listFiles((dir, name) -> name.toLowerCase().endsWith(".wav"));
		List<Object[]> rows = new ArrayList<>();
		if (files == null)
			return rows;
		Arrays.sort(files);
		for (File file : files) {
			long id = rows.size() + 1;
			String[] tags = new String[] { file.getName().replaceFirst("\\.[^.]*$", ""), "<unknown>" };
			long duration = readWav(file, tags);
			rows.add(new Object[] { id, tags[0], tags[1], duration, id, file.getAbsolutePath(), file.getName() });
		}
		return rows;
	}

	/** Reads the title and artist tags into tags[0] and tags[1]; returns the length in ms. */
	private static long readWav(File file, String[] tags) {
		try {
			ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
			long byteRate = 0, dataSize = 0;
			int end = b.limit(), pos = 12;
			while (pos + 8 <= end) {
				String id = new String(b.array(), pos, 4, StandardCharsets.US_ASCII);
				int size = b.getInt(pos + 4), body = pos + 8;
				if (id.equals("fmt "))
					byteRate = b.getInt(body + 8);
				else if (id.equals("data"))
					dataSize = size;
				else if (id.equals("LIST") && new String(b.array(), body, 4, StandardCharsets.US_ASCII).equals("INFO")) {
					for (int p = body + 4; p + 8 <= body + size; p += 8 + ((b.getInt(p + 4) + 1) & ~1)) {
						String tag = new String(b.array(), p, 4, StandardCharsets.US_ASCII);
						String text = new String(b.array(), p + 8, b.getInt(p + 4), StandardCharsets.UTF_8).replace("\0", "");
						if (tag.equals("INAM"))
							tags[0] = text;
						else if (tag.equals("IART"))
							tags[1] = text;
					}
				}
				pos = body + ((size + 1) & ~1);
			}
			return byteRate == 0 ? 0 : dataSize * 1000 / byteRate;
		} catch (IOException e) {
			return 0;
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Every query returns all songs, whatever the uri, selection and selectionArgs, unlike the
	 * media store, which filters rows by them.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection == null ? COLUMNS : projection;
		List<Object[]> rows = songs();
		if (sortOrder != null) {
			String[] order = sortOrder.trim().split("\\s+");
			int column = Arrays.asList(COLUMNS).indexOf(order[0]);
			// Values compare as strings, so a duration of 10000 ms sorts before 9000 ms, where the
			// media store compares numbers as numbers; only the first column named in sortOrder
			// counts.
			Comparator<Object[]> byColumn = Comparator.comparing(row -> String.valueOf(row[column]));
			rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
		}
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Object[] row : rows) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				values[i] = row[Arrays.asList(COLUMNS).indexOf(columns[i])];
			cursor.addRow(values);
		}
		return cursor;
	}

	/** Album art: content://media/external/audio/albumart/ID. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		for (Object[] row : songs()) {
			if (String.valueOf(row[4]).equals(uri.getLastPathSegment())) {
				File art = new File(String.valueOf(row[5]).replaceFirst("\\.[^.]*$", ".png"));
				if (art.isFile())
					return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
			}
		}
		throw new FileNotFoundException("No album art for " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Insert, delete and update change nothing here and give null or 0, unlike the media store,
	 * which writes its rows.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
